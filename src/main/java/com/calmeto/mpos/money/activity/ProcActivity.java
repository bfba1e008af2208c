/*
 * Shows the wallet fee screen as a static layout with a title, with no data loading or handlers.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;

import com.calmeto.mpos.money.R;

/**
 * 
 * 钱包—手续费
 */
public class ProcActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_proc);
		initTitleAndSlid(R.id.root,R.string.title_wallet_proc,false);
		
		
	}

}
