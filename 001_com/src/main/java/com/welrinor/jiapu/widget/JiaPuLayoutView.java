/*
 * Lays out family-tree member views on a row/column grid, draws the connecting lines between them,
 * and lets the user pan with one finger and pinch-zoom with two. Each call to the three-argument
 * addMyView stores copies of a member record and its grid cell in two parallel vectors whose index
 * i matches child i. onLayout places the children by cell; dispatchDraw then rebuilds one
 * transform matrix per child and saves its values, which pointToPosition later uses to turn a tap
 * into a child index. Touch input goes through dispatchTouchEvent to the pan or pinch handlers.
 * Those set target zoom and focus values, and drawCache eases toward them over later frames.
 */
package com.welrinor.jiapu.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.jiapu.model.JiaPuTemp;
import com.welrinor.pedigree.R;

import java.util.Vector;

/**
 * 功能描述：处理和缩放，过滤触摸
 */
public class JiaPuLayoutView extends ViewGroup {

	/**
	 * Copies of the member records, kept in child order; passed whole to the item click listener.
	 */
	Vector<JiaPuMember> vectorJiaPuTreePoint = new Vector<JiaPuMember>();
	/**
	 * Grid cell (hang = row, lie = column) for each child, in child order; onLayout and drawCache
	 * read entry i for child i, so every child needs an entry.
	 */
	Vector<JiaPuTemp> vectorJiaPuTemp = new Vector<JiaPuTemp>();
	/**
	 * Largest row and column seen so far; onLayout uses them to size the whole grid in getW and
	 * getH.
	 */
	int maxRow = 0;
	/**
	 * Time of the last two-pointer event; single-pointer handling is skipped until 300 ms have
	 * passed since it.
	 */
	long timeCurr=0;
	long timeCurr1;
	int maxTimes = 0;
	/**
	 * Gap between cells and also the outer margin, in unscaled pixels.
	 */
	int tempHeight = 30;
	int tempWidth = 30;
	/**
	 * Size of the last child measured in onLayout; moveToChildView reuses it as the size of every
	 * cell.
	 */
	int measureHeight = 0;
	int measuredWidth = 0;
	/**
	 * Horizontal sibling line as x0, y0, x1, y1; an x0 of 0 means no start point has been recorded
	 * yet.
	 */
	float[] hengXian = {0,0,0,0};
	/**
	 * Unscaled width and height of the whole grid; the zoom transform pivots on their centre.
	 */
	int getW;
	int getH;
	float tempFloat;
	Vector<Integer> mVectorteTempTimes = null;
	Vector<float[]> mVectorteTempMatrix = null;
	/**
	 * Matrix values for each child from the most recent draw; entries 2 and 5 are the screen left
	 * and top of that child.
	 */
	Vector<float[]> vectorteTempMatrix = null;
	Vector<float[]> vectorteTempMatrixTemp = new Vector<float[]>();
	Context myContext;
	/**
	 * Pan offset in pixels, added to every child's translation before scaling.
	 */
	float offsetX = 0.0f;
	float offsetY = 0.0f;;
	/**
	 * Position of the last ACTION_DOWN, used for the tap hit test.
	 */
	float	tempX = 0;
	float	tempY = 0;
	boolean isTouch=false;
	/**
	 * 位图,可用来保存画图
	 */
	protected Bitmap ch;

	/**
	 * 
	 * 当前缩放倍数
	 */
	float zoom = 1.0f, maxZoom = 2.0f;

	/**
	 * 
	 * 目标缩放倍数
	 */
	float smoothZoom = 1.0f;

	/**
	 * 
	 * 目标缩放的焦点坐标
	 */
	float smoothZoomX, smoothZoomY;

	/**
	 * 
	 * 当前缩放的焦点坐标
	 */
	float zoomX, zoomY;

