/*
 * Lets the user pick a province and then a city, using two stacked instances of this same
 * activity. Without a parent_id extra, it lists provinces from DataBaseManager. Tapping one
 * remembers its name and starts a new instance for result with that province's code; the new
 * instance lists the cities and returns the tapped city under place_name. The province instance
 * then returns both names under "province" and "city" and closes.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.db.City;
import com.calmeto.mpos.money.db.DataBaseManager;
import com.calmeto.mpos.money.db.Province;

import java.util.ArrayList;
import java.util.List;

import unnamed.PlaceListAdapter;
import unnamed.PlaceListAdapter.Place;

public class ProAndCityActivity extends BaseActivity {

	private ListView regionListView;
	private PlaceListAdapter regionAdapter;
	
	private List<Place> regions;

	private String provinceName;
	private String cityName;

	private String parentId;

	private final String parentIdKey = "parent_id";
	private final String placeNameKey = "place_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pro_city);
		initTitleAndSlid(R.id.root,"请选择省");

		initListView();
		
		loadRegions();
	}

	private void initListView() {

		regionListView = (ListView) findViewById(R.id.lv_pro_city);
		regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// An absent or empty parent id marks the province level; any other value marks the
				// city level.
				if (parentId == null || parentId.equals("")) {
					provinceName = regions.get(position).getName();
					Intent intent = new Intent(ProAndCityActivity.this,
							ProAndCityActivity.class);
					intent.putExtra(parentIdKey, regions.get(position).getCode());
					// Request code 0 is not checked in onActivityResult; only resultCode and
					// parentId are.
					startActivityForResult(intent, 0);
					loadActivityAnimation();
				} else {
					Intent intent = new Intent();
					intent.putExtra(placeNameKey, regions.get(position).getName());
					setResult(RESULT_OK, intent);
					finishWithAnim();
				}// if
			}
		});
	}

	private void loadRegions() {

		Intent intent = getIntent();
		// Read once here; this value decides both the title and whether provinces or cities are
		// loaded.
		parentId = intent.getStringExtra(parentIdKey);
		
		regions = new ArrayList<Place>();
		
		DataBaseManager dbManager = DataBaseManager.getInstance();

		if (parentId == null || parentId.equals("")) {
			List<Province> provinceList = dbManager.getAllProvince();
			
			for(Province p : provinceList){
				Place place = new Place();
				place.setCode(p.getProvinceID());
				place.setName(p.getProvinceName());
				regions.add(place);
			}//for each
			
		} else {
			
			setTitleText("请选择市");
			
			List<City> cityList = dbManager.getCityByProvinceId(parentId);
			
			for(City c : cityList){
				Place place = new Place();
				place.setCode(c.getCityID());
				place.setName(c.getCityName());
				regions.add(place);
			}//for each
		}// if
		
		regionAdapter = new PlaceListAdapter(ProAndCityActivity.this, regions);
		
		regionListView.setAdapter(regionAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Forwards the choice only when this instance started without a parent_id extra. Backing
		// out of the city list gives a result other than RESULT_OK, so this screen stays open.
		if (parentId == null && resultCode == RESULT_OK) {
			cityName = data.getStringExtra(placeNameKey);
			Intent intent = new Intent();
			intent.putExtra("province", provinceName);
			intent.putExtra("city", cityName);
			setResult(RESULT_OK, intent);
			finishWithAnim();
		}//if
	}
}
