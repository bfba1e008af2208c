/*
 * Adds pull-to-refresh and pull-to-load-more to a ListView through a header and a footer view.
 * onTouchEvent passes vertical finger movement to onMove. onMove grows the header's visible height
 * at the top of the list, or the footer's bottom margin at the end. On release, the list starts a
 * refresh or a load if the pull went far enough. It then animates the header or footer back with
 * one shared Scroller, whose target is chosen by scrollBackTarget and applied in computeScroll.
 * Callers end an operation with stopRefresh or stopLoadMore, or with the success and fail
 * variants, which first show a status state for one second.
 */
package com.calmeto.mpos.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ResourceIds;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means there is no previous y, so the next MOVE re-seeds from the current position instead
	 * of jumping.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private OnXListViewListener listener;
	private XListViewHeader header;
	private RelativeLayout headerContent;
	private TextView headerTime;
	/**
	 * Measured before the first draw. It serves both as the pull threshold for a refresh and as
	 * the height kept visible while refreshing.
	 */
	private int headerContentHeight;
	// 0: scrolling back the header, 1: scrolling back the footer
	private int scrollBackTarget;

	private XListViewFooter footer;
	/**
	 * Updated from onScroll and compared with getLastVisiblePosition to tell when the end of the
	 * list is showing.
	 */
	private int totalItemCount = 0;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean footerAdded = false;

	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = true;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		setOnScrollListener(this);

		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header.findViewById(ResourceIds.Id.xlistview_header_content);
		headerTime = (TextView) header.findViewById(ResourceIds.Id.xlistview_header_time);
		setRefreshTime(getCurrentTimeString());
		addHeaderView(header, null, false);
		// Reads the laid-out content height, then removes the listener so the reading happens only
		// on the first draw.
		header.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				headerContentHeight = headerContent.getHeight();
				header.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

		footer = new XListViewFooter(context);
		// Besides showing the footer content, this installs the footer's click-to-load listener.
		setPullLoadEnable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		// A second finger changes the reference point, so lastY is cleared to avoid a jump on the
		// next move.
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			lastY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			onMove(deltaY);
			break;
		// Covers UP, CANCEL and any other action, all handled as a release.
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only if the header was pulled past its content height, and the
				// refresh time is updated only when a listener exists.
				if (pullRefreshEnabled && !refreshing && header.getVisibleHeight() > headerContentHeight) {
					refreshing = true;
					header.setState(2);
					if (listener != null) {
						listener.onRefresh();
						setRefreshTime(getCurrentTimeString());
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == totalItemCount - 1) {
				// The 50-pixel margin is the same threshold that updateFooterMargin uses to switch
				// the footer state.
				if (pullLoadEnabled && footer.getBottomMargin() > 50) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Passes the event on to ListView so normal list scrolling still happens.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Both animations share one Scroller, so each startScroll replaces whatever animation
			// was running before.
			if (scrollBackTarget == 0) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	private void onMove(float deltaY) {
		// When both the top and the end are visible, the header takes priority.
		if (getFirstVisiblePosition() == 0 && (header.getVisibleHeight() > 0 || deltaY > 0)) {
			// Dividing by 1.8 makes the header grow more slowly than the finger moves: a 90-pixel
			// drag adds 50 pixels.
			updateHeaderHeight(deltaY / 1.8F);
		} else if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
			updateFooterMargin(-deltaY / 1.8F);
		}
	}

	private void updateHeaderHeight(float delta) {
		header.setVisiableHeight((int) delta + header.getVisibleHeight());

		if (pullRefreshEnabled && !refreshing) {
			if (header.getVisibleHeight() > headerContentHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
		}
	}

	private void updateFooterMargin(float delta) {
		int margin = footer.getBottomMargin() + (int) delta;

		if (pullLoadEnabled && !loadingMore) {
			if (margin > 50) {
				footer.setState(1);
			} else {

				footer.setState(0);
			}
		}

		footer.setBottomMargin(margin);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added on the first setAdapter call, and footerAdded prevents adding it
		// twice.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	private void resetHeaderHeight() {
		int height = header.getVisibleHeight();
		if (height == 0) {
			return;
		}

		// While refreshing at or below the content height, the header is left as it is.
		if (refreshing && height <= headerContentHeight) {
			return;
		}
		int finalHeight = 0;

		// Example: at a height of 200 with content height 120, a running refresh scrolls the
		// header by -80 over 400 ms; otherwise it collapses to 0.
		if (refreshing && height > headerContentHeight) {
			finalHeight = headerContentHeight;
		}
		scrollBackTarget = 0;
		scroller.startScroll(0, height, 0, finalHeight - height, 400);
		invalidate();
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		if (bottomMargin > 0) {
			scrollBackTarget = 1;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void startLoadMore() {
		// Ignores repeated requests, for example a footer click while a pull-triggered load is
		// running.
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		footer.setState(2);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so the delayed call from refreshSuccess or
		// refreshFail does nothing if the refresh already stopped.
		if (refreshing == true) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	public void refreshSuccess() {
		header.setState(3);
		// The status state stays visible for 1000 ms before the header collapses.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				stopRefresh();
			}
		}, 1000);
	}

	public void refreshFail() {
		header.setState(4);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				stopRefresh();
			}
		}, 1000);
	}

	public void stopLoadMore() {
		// Only resets the flag and the state; the footer margin is animated back separately, on
		// release.
		if (loadingMore == true) {
			loadingMore = false;
			footer.setState(0);
		}
	}

	public void loadMoreSuccess() {
		footer.setState(3);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				stopLoadMore();
			}
		}, 1000);
	}

	public void loadMoreFail() {
		footer.setState(4);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				stopLoadMore();
			}
		}, 1000);
	}

	public void setXListViewListener(OnXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footer.hideContent();
			footer.setOnClickListener(null);
		} else {
			// Re-enabling clears any loading flag left from an earlier load.
			loadingMore = false;
			footer.showContent();
			footer.setState(0);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setFooterViewContent(String content) {
		// Turns off pull loading without hiding the footer, leaving it as a static message.
		pullLoadEnabled = false;
		footer.setClickable(false);
		footer.setFootHint(content);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private String getCurrentTimeString() {
		// Creates a new formatter on each call, using the default locale and time zone.
		SimpleDateFormat timeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return timeString.format(new Date());
	}

	public interface OnXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

}
