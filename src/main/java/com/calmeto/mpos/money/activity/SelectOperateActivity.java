/*
 * Three-level area picker that starts this same activity once for each level. Each instance reads
 * its level and parent code from the intent, loads the child areas from DataBaseManager into a
 * PlaceListAdapter, and on a click either opens the next level for a result or, at county level,
 * returns the choice. Results travel back up the chain, with each level adding its own stored name
 * and code. The original caller therefore receives province, city and county names and codes in
 * one intent.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.db.Area;
import com.calmeto.mpos.money.db.DataBaseManager;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger2;
import unnamed.PlaceListAdapter;

/**
 * 此Activity要实现的功能; 1.点击省级列表中的某一个选项,进位,生成市级列表 2.点击市级列表中的某一个选项,进位,生成县级列表 3.
 * 点击县级列表中的某一个选项,将省,市,县对应的名称和代码传回Activity
 */
public class SelectOperateActivity extends BaseActivity {
	/**
	 * These keys carry the level and parent code between instances of this activity; the result
	 * extras use the literal "operat_…" keys below.
	 */
	private final String PARENT_ID_KEY = "parent_id";
	private final String SELECT_TYPE_KEY = "select_type";
	private ListView listView;
	private PlaceListAdapter areaAdapter;
	private List<PlaceListAdapter.Place> areaItems;
	private String parentId;
	private int selectType;
	private String provinceName;
	private String cityName;
	private String countyName;
	private String provinceCode;
	private String cityCode;
	private String countyCode;

	/**
	 * These are the levels passed in SELECT_TYPE_KEY; if the extra is absent, the level is
	 * province.
	 */
	private final int TYPE_PROVINCE = 0;
	private final int TYPE_CITY = 1;
	private final int TYPE_COUNTY = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_city);
		initTitleAndSlid(R.id.root, "请选择省");
		initListView();
		loadAreas();
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.lv_pro_city);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The clicked item's description holds its area code, set in loadAreas, and
				// becomes the parent id of the next level. The name and code stay in this
				// instance's fields until the child's result comes back.
				if (selectType == TYPE_PROVINCE) {// 选择的是省
					provinceName = areaItems.get(position).getName();
					provinceCode = areaItems.get(position).getDescription();
					Intent intent = new Intent();
					intent.putExtra(PARENT_ID_KEY, provinceCode);
					intent.putExtra(SELECT_TYPE_KEY, TYPE_CITY);
					intent.setClass(SelectOperateActivity.this,
							SelectOperateActivity.class);
					startActivityForResult(intent, 0);
					loadActivityAnimation();
				} else if (selectType == TYPE_CITY) {// 此处是市级列表
					cityName = areaItems.get(position).getName();
					cityCode = areaItems.get(position).getDescription();
					Intent intent = new Intent();
					intent.putExtra(PARENT_ID_KEY, cityCode);
					intent.putExtra(SELECT_TYPE_KEY, TYPE_COUNTY);
					intent.setClass(SelectOperateActivity.this,
							SelectOperateActivity.class);
					startActivityForResult(intent, 0);
					loadActivityAnimation();
				} else if (selectType == TYPE_COUNTY) {// 此处是县级列表
					countyName = areaItems.get(position).getName();// 县名
					countyCode = areaItems.get(position).getDescription();// 县代码
					Intent intent = new Intent();
					// 将获取的返回结果带回去
					intent.putExtra("operat_county", countyName);
					intent.putExtra("operat_county_code", countyCode);
					// County level ends the chain and returns only the county name and code.
					setResult(RESULT_OK, intent);
					finishWithAnim();
				}
			}
		});
	}

	private void loadAreas() {
		// 初次进入,默认取省的列表
		selectType = getIntent().getIntExtra(SELECT_TYPE_KEY, TYPE_PROVINCE);
		parentId = getIntent().getStringExtra(PARENT_ID_KEY);
		Logger2.info(tag, "parentID : " + parentId);
		areaItems = new ArrayList<PlaceListAdapter.Place>();
		List<Area> tempList = null;
		if (selectType == TYPE_PROVINCE) {
			// Province level queries a fixed parent id; the lower levels use the code picked one
			// level up.
			tempList = DataBaseManager.getInstance().getAreaById("000000");
			setTitleText("请选择省");
		} else if (selectType == TYPE_CITY) {
			setTitleText("请选择市");
			tempList = DataBaseManager.getInstance().getAreaById(parentId);
		} else if (selectType == TYPE_COUNTY) {
			setTitleText("请选择区/县");
			tempList = DataBaseManager.getInstance().getAreaById(parentId);
		}
		// Each Area is copied into a Place, with the parent id in remark, the name in name and the
		// area code in description.
		for (Area temp : tempList) {
			PlaceListAdapter.Place temp1 = new PlaceListAdapter.Place();
			// 父ID
			temp1.setRemark(temp.getParentID());
			// 名称
			temp1.setName(temp.getAreaName());
			// 代码
			temp1.setDescription(temp.getAreaCode());
			areaItems.add(temp1);
		}
		areaAdapter = new PlaceListAdapter(SelectOperateActivity.this, areaItems);
		listView.setAdapter(areaAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result is passed upward; if a child closes without one, this level stays open
		// for another pick.
		if (resultCode == RESULT_OK) {
			// Example: province P, city C and county X are picked. X's result reaches the city
			// instance, which adds C. That result reaches the province instance, which adds P and
			// copies C and X, giving the six extras its caller receives.
			if (selectType == TYPE_PROVINCE) {
				cityName = data.getStringExtra("operat_city");
				cityCode = data.getStringExtra("operat_city_code");
				countyName = data.getStringExtra("operat_county");
				countyCode = data.getStringExtra("operat_county_code");
				Intent intent = new Intent();
				intent.putExtra("operat_province", provinceName);
				intent.putExtra("operat_city", cityName);
				intent.putExtra("operat_county", countyName);
				intent.putExtra("operat_province_code", provinceCode);
				intent.putExtra("operat_city_code", cityCode);
				intent.putExtra("operat_county_code", countyCode);
				setResult(RESULT_OK, intent);
				finishWithAnim();
			} else if (selectType == TYPE_CITY) {
				countyName = data.getStringExtra("operat_county");
				countyCode = data.getStringExtra("operat_county_code");
				Intent intent = new Intent();
				intent.putExtra("operat_city", cityName);
				intent.putExtra("operat_city_code", cityCode);
				intent.putExtra("operat_county", countyName);
				intent.putExtra("operat_county_code", countyCode);
				setResult(RESULT_OK, intent);
				finishWithAnim();
			}
		}
	}
}
