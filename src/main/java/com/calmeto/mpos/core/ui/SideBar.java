/*
 * Draws a vertical index of "HOT" plus the letters A to Z, giving each an equal horizontal band,
 * and maps touches to the band under the finger. Pressing or moving into a new band reports that
 * section to the listener and shows it in an optional overlay TextView. Lifting or cancelling
 * clears the highlight and hides the overlay. selectedIndex links the two sides: touch handling
 * sets it and onDraw colours that entry.
 */
package com.calmeto.mpos.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {
	/**
	 * Public and mutable, and both drawing and touch mapping divide the view height by its length,
	 * so changing it changes the band sizes.
	 */
	public static String[] sections = { "HOT", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	private int selectedIndex = -1;
	private Paint paint = new Paint();

	private TextView textView;

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context) {
		super(context);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer band height: a 540-pixel view with 27 sections gives 20-pixel bands, and any
		// remainder is left blank at the bottom.
		int singleHeight = height / sections.length;

		for (int i = 0; i < sections.length; i++) {
			paint.setColor(Color.rgb(33, 65, 98));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(22);
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#3399ff"));
				paint.setFakeBoldText(true);
			}
			float xPos = width / 2 - paint.measureText(sections[i]) / 2;
			// The baseline sits at the bottom of band i, so entry 0 is drawn at y = singleHeight.
			canvas.drawText(sections[i], xPos, singleHeight * i + singleHeight, paint);
			// Reset so the highlight colour and fake bold do not carry over to the next entry.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();
		final int oldIndex = selectedIndex;
		final OnTouchingLetterChangedListener listener = SideBar.this.listener;
		// Maps the touch y to a band: y = 100 on a 540-pixel view gives (100/540)*27 = 5, which is
		// "E". Indexes outside the array are ignored below. Values just above the top truncate to
		// 0.
		final int newIndex = (int) ((y / getHeight()) * sections.length);

		switch (action) {
		case MotionEvent.ACTION_UP:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			selectedIndex = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			selectedIndex = -1;
			invalidate();
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			setBackgroundDrawable(new ColorDrawable(0x00000000));
			// Fires only when the finger enters a different band, so staying inside one band does
			// not call the listener again.
			if (oldIndex != newIndex) {
				if (newIndex >= 0 && newIndex < sections.length) {
					if (listener != null) {
						listener.onTouchingLetterChanged(sections[newIndex]);
					}
					if (textView != null) {
						textView.setText(sections[newIndex]);
						textView.setVisibility(View.VISIBLE);
					}

					selectedIndex = newIndex;
					invalidate();
				}
			}
			break;
		}
		// Consumes every event so the sidebar receives the whole gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

}
