/*
 * Inflates the footer layout once during construction and keeps handles to its content block,
 * progress indicator and hint text, which the public methods then change. setState picks what the
 * footer shows from an int code. setBottomMargin, hideContent and showContent resize only the
 * content block through its LinearLayout.LayoutParams, so the footer is stretched or collapsed
 * without being removed from its parent. Every public method relies on initView having already
 * filled the view fields.
 */
package com.calmeto.mpos.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ResourceIds;

public class XListViewFooter extends LinearLayout {
	private Context		context;
	private View 		content;
	private View 		progressBar;
	private TextView 	hintText;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}
	
	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * 设置加载状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		
		hintText.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE); // 默认先隐藏进度菊花与提示文字
		hintText.setVisibility(View.GONE);
		
		// Codes 1 to 4 each show exactly one of the hint or the progress indicator. Any other
		// code, including 0 or a negative, falls through to the normal hint.
		if (state == 1) {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(ResourceIds.String.xlistview_footer_hint_ready);
		} else if (state == 2) { // 加载中
			progressBar.setVisibility(View.VISIBLE);
		} else if (state == 3) { // 加载完毕
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("加载完成！");
		} else if (state == 4) { // 加载失败
			hintText.setVisibility(View.VISIBLE);
			hintText.setText("加载失败！");
		} else {
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(ResourceIds.String.xlistview_footer_hint_normal);
		}
	}
	
	/**
	 * 设置底部留白，小于0时忽略
	 * 
	 * @param height
	 */
	public void setBottomMargin(int height) {
		// A negative height returns early, leaving whatever margin was last set rather than
		// clamping it to 0.
		if (height < 0) return;
		// The cast assumes the parent of content is a LinearLayout; any other parent's params
		// would throw ClassCastException.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)content.getLayoutParams();
		lp.bottomMargin = height;
		// Setting the params again requests a new layout; editing the field alone would not resize
		// the view.
		content.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)content.getLayoutParams();
		return lp.bottomMargin;
	}
	
	public void hideContent() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)content.getLayoutParams();
		// Height 0 collapses the content while the footer itself stays attached; showContent
		// brings it back by returning to WRAP_CONTENT.
		lp.height = 0;
		content.setLayoutParams(lp);
	}
	
	public void showContent() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)content.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		content.setLayoutParams(lp);
	}

	private void initView(Context context) {
		this.context = context;
		
		// Inflated with a null root, so the layout root's own XML params are dropped; the params
		// set just after addView supply full width and wrapped height.
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.context).inflate(ResourceIds.Layout.xlistview_footer, null);
		
		this.addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
		this.content = moreView.findViewById(ResourceIds.Id.xlistview_footer_content);
		this.progressBar = moreView.findViewById(ResourceIds.Id.xlistview_footer_progressbar);
		this.hintText = (TextView) moreView.findViewById(ResourceIds.Id.xlistview_footer_hint_textview);
	}

	/**
	 * Replaces the hint text without touching its visibility, so it shows only if the current
	 * state left the hint visible, and the next setState call overwrites it.
	 */
	public void setFootHint(String footHint) {
		this.hintText.setText(footHint);
	}
}