	/**
	 * 
	 * 以开始的手指的x,y轴坐标快速计算
	 */
	private float touchStartX, touchStartY;
	/**
	 * 
	 * 
	 * 以上次手指的x,y轴坐标快速计算
	 */
	private float touchLastX, touchLastY;
	/**
	 * 
	 * 
	 * 缩放操作坐标
	 */
	private float lastdx1, lastdy1;
	/**
	 * Pointer positions from the previous two-pointer event, used to get each finger's movement
	 * since then.
	 */
	private float lastdx2, lastdy2;
	/**
	 * 
	 * 
	 * 缩放操作的值
	 */
	private float lastd, startd;

	/**
	 * 
	 * 绘制连线画笔
	 */
	Paint brotherLine;

	private long lastTapTime;

	/**
	 * 
	 * 初始标志
	 */
	private boolean scrolling = true, pinching = true;

	/**
	 * 
	 * 
	 * 绘制变换
	 */
	protected final Matrix m = new Matrix();
	/**
	 * Paint used only when a cached bitmap is drawn instead of the child.
	 */
	protected final Paint p = new Paint();

	ZoomViewListener listener;

	public JiaPuLayoutView(Context context) {
		super(context);
		myContext = context;

		init();
		setFocusable(true);
	}
	
	
	
	
	
	/**
	 * Claims every event so the gesture keeps coming here; the real handling is in
	 * dispatchTouchEvent.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}





	/**
	 * Clears both data vectors and builds the black 2 px stroke paint for all connecting lines;
	 * the constructors and removeAllViews call it.
	 */
	public void init() {
		this.ismove = false;
		if (vectorJiaPuTreePoint != null) {
			vectorJiaPuTreePoint.clear();
			vectorJiaPuTreePoint = new Vector<JiaPuMember>();
		} else {
			vectorJiaPuTreePoint = new Vector<JiaPuMember>();
		}

		if (vectorJiaPuTemp != null) {
			vectorJiaPuTemp.clear();
			vectorJiaPuTemp = new Vector<JiaPuTemp>();
		} else {
			vectorJiaPuTemp = new Vector<JiaPuTemp>();
		}

		brotherLine = new Paint();
		brotherLine.setStyle(Paint.Style.STROKE);
		brotherLine.setStrokeWidth(2);
		brotherLine.setColor(Color.BLACK);
		brotherLine.setAntiAlias(true);

	}

	public void initVector(Vector<Integer> vectorIndex) {
		if (vectorIndex != null) {
			vectorIndex.clear();
			vectorIndex = new Vector<Integer>();
		} else {
			vectorIndex = new Vector<Integer>();
		}
	}

