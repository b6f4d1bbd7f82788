/*
 * A ListView that shows a footer row and asks its listener for more data when the user drags
 * upward while the last row is visible and scrolling has stopped. Row taps are passed to the same
 * listener as positions. init must run before any touch or click, because it installs the footer,
 * the scroll and click listeners, and the listener that both paths call. isLoad blocks repeat load
 * requests until setLv resets it, and the scroll state stored by onScrollStateChanged gates the
 * touch check.
 */
package com.welrinor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 分页浏览功能
 */
public class PtListView extends ListView implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener {
	private MyListViewListener listener = null;// 接口对象

	/**
	 * Set to true when a load is requested. While it stays true, upward drags request nothing
	 * more; only setLv changes it back.
	 */
	private boolean isLoad = false;// 是否可以加载更多
	private Context c;
	private View footer;// 底部刷新条
	/**
	 * Raw screen Y of the last DOWN or MOVE event, so each MOVE measures only the distance since
	 * the previous event.
	 */
	private float y;// 滑动位移
	private int scrollcurrentstate;// 当前滑动状态

	public PtListView(Context context, AttributeSet attr) {
		super(context, attr);
		c = context;
	}

	/**
	 * The whole inflated layout is added as the footer row, but only its child with the given id
	 * is hidden or shown. The row therefore stays in the list and counts toward getCount even
	 * while that child is hidden.
	 */
	public void init(MyListViewListener listener, int layoutId, int id) {
		this.listener = listener;
		View footerP = LayoutInflater.from(c).inflate(layoutId, null);
		footer = footerP.findViewById(id);
		footer.setVisibility(View.GONE);// 默认隐藏
		this.addFooterView(footerP);// 添加底部刷新条
		this.setOnScrollListener(this);// 给listview添加滑动监听器
		this.setOnItemClickListener(this);// 给listview添加条目点击动作监听器
		isLoad = false;// 初始化为 false
	}

	/**
	 * The owner calls this once a load finishes. Passing false allows the next load request, and
	 * passing true keeps further requests blocked.
	 */
	public void setLv(boolean isLoad) {
		footer.setVisibility(View.GONE);
		this.isLoad = isLoad;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a finger moving from rawY 500 to 480 gives dy = -20. A negative value
			// means an upward drag.
			dy = event.getRawY() - y;// 相对y位移
			Log.i("Moyu", "dy = " + dy + "rawy = " + event.getRawY() + " y=  "
					+ y);
			y = event.getRawY();// 重置y
			// All five conditions must hold: the last row is visible, scrolling is idle, the drag
			// is upward, no load is pending, and there are more than 15 rows, footer included.
			if (this.getLastVisiblePosition() == this.getCount() - 1
					&& scrollcurrentstate == OnScrollListener.SCROLL_STATE_IDLE
					&& dy < 0 && !isLoad && this.getCount() > 15) {
				footer.setVisibility(View.VISIBLE);// 显示footer!
				isLoad = true;// 重置为true
				listener.loadData();// 加载数据
			}
			if (this.getFirstVisiblePosition() == 0
					&& scrollcurrentstate == OnScrollListener.SCROLL_STATE_IDLE
					&& dy > 0) {
			}
			break;
		default:
			// Every other action, such as UP or CANCEL, clears the stored position.
			y = -1;
			break;
		}
		// The base class still gets every event, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibllItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		scrollcurrentstate = scrollState;
	}

	public interface MyListViewListener {
		public void loadData();

		public void jump(int position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		listener.jump(position);
	}
}
