/*
 * Shows three tappable rows, and each opens one booking payment screen: BookPayWedActivity,
 * BookPayTourActivity or BookPayHappyActivity. The activity serves as the single click listener
 * and picks the target from the clicked view's id.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.calmeto.mpos.money.R;

public class BookPayActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout topLayout1, topLayout2, topLayout3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_pay);
		initTitleAndSlid(R.id.root, R.string.title_book_pay);
		initViews();
	}

	private void initViews() {
		topLayout1 = (LinearLayout) findViewById(R.id.ll_book_top_1);
		topLayout2 = (LinearLayout) findViewById(R.id.ll_book_top_2);
		topLayout3 = (LinearLayout) findViewById(R.id.ll_book_top_3);
		topLayout1.setOnClickListener(this);
		topLayout2.setOnClickListener(this);
		topLayout3.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Only the three rows register this listener, so every click matches one case, and the
		// intent has its target class before startActivity.
		int id = view.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.ll_book_top_1:
			intent.setClass(BookPayActivity.this, BookPayWedActivity.class);
			break;
		case R.id.ll_book_top_2:
			intent.setClass(BookPayActivity.this, BookPayTourActivity.class);
			break;
		case R.id.ll_book_top_3:
			intent.setClass(BookPayActivity.this, BookPayHappyActivity.class);
			break;
		}
		startActivity(intent);
	}

}