	public JiaPuLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		myContext = context;
		init();
	}

	public JiaPuLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		myContext = context;
		init();
	}

	/**
	 * Index -1 appends, so a new child's index equals the current size of the data vectors.
	 */
	@Override
	public void addView(View child) {
		addView(child, -1);
	}
	
	/**
	 * Unlike the three-argument overload, this records no cell or member entry for the child.
	 */
	public void addMyView(View childView) {
		
		addView(childView);
	}

	/**
	 * 
	 * 功能描述：添加一项视图，关联集合对象，指定格式化属性
	 * @param childView
	 * @param jiaPuTemp1
	 * @param jiaPuMember1
	 */
	public void addMyView(View childView, JiaPuTemp jiaPuTemp1,JiaPuMember jiaPuMember1) {
		
		
		// Only the listed fields are copied into fresh objects, so the stored records are separate
		// from the caller's.
		JiaPuMember jiaPuMember = new JiaPuMember();
		
		jiaPuMember.setID(jiaPuMember1.getID());
		jiaPuMember.setSuperId(jiaPuMember1.getSuperId());
		jiaPuMember.setSex(jiaPuMember1.getSex());
		jiaPuMember.setName(jiaPuMember1.getName());
		jiaPuMember.setImg(jiaPuMember1.getImg());
		jiaPuMember.setJpNum(jiaPuMember1.getJpNum());
		jiaPuMember.setRoleId(jiaPuMember1.getRoleId());

		JiaPuTemp jtp1 = new JiaPuTemp();
		jtp1.setHang(jiaPuTemp1.getHang());
		jtp1.setLie(jiaPuTemp1.getLie());
		jtp1.setIndex(jiaPuTemp1.getIndex());
		jtp1.setName(jiaPuTemp1.getName());
		// Entries are appended before addView, so entry i and child i stay paired.
		vectorJiaPuTemp.add(jtp1);
		vectorJiaPuTreePoint.add(jiaPuMember);
		// Tracks how far the grid extends; onLayout turns these into the total size.
		maxRow = Math.max(maxRow, jtp1.getHang());
		maxTimes = Math.max(maxTimes, jtp1.getLie());
		
		addView(childView);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Both AT_MOST and EXACTLY take the parent's size; children are measured with the same
		// specs.
		int measureWidth = measureWidth(widthMeasureSpec);
		int measureHeight = measureHeight(heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(measureWidth, measureHeight);
	}

	/**
	 * An UNSPECIFIED mode falls through the switch and gives 0.
	 */
	private int measureWidth(int pWidthMeasureSpec) {
		int result = 0;
		int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
		int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
		switch (widthMode) {
		/**
		 * mode共有三种情况，取值分别为MeasureSpec.UNSPECIFIED, MeasureSpec.EXACTLY,
		 * MeasureSpec.AT_MOST。 EXACTLY是精确尺寸，
		 * 当我们将控件的layout_width或layout_height指定为具体数值时如andorid
		 * :layout_width="50dip"，或者为FILL_PARENT是，都是控件大小已经确定的情况，都是精确尺寸。
		 * AT_MOST是最大尺寸，当控件的layout_width或layout_height指定为WRAP_CONTENT时
		 * ，控件大小一般会随着控件的子空间或内容进行变化，此时控件尺寸只要不超过父控件允许的最大尺寸即可。
		 * 因此，此时的mode是AT_MOST，size给出了父控件允许的最大尺寸。 UNSPECIFIED是未指定尺寸，这种情况不多，一般都是父控件是AdapterView
		 * ，通过measure方法传入的模式。
		 */
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			result = widthSize;
			break;
		}
		return result;
	}

	private int measureHeight(int pHeightMeasureSpec) {
		int result = 0;
		int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
		int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
		switch (heightMode) {
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			result = heightSize;
			break;
		}
		return result;
	}

	/**
	 * 布局的位置
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = this.getChildCount();
		int mChildTop = 0;
		int mChildLeft = 0;
		Log.i("TAG", "----childCount-" + childCount);
		for (int i = 0; i < childCount; i++) {
			View childView = this.getChildAt(i);
			measureHeight = childView.getMeasuredHeight(); // 逐个获取孩子节点的高度和宽度
			measuredWidth = childView.getMeasuredWidth();
			// 确定每一个孩子的大小位置等,并在界面上显示
			JiaPuTemp jpt = vectorJiaPuTemp.get(i);
			// Cell origin; for example, lie 2 with a 100 px wide child gives 2 * (100 + 30) = 260,
			// and the child is then placed at 290 after the margin.
			mChildLeft = jpt.getLie() * (measuredWidth+tempWidth);
			mChildTop = jpt.getHang() * (measureHeight+tempHeight);
			childView.layout(mChildLeft+tempWidth, mChildTop+tempHeight, mChildLeft
					+ measuredWidth+tempWidth, mChildTop + measureHeight
					+ tempHeight);
			// Recomputed for each child, so the last child's size decides the grid size; maxTimes
			// 3 with width 100 gives 4 * 130 + 60 = 580.
			getW = (maxTimes + 1)*(measuredWidth + tempWidth)+2*tempWidth;
			getH = (maxRow + 1)*(measureHeight+tempHeight)+2*tempHeight;
		}
	}

	/**
	 * 
	 * 功能描述：覆盖布局绘制，按缩放和偏移绘制每个孩子及连线
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Replaces the normal child drawing entirely; every child is drawn by drawCache through
		// its own matrix.
		drawCache(canvas);
	}

	public void drawCache(Canvas canvas) {

		// The per-child matrix list is rebuilt from empty on each frame, so index i always refers
		// to child i of this frame.
		if (vectorteTempMatrix != null) {
			vectorteTempMatrixTemp = vectorteTempMatrix;
			vectorteTempMatrix.clear();
			vectorteTempMatrix = null;
		}
		vectorteTempMatrix = new Vector<float[]>();
		hengXian[0] = 0;
		hengXian[1] = 0;
		hengXian[2] = 0;
		hengXian[3] = 0;
		for (int i = 0; i < getChildCount(); i++) {

			ch = null;

			/**
			 * 为取得指定点的值作准备，和能获得每一个元素的左上角坐标
			 */

			int childViewWidth = getChildAt(0).getMeasuredWidth();
			// Every cell is sized from child 0, on the assumption that all children share one
			// size.
			int childViewHeight = getChildAt(0).getMeasuredHeight();

			View v = getChildAt(i);
			JiaPuTemp jpt = vectorJiaPuTemp.get(i);

			int mChildLeft = jpt.getLie() * (tempWidth+childViewWidth);
			int mChildTop = jpt.getHang() * (tempHeight+childViewHeight);
			// Zoom and focus step once a frame, at the first child, so every child of the frame is
			// drawn with the same transform.
			if (i == 0) {
				// Example: zoom 1 toward smoothZoom 2 first steps to 1.05 by bias, then lerp gives
				// 1.05 + 0.95 * 0.2 = 1.24.
				zoom = lerp(bias(zoom, smoothZoom, 0.05f), smoothZoom, 0.2f);
				// The focus range comes from that child's cell. With left 260 and smoothZoom 2 the
				// range is [65, 195]. At smoothZoom 1 both bounds equal 130.
				smoothZoomX = clamp(0.5f * mChildLeft / smoothZoom, smoothZoomX,
						mChildLeft - 0.5f * mChildLeft / smoothZoom);

				smoothZoomY = clamp(0.5f * mChildTop / smoothZoom, smoothZoomY,
						mChildTop - 0.5f * mChildTop / smoothZoom);

				// The focus moves faster than the zoom: a fixed step of 0.1, then 35% of the
				// remaining gap.
				zoomX = lerp(bias(zoomX, smoothZoomX, 0.1f), smoothZoomX, 0.35f);
				zoomY = lerp(bias(zoomY, smoothZoomY, 0.1f), smoothZoomY, 0.35f);
			}

			// Called once per child while the zoom is still moving, so a listener gets several
			// calls per frame.
			if (zoom != smoothZoom && listener != null)
				listener.onZooming(zoom, zoomX, zoomY);

			// Any of zoom or focus still away from its target asks for another frame.
			boolean animating = (Math.abs(zoom - smoothZoom) > 0.0000001f)
					|| (Math.abs(zoomX - smoothZoomX) > 0.0000001f)
					|| (Math.abs(zoomY - smoothZoomY) > 0.0000001f);
			// The next frame takes the next step.
			if (animating)
				invalidate();

			if (getChildCount() == 0) {
				break;
			}
			// Read from the last call back: the child's point is moved by its cell and the pan,
			// then by minus the clamped focus, then scaled, and then moved to the grid centre. At
			// zoom 1 both focus bounds equal half the grid, so the centre terms cancel and a child
			// lands at its cell plus the pan plus the margin.
			m.setTranslate(0.5f * getW, 0.5f * getH);
			m.preScale(zoom, zoom);
			m.preTranslate(
					-clamp(0.5f * getW / zoom, zoomX, getW - 0.5f * getW
							/ zoom),
					-clamp(0.5f * getH / zoom, zoomY, getH - 0.5f * getH
							/ zoom));

			float toX = offsetX;
			float toY = offsetY;
			// 确保各个元素放在正确的位置
			m.preTranslate(mChildLeft + toX+tempWidth , mChildTop + toY+tempHeight );
			// With only scale and translate applied, entries 2 and 5 are the child's on-screen
			// top-left corner.
			float[] f = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			m.getValues(f);
			vectorteTempMatrix.add(f);
			// 绘制竖线并处理位置
			if (i == 0 && getChildCount() != 1) {
				drawBottomLine(canvas, childViewWidth * zoom,
						childViewHeight * zoom, f[2], f[5]);
			} else {

				// 处理下面的线
				if (i < getChildCount() - 1
						&& vectorJiaPuTemp.get(i).getLie() == vectorJiaPuTemp
								.get(i + 1).getLie()) {
					drawBottomLine(canvas, childViewWidth * zoom,
							childViewHeight * zoom, f[2], f[5]);
				}

				// 处理上面的线
				if (i >= 1) {
					// Every child after the first gets a stub above it, rising half a scaled gap.
					drawTopLine(canvas, childViewWidth * zoom,
							childViewHeight * zoom, f[2], f[5]);
					// When the column changes, a horizontal line joins this child's top stub to
					// that of the nearest earlier child in the same row.
					if (vectorJiaPuTemp.get(i).getLie() != vectorJiaPuTemp
							.get(i - 1).getLie()) {
						//水平线并处理位置
						setDataToHengLine(vectorteTempMatrix.get(i)[2], vectorteTempMatrix.get(i)[5], childViewWidth * zoom);
						
						// The search stops at k = 1, so child 0 is never joined by a horizontal
						// line.
						for (int k = i-1; k > 0; k--) {
							if ( vectorJiaPuTemp.get(k).getHang() == vectorJiaPuTemp.get(i).getHang()) {
								setDataToHengLine(
										vectorteTempMatrix.get(k)[2],
										vectorteTempMatrix.get(k)[5],
										childViewWidth * zoom);
								
								canvas.drawLine(hengXian[0], hengXian[1], hengXian[2],hengXian[3], brotherLine);
								break;
							} 
						}
						// Resetting to zeros lets the next line start fresh, because
						// setDataToHengLine treats 0 as no start point.
						hengXian[0] = 0;
						hengXian[1] = 0;
						hengXian[2] = 0;
						hengXian[3] = 0;
					}
				}
			}

			// Otherwise the child draws itself through the same matrix, which is saved and
			// restored around it.
			if (animating && isAnimationCacheEnabled() && ch != null) {
				p.setColor(Color.WHITE);
				canvas.drawBitmap(ch, m, p);
			} else {
				ch = null;
				canvas.save();
				canvas.concat(m);
				v.draw(canvas);
				canvas.restore();
			}
		}
	}
	/**
	 * 水平线处理 输入值要用毕后全部初始化为零
	 * @param viewLeft 每个孩子缩放后的左边位置
	 * @param viewTop 每个孩子缩放后的上边位置
	 * @param viewWidth 每个孩子缩放后的宽度
	 */
	public void setDataToHengLine(float viewLeft, float viewTop, float viewWidth){
		// Builds the line's extent across calls: x0 keeps the smallest centre x, x1 keeps the
		// largest, and both y values take the latest stub top.
		float tempX = viewLeft + viewWidth / 2f;
		float tempY = viewTop - zoom*tempHeight / 2f;
		// 0 marks no start point yet, so the first centre is taken as it is.
		if (hengXian[0] == 0) {
			hengXian[0] = tempX;
		} else {
			if (tempX < hengXian[0]) {
				hengXian[0] = tempX;
			}
		}
		hengXian[1] = tempY;

		if (tempX > hengXian[2]) {
			hengXian[2] = tempX;
		}
		hengXian[3] = tempY;
	}
	
	public void drawTopLine(Canvas canvas, float measuredWidth,
			float measuredHeight, float left, float top) {
		// Example: left 290, width 100, zoom 1 draws x = 340 from top - 15 down to top.
		float startHX = left + measuredWidth / 2f;
		float stopHX = startHX;
		float stopHY = top;
		float startHY = top - zoom*tempHeight / 2f;
		canvas.drawLine(startHX, startHY, stopHX, stopHY, brotherLine);
	}

	public void drawBottomLine(Canvas canvas, float measuredWidth,
			float measuredHeight, float left, float top) {
		float startHX = left + measuredWidth / 2f;
		float stopHX = startHX;
		// Runs from the child's bottom edge down by half the scaled gap, meeting the top stub of
		// the child below.
		float startHY = top + measuredHeight;
		float stopHY = startHY + zoom*tempHeight / 2f;
		canvas.drawLine(startHX, startHY, stopHX, stopHY, brotherLine);
	}

	/**
	 * Tests the on-screen rectangles from the last draw, checking children from last to first;
	 * returns -1 when nothing is hit. A draw must have run first so the matrix list exists.
	 */
	public int pointToPosition(float x, float y) {
		Rect frame = mTouchFrame;
		if (frame == null) {
			mTouchFrame = new Rect();
			frame = mTouchFrame;
		}

		final int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE) {
				// 获取数据区域
				if (x >= vectorteTempMatrix.get(i)[2]
						&& x <= vectorteTempMatrix.get(i)[2]
								+ child.getMeasuredWidth() * zoom
						&& y >= vectorteTempMatrix.get(i)[5]
						&& y <= vectorteTempMatrix.get(i)[5]
								+ child.getMeasuredHeight() * zoom) {
					return i;
				}
			}
		}

		return -1;
	}

	public ZoomViewListener getListener() {
		return listener;
	}

	public interface ZoomViewListener {
		public void onZoomStarted(float zoom, float zoomFocusX, float zoomFocusY);

		public void onZooming(float zoom, float zoomFocusX, float zoomFocusY);

		public void onZoomEnded(float zoom, float zoomFocusX, float zoomFocusY);
	}

	public float getZoom() {
		return this.zoom;
	}

	public float getMaxZoom() {
		return maxZoom;
	}

	/**
	 * Values below 1 are ignored, because smoothZoomTo uses 1 as its lower bound.
	 */
	public void setMaxZoom(float maxZoom) {
		if (maxZoom < 1)
			return;

		this.maxZoom = maxZoom;
	}

	/**
	 * 
	 * 
	 * 缩放动画
	 * 
	 * @param zoom
	 * @param x
	 * @param y
	 */
	public void smoothZoomTo(float zoom, final float x, float y) {
		// Only sets targets; drawCache moves the real zoom and focus toward them frame by frame.
		smoothZoom = clamp(1f, zoom, maxZoom);
		smoothZoomX = x;
		smoothZoomY = y;
		if (listener != null)
			listener.onZoomStarted(smoothZoom, x, y);
	}

	public void setListner(ZoomViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns the focus in scaled pixels rather than content pixels.
	 */
	public float getZoomFocusX() {
		return this.zoomX * this.zoom;
	}

	public float getZoomFocusY() {
		return this.zoomY * this.zoom;
	}

	/**
	 * Sets the same field as setJpAdapter.
	 */
	public void setOnJpItemClickListener(JpItemClickListener listener ){
		mOnJpItemClickListener = listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Always returns true, so every gesture keeps arriving here.
		ismove = true;
		/**
		 * 过滤单点 限制不能在一次缩放动作后300ms内
		 */
		if (ev.getPointerCount() == 1) {
			// True when more than 300 ms have passed since the last two-pointer event; the initial
			// 0 always passes.
			if ((timeCurr - System.currentTimeMillis()) < -300) {
				pinching = true;
				processSingleTouchEvent(ev);
			}
		}
		try {
			/**
			 * 再过滤，需要两点同时操作时
			 */
			if (ev.getPointerCount() == 2) {
				// Each two-pointer event stamps the time, so the single-pointer path stays blocked
				// until 300 ms after the pinch.
				timeCurr = System.currentTimeMillis();
				processDoubleTouchEvent(ev);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 
	 * 单点处理事件
	 * 
	 * @param ev
	 */
	private void processSingleTouchEvent(MotionEvent ev) {
		processSingleTouchOutsideMinimap(ev);
	}

	/**
	 * 
	 * 单点操作
	 * 
	 * @param ev
	 */
	private void processSingleTouchOutsideMinimap(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();

		// l is the distance from the down point and decides tap versus drag; dx and dy are the
		// movement since the last event.
		float lx = x - touchStartX;
		float ly = y - touchStartY;
		float l = (float) Math.hypot(lx, ly);

		float dx = x - touchLastX;
		float dy = y - touchLastY;
		// The last position is updated before the switch; ACTION_DOWN then resets it, so the first
		// move measures from the down point.
		touchLastX = x;
		touchLastY = y;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = x;
			touchStartY = y;
			touchLastX = x;
			touchLastY = y;
			tempX = ev.getX();
			tempY = ev.getY();
			isTouch=false;
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			// Counts as a tap when the finger moved less than 30 px, hit-testing the down
			// position; a click listener must be set before a tap lands on a child.
			if (l < 30) {
				int motionPosition = pointToPosition(tempX,tempY);
				Toast.makeText(myContext, "点击"+motionPosition, 2).show();
				if (motionPosition >= 0) {
					mOnJpItemClickListener.onItemClick(vectorJiaPuTemp, vectorJiaPuTreePoint, motionPosition);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// Any positive offset left from the last move is reset to 0 before this move's delta
			// is added.
			if (offsetX > 0) {
				offsetX = 0;
			}
			if (offsetY > 0) {
				offsetY = 0;
			}
			if (l > 30) {
				offsetX += dx;
				offsetY += dy;
				// Dragging also shifts the zoom focus the opposite way, in content units.
				if(offsetX!=0){
				smoothZoomX -= dx / zoom;
				}
				if(offsetY!=0){
				smoothZoomY -= dy / zoom;
				}

				invalidate();
				// 拖动时不再向子视图分发
				return;
			} else {
				isTouch=true;
			}
			break;
		}
		// Down, up and short moves still reach the children through the normal ViewGroup dispatch.
		super.dispatchTouchEvent(ev);
	}

	/**
	 * 
	 * 双点操作
	 * 
	 * @param ev
	 */
	private void processDoubleTouchEvent(MotionEvent ev) {

		float x1 = ev.getX(0);
		float dx1 = x1 - lastdx1;
		lastdx1 = x1;

		float y1 = ev.getY(0);
		float dy1 = y1 - lastdy1;
		lastdy1 = y1;

		float x2 = ev.getX(1);
		float dx2 = x2 - lastdx2;
		lastdx2 = x2;

		float y2 = ev.getY(1);
		float dy2 = y2 - lastdy2;
		lastdy2 = y2;

		// d is the current finger spread, dd its change since the last event, and ld its change
		// since the second finger went down.
		float d = (float) Math.hypot(x2 - x1, y2 - y1);
		float dd = d - lastd;
		lastd = d;

		float ld = Math.abs(d - startd);
		float angle = (float) Math.atan2(y2 - y1, x2 - x1);

		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Records the starting spread so ld can measure the pinch from here.
			timeCurr=System.currentTimeMillis();
			startd = d;
			pinching = false;
			break;

		case MotionEvent.ACTION_UP:
			timeCurr=System.currentTimeMillis();
		// ACTION_UP records the time and then falls through. Pointer up actions also end here.
		default:
			pinching = false;
			break;

		case MotionEvent.ACTION_MOVE:
			// Zooming starts once the spread has changed by more than 30 px, then continues for
			// the rest of the pinch.
			if (pinching || ld > 30) {
				pinching = true;
				float x = 0.5f * (dx1 + dx2);
				float y = 0.5f * (dy1 + dy2);
				// d / (d - dd) equals the new spread over the old; 220 / 200 = 1.1 turns zoom 1.5
				// into 1.65, and the focus follows the fingers' mean movement.
				float zf = d / (d - dd);
				smoothZoomTo(Math.max(1, zoom * zf), zoomX + x / zoom, zoomY
						+ y / zoom);
				getRootView().invalidate();
				invalidate();
			}
			break;
		}
		// Children receive the pinch as ACTION_CANCEL, so it is not taken as a click.
		ev.setAction(MotionEvent.ACTION_CANCEL);
		super.dispatchTouchEvent(ev);
	}

	/**
	 * If min exceeds max, min wins.
	 */
	protected float clamp(float min, float value, float max) {
		return Math.max(min, Math.min(value, max));
	}

	protected float lerp(float a, float b, float k) {
		return a + (b - a) * k;
	}

	/**
	 * Moves a toward b by exactly k and snaps to b when closer than k; used with lerp, this makes
	 * the easing finish.
	 */
	protected float bias(float a, float b, float k) {
		if (Math.abs(b - a) >= k)
			return a + Math.signum(b - a) * k;
		else
			return b;
	}

	/**
	 * Resets zoom, pan, grid size and both data vectors, so the next addMyView call starts again
	 * at index 0.
	 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();

		zoom = 1.0f;
		maxZoom = 2.0f;
		smoothZoom = 1.0f;
		tempHeight = 30;
		tempWidth = 30;
		offsetX = 0.0f;
		offsetY = 0.0f;
		maxRow = 0;
		maxTimes = 0;
		tempX = 0;
		tempY = 0;
		hengXian[0] = 0;
		hengXian[1] = 0;
		hengXian[2] = 0;
		hengXian[3] = 0;
		init();
		tempIndex = -1;
		invalidate();

	}

	/**
	 * Index of the highlighted child, or -1 for none.
	 */
	int tempIndex = -1;
	boolean ismove = false;
	/**
	 * 
	 * 移动到指定孩子视图
	 * 
	 * @param hang
	 * @param lie
	 * @param index
	 */
	public void moveToChildView(int hang, int lie, int index) {
		// Restores the plain background on the previously highlighted child; the child layouts are
		// expected to contain R.id.layss.
		if(tempIndex>-1&&tempIndex<getChildCount()) {
			LinearLayout llview2 = (LinearLayout) getChildAt(tempIndex)
					.findViewById(R.id.layss);
			llview2.setBackgroundColor(Color.rgb(226, 188, 157));
		}
		tempIndex = index;
		LinearLayout llview = (LinearLayout) getChildAt(tempIndex)
				.findViewById(R.id.layss);
		if (llview != null) {
			llview.setBackgroundResource(R.drawable.red_bg);
		}else{
			tempIndex = -1;
			return;
		}
		// Zoom is set directly, not eased, and the target is matched so no animation follows.
		zoom = 1.0f;
		maxZoom = 2.0f;
		smoothZoom = 1.0f;
		// Example: lie 2 with 100 px cells gives -260, so at zoom 1 the cell is drawn at 260 - 260
		// + 30 = 30, just inside the margin.
		offsetX = -lie * (measuredWidth + tempWidth);
		offsetY = -hang * (measureHeight + tempHeight);
		Log.i("TAG", "offsetX=" + offsetX + "offsetY=" + offsetY);
		invalidate();
	}

	
	JpItemClickListener mOnJpItemClickListener;
	public void setJpAdapter(JpItemClickListener listener) {
		mOnJpItemClickListener = listener;
	}


	Rect mTouchFrame;

}
