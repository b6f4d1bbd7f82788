package com.welrinor.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.welrinor.util.R;

/**
 * A ListView with pull to refresh and load more: pulling down at the top and letting go past the
 * head row's height calls onRefresh; pulling up at the bottom (or tapping the foot row) calls
 * onLoadMore. The caller ends them with stopRefresh / stopLoadMore. The head row is list item 0,
 * so the adapter's rows start at position 1.
 */
public class XListView extends ListView {
	private static final int SCROLL_DURATION = 400;
	/** Pulls move the rows by the finger's distance divided by this. */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;

	private float lastY = -1;
	private Scroller scroller;
	private int scrollBack;
	private IXListViewListener listener;

	private XListViewHeader header;
	private TextView headerTime;
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private XListViewFooter footer;
	private boolean enablePullLoad;
	private boolean pullLoading;
	private boolean isFooterReady = false;
	/** How far (px) the foot row must be pulled up before letting go loads more. */
	private int pullLoadMoreDelta;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		pullLoadMoreDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
		header = new XListViewHeader(context);
		View headerContent = header.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);
		// the head row's full height (fixed in xlistview_header)
		headerHeight = headerContent.getLayoutParams().height;
		if (headerHeight <= 0) {
			headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerHeight = headerContent.getMeasuredHeight();
		}
		footer = new XListViewFooter(context);
		footer.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the foot row goes in once, as the last row
		if (!isFooterReady) {
			isFooterReady = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		header.findViewById(R.id.xlistview_header_content).setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			pullLoading = false;
			footer.show();
			footer.setState(XListViewFooter.STATE_NORMAL);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
			header.setState(XListViewHeader.STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** The time of the last refresh, shown in the head row. */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0;
	}

	private boolean atBottom() {
		return getLastVisiblePosition() == getCount() - 1;
	}

	private void updateHeaderHeight(float delta) {
		header.setVisiableHeight((int) delta + header.getVisiableHeight());
		if (enablePullRefresh && !pullRefreshing) {
			header.setState(header.getVisiableHeight() > headerHeight ? XListViewHeader.STATE_READY
					: XListViewHeader.STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		if (height == 0) {
			return;
		}
		// while refreshing the head row stays open, showing that it loads
		if (pullRefreshing && height <= headerHeight) {
			return;
		}
		int finalHeight = pullRefreshing ? headerHeight : 0;
		scrollBack = SCROLL_BACK_HEADER;
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = footer.getBottomMargin() + (int) delta;
		if (enablePullLoad && !pullLoading) {
			footer.setState(height > pullLoadMoreDelta ? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
		}
		footer.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBack = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		if (pullLoading) {
			return;
		}
		pullLoading = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (enablePullRefresh && atTop() && (header.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (enablePullLoad && atBottom() && (footer.getBottomMargin() > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// let go
			lastY = -1;
			if (atTop() && header.getVisiableHeight() > 0) {
				if (enablePullRefresh && !pullRefreshing && header.getVisiableHeight() > headerHeight) {
					pullRefreshing = true;
					header.setState(XListViewHeader.STATE_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (footer.getBottomMargin() > 0) {
				if (enablePullLoad && footer.getBottomMargin() > pullLoadMoreDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (scrollBack == SCROLL_BACK_HEADER) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	/** Told when the user asks for a refresh or for more rows. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
