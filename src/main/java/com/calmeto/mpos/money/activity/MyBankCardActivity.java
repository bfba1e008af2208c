/*
 * Lists the user's bank cards: the settlement card from the login data, followed by the cards
 * returned by QueryAuthCardTask. One list backs the adapter. loadBankCards empties it, adds the
 * settlement card and starts the query, whose result onPostExecute appends. Setting shouldRefresh
 * makes the next onResume rebuild the list.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.BindBank;
import com.calmeto.mpos.money.util.AssetMngUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.BankCardAdapter;
import unnamed.QueryAuthCardTask;

public class MyBankCardActivity extends BaseActivity{
	private ListView bankListView;
	private LinearLayout addCardLayout;
	private TextView addCardText;
	
	private BankCardAdapter bankCardAdapter;
	
	private List<BindBank.BindBankInfo> bankInfos;
	
	private Map<String, String> bankNameMap;
	
	//为true时在onResume中重新加载银行卡列表
	public static boolean shouldRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bankcard);
		initTitleAndSlid(R.id.root, R.string.title_my_bankcard);
		initViews();
		setupAdapter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(shouldRefresh) {
			// Cleared before reloading so that one request gives one reload.
			shouldRefresh = false;
			loadBankCards();
		}
	}
	
	private void initViews() {
		bankListView = (ListView) findViewById(R.id.lv_bankcard_list);
		addCardText = (TextView) findViewById(R.id.tv_add_bankcard);
		addCardLayout = (LinearLayout) findViewById(R.id.ll_add_bankcard);
		addCardLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyBankCardActivity.this,BindCardSupplyActivity.class));
			}
		});
		AssetMngUtil.setIconFontFor2(this, addCardText);
	}
	
	private void setupAdapter() {
		//银行编码与银行名称的映射
		int length = BIND_BANKCODES.length;
		bankNameMap = new HashMap<>();
		for (int i = 0; i < length; i++) {
			// BIND_BANKCODES and BIND_BANKNAMES are paired by index; a code missing from the map
			// later gives a null bank name.
			bankNameMap.put(BIND_BANKCODES[i], BIND_BANKNAMES[i]);
		}
		bankInfos = new ArrayList<>();
		bankCardAdapter = new BankCardAdapter(this, bankInfos, bankNameMap);
		bankListView.setAdapter(bankCardAdapter);
		loadBankCards();
	}
	
	private void loadBankCards() {
		// Emptied first so a reload does not keep the previous cards.
		bankInfos.clear();
		bankCardAdapter.notifyDataSetChanged();
		//通过loginbean获取结算卡数据
		String encryptCardNo = LoginInfo.getInstance().getLoginBean().getBankCardNo();
		String bankcode = LoginInfo.getInstance().getLoginBean().getBankName();
		if(!(TextUtils.isEmpty(encryptCardNo) || TextUtils.isEmpty(bankcode))) {
			String bankName = bankNameMap.get(bankcode);
			//组装数据
			BindBank.BindBankInfo info = new BindBank().new BindBankInfo();
			info.setName(bankName);
			String cardNo = decrypt(encryptCardNo);
			// Only the last four digits are shown behind a fixed mask, e.g. a number ending 5678
			// shows as **** **** **** **5678; four or fewer digits leave the number unset.
			if(!TextUtils.isEmpty(cardNo) && cardNo.length() > 4) {
				String numberEnd = cardNo.substring(cardNo.length() - 4); 
				info.setBankCardNo("**** **** **** **"+numberEnd);
			}
			info.setBankCardType("DEBIT");
			info.setBankCode(bankcode);
			bankInfos.add(info);
			bankCardAdapter.notifyDataSetChanged();
		}
		//查询授权卡
		QueryAuthCardTask task = new QueryAuthCardTask(this);
		task.queryAuthCard();
	}
	
	@Override
	public void onPreExecute() {
		showLoading("正在查询");
	}

	@Override
	public void onPostExecute(BaseEntity entity) {
		closeLoading();
		// On success the data is parsed as BindBank and its list appended after the settlement
		// card; otherwise its message is shown in a dialog.
		if(entity.isSuccess()) {
			BindBank bindBank = fromJson(entity.getData(), BindBank.class);
			bankInfos.addAll(bindBank.getList());
			bankCardAdapter.notifyDataSetChanged();
		} else {
			showDialog(entity.getMsg());
		}
	}
	
}
