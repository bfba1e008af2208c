/*
 * Builds the pull-down header: the inflated container starts at height 0 and grows as the caller
 * passes heights to setVisiableHeight. Bottom gravity keeps the content anchored to the lower edge
 * while it is revealed. setState swaps between an arrow and a progress indicator and updates the
 * hint text, using the previously stored state to decide which arrow rotation to run. The two 180
 * ms rotations are built once in initView and reused, and fillAfter holds the arrow at its final
 * angle after each one ends.
 */
package com.calmeto.mpos.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.ResourceIds;

public class XListViewHeader extends LinearLayout {
	private ImageView arrow;
	private TextView hintText;
	/**
	 * Last state applied by setState; it starts at 0, so an initial setState(0) does nothing.
	 */
	private int state = 0;
	private LinearLayout container;
	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;
	private final int rotateDuration = 180;
	private ProgressBar progressBar;
	
	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// 初始情况，设置下拉刷新view高度为0
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		
		container = (LinearLayout) LayoutInflater.from(context).inflate(ResourceIds.Layout.xlistview_header, null);
		
		addView(container, lp);
		setGravity(Gravity.BOTTOM);
		
		// Looked up on this view after addView, so the ids resolve inside the inflated container.
		arrow = (ImageView) findViewById(ResourceIds.Id.xlistview_header_arrow);
		hintText = (TextView) findViewById(ResourceIds.Id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(ResourceIds.Id.xlistview_header_progressbar);
		
		// Pivots at the arrow's centre (0.5 of its own width and height) and turns it from 0 to
		// -180 degrees; rotateDownAnimation runs the reverse path.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}

	/**
	 * 设置下拉刷新状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Repeating the current state returns at once, so repeated calls do not restart
		// animations.
		if (state == this.state)
			return;
		
		// Code 2 shows the progress indicator. Every other code first shows the arrow, and cases 3
		// and 4 then hide it again.
		if (state == 2) { // 显示进度菊花，并隐藏更多提示箭头
			arrow.clearAnimation();
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else { // 显示箭头，并隐藏进度菊花
			arrow.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		switch (state) {
		case 0:
			// Only the change from 1 to 0 plays the downward rotation, bringing a flipped arrow
			// back; coming from 2, the arrow just loses its animation.
			if (this.state == 1)
				arrow.startAnimation(rotateDownAnimation);

			if (this.state == 2) // 由刷新状态转变到原始状态
				arrow.clearAnimation();

			this.hintText.setText(ResourceIds.String.xlistview_header_hint_normal);
			break;
			
		case 1:
			// Always true here, because the early return already ruled out 1 as the previous
			// state.
			if (this.state != 1) {
				arrow.clearAnimation();
				arrow.startAnimation(rotateUpAnimation);
				hintText.setText(ResourceIds.String.xlistview_header_hint_ready);
			}
			break;
			
		case 2:
			hintText.setText(ResourceIds.String.xlistview_header_hint_loading);
			break;
			
		// Codes 3 and 4 hide both the arrow and the progress indicator, so only the finished or
		// failed text remains.
		case 3:
			arrow.clearAnimation();
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			hintText.setText("刷新完成！");
			break;
			
		case 4:
			arrow.clearAnimation();
			arrow.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			hintText.setText("刷新失败！");
			break;
			
		// Unknown codes keep the visibility set above and leave the text unchanged, but they are
		// still stored as the current state.
		default:
		}

		this.state = state;
	}

	public void setVisiableHeight(int visiableHeight) {
		
		// Negative heights clamp to 0, which hides the header fully, the same as its initial
		// height.
		if (visiableHeight < 0) {
			visiableHeight = 0;
		}
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
		lp.height = visiableHeight;
		container.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Returns the laid-out height, which can lag behind the last setVisiableHeight value until
		// the next layout pass.
		return container.getHeight();
	}
}
