/*
 * Lets the user drag the parent view to the right. On release past half this layout's width, it
 * animates the parent off-screen and notifies a listener; otherwise it animates the parent back.
 * Mostly horizontal drags are intercepted from child views. The parent is moved with scrollBy and
 * scrollTo, so a negative scrollX means the content has shifted right. computeScroll steps the
 * Scroller animation and calls the listener when the finishing animation ends.
 */
package com.calmeto.mpos.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;

public class SlidingFinishLayout extends RelativeLayout {

	private OnSlidingFinishListener listener;

	/**
	 * downX and downY hold the raw screen position at ACTION_DOWN and are used to judge the
	 * direction of the gesture.
	 */
	private int downX;

	private int downY;

	private int touchSlop;

	private Scroller scroller;

	private int contentWidth;

	private ViewGroup contentView;

	private boolean dragging;

	/**
	 * lastX is the previous raw x, used to compute the step between successive moves.
	 */
	private int lastX;

	private boolean finishing;

	public SlidingFinishLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingFinishLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = (int) ev.getRawX();
			downY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			int moveX = (int) ev.getRawX();
			int deltaX = moveX - downX;
			int moveY = (int) ev.getRawY();
			int deltaY = moveY - downY;
			// Intercepts only when x has moved more than the slop and y less than the slop, so
			// vertical gestures stay with the children.
			if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < touchSlop) {
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			int x = (int) event.getRawX();
			// Example: the finger moves from 300 to 320, giving dealtX = -20, so scrollBy shifts
			// the content 20 pixels right along with the finger.
			int dealtX = lastX - x;
			lastX = x;
			int moveX = (int) event.getRawX();
			int deltaX = moveX - downX;
			int moveY = (int) event.getRawY();
			int deltaY = moveY - downY;
			if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < touchSlop) {
				dragging = true;
			}

			// Scrolls only while the finger is right of its down point, so a net leftward drag
			// never moves the content.
			if (deltaX < 0 || !dragging) {
				break;
			}
			contentView.scrollBy(dealtX, 0);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragging = false;
			// Example: with a width of 720, releasing at scrollX -400 (at or below -360) finishes,
			// while releasing at -300 springs back.
			if (contentView.getScrollX() <= -contentWidth / 2) {
				finishing = true;
				scrollToFinish();
			} else {
				scrollBack();
				finishing = false;
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// contentView and contentWidth are set only here, so touch handling relies on a layout
			// pass having run first.
			contentView = (ViewGroup) getParent();
			contentWidth = getWidth();
		}
	}

	public void setOnSildingFinishListener(OnSlidingFinishListener listener) {
		this.listener = listener;
	}

	private void scrollToFinish() {
		// Remaining distance to a full width: with a width of 720 and scrollX -400 this gives 320,
		// so the parent scrolls to -719 over 320 ms.
		final int xVelocity = contentWidth + contentView.getScrollX();
		scroller.startScroll(contentView.getScrollX(), 0, -xVelocity + 1, 0, Math.abs(xVelocity));
		postInvalidate();
	}

	private void scrollBack() {
		final int startX = contentView.getScrollX();
		// Returns to scrollX 0, using a duration in milliseconds equal to the distance in pixels.
		scroller.startScroll(contentView.getScrollX(), 0, -startX, 0, Math.abs(startX));
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
			// Without a listener, the finish animation is reversed so the content does not stay
			// off-screen.
			if (scroller.isFinished() && finishing) {
				if (listener != null) {
					listener.onSlidingFinish();
				} else {
					scrollBack();
					finishing = false;
				}
			}
		}
	}

	public interface OnSlidingFinishListener {
		public void onSlidingFinish();
	}

}
