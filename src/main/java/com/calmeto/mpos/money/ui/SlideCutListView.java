package com.calmeto.mpos.money.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.Scroller;

/**
 * A list whose rows can be swiped sideways. The touched row follows a horizontal drag, at most
 * maxMove pixels either way. Released past half of maxMove it stays out and the remove listener
 * gets its position; released short of that it slides back. resetItem/closeMenu bring the row back.
 */
public class SlideCutListView extends ListView {

	private RemoveListener removeListener;

	/** Farthest a row moves, in pixels. 100 dp until setMaxMove is called. */
	private int maxMove;

	private int touchSlop;

	private Scroller scroller;

	private int downX;

	private int downY;

	/** Row under the current touch and its position. */
	private View touchView;

	private int touchPosition = INVALID_POSITION;

	/** Row that is moved out (or moving), which resetItem brings back. */
	private View movedView;

	private boolean sliding;

	public SlideCutListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
		maxMove = (int) (100 * context.getResources().getDisplayMetrics().density);
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	public void setMaxMove(int maxMove) {
		this.maxMove = maxMove;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) ev.getX();
			downY = (int) ev.getY();
			touchPosition = pointToPosition(downX, downY);
			touchView = touchPosition == INVALID_POSITION ? null
					: getChildAt(touchPosition - getFirstVisiblePosition());
			break;
		case MotionEvent.ACTION_MOVE:
			// A row starts sliding once the finger has gone more than touchSlop across while
			// staying within touchSlop vertically. The pending tap or long press is cancelled.
			if (!sliding && touchView != null && Math.abs(ev.getX() - downX) > touchSlop
					&& Math.abs(ev.getY() - downY) < touchSlop) {
				sliding = true;
				takeRow(touchView);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a row slides, the gesture belongs to the list and not to the row's children.
		return sliding || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!sliding || movedView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// scrollX is positive when the row's content moves left.
			int scrollX = downX - (int) ev.getX();
			movedView.scrollTo(Math.max(-maxMove, Math.min(maxMove, scrollX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			sliding = false;
			touchView = null;
			int moved = movedView.getScrollX();
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(moved) >= maxMove / 2) {
				slideTo(moved > 0 ? maxMove : -maxMove);
				if (removeListener != null) {
					removeListener.onRemove(this, touchPosition);
				}
			} else {
				slideTo(0);
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the long-pressed row out to the left, as a full swipe would, and tells the remove
	 * listener its position.
	 */
	public void openMenu() {
		if (touchView == null) {
			return;
		}
		// The press is used up, so a drag that follows does not slide the row a second time.
		takeRow(touchView);
		touchView = null;
		slideTo(maxMove);
		if (removeListener != null) {
			removeListener.onRemove(this, touchPosition);
		}
	}

	/**
	 * Slides the moved row back into place.
	 */
	public void resetItem() {
		if (movedView != null) {
			slideTo(0);
		}
	}

	public void closeMenu() {
		resetItem();
	}

	/** Makes row the moved row. A row still sliding is first put where it was going. */
	private void takeRow(View row) {
		if (movedView != null && !scroller.isFinished()) {
			scroller.abortAnimation();
			movedView.scrollTo(scroller.getCurrX(), 0);
		}
		movedView = row;
	}

	/** Animates movedView to the given scrollX, one millisecond per pixel. */
	private void slideTo(int x) {
		int startX = movedView.getScrollX();
		scroller.startScroll(startX, 0, x - startX, 0, Math.abs(x - startX));
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (movedView != null && scroller.computeScrollOffset()) {
			movedView.scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
		super.computeScroll();
	}

	public interface RemoveListener {
		void onRemove(SlideCutListView listView, int position);
	}
}
