/*
 * Keeps one shared SQLite handle for the app and offers insert and query helpers for bank, credit
 * card, province, city, county, area and bank-code tables. getInstance builds the single instance
 * on first use, and its constructor opens a writable handle through DataBaseHelper. Every save
 * method inserts through openDB(false) and leaves the handle open. Every query method reads
 * through openDB(true) and then closes the handle in finally, so the next call reopens it. destroy
 * closes everything and clears the singleton, so a later getInstance starts fresh.
 */
package com.calmeto.mpos.money.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.bean.SortModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;

public class DataBaseManager {

	/**
	 * Used as the Logger tag for every message written by this class.
	 */
	private final String tag = "com.calmeto.mpos.money.DataBaseManager";

	/**
	 * Set on the first getInstance call and cleared again by destroy.
	 */
	private static DataBaseManager dataBaseManager = null;
	DataBaseHelper dataBaseHelper = null;

	/**
	 * Cached handle shared by all methods; null means closed, openDB fills it and closeDB empties
	 * it.
	 */
	SQLiteDatabase sqliteDB;

	public static DataBaseManager getInstance() {
		// After destroy has cleared the field, this builds a new instance and the database is
		// reopened.
		if (dataBaseManager == null)
			dataBaseManager = new DataBaseManager();
		return dataBaseManager;
	}

	private DataBaseManager() {
		Logger.info(tag, "new DataBaseManager");
		// Built from the application-wide instance, not from any screen's context.
		dataBaseHelper = new DataBaseHelper(BaseApplication.getInstance());
		// Opens a writable handle at once, so the first query reuses this writable handle rather
		// than getting a readable one.
		openDB(false);
	}


	/**
	 * 摧毁
	 */
	public void destroy() {
		try {
			// The handle is closed before the helper that produced it.
			closeDB();
			if (dataBaseHelper != null) {
				dataBaseHelper.close();
				dataBaseHelper = null;
				// The singleton is cleared only while the helper is non-null, so a second destroy
				// does no more than closeDB.
				dataBaseManager = null;
			}
		} catch (Exception ex) {
			Logger.info(tag, "数据库关闭异常 : " + ex.toString());
		}
	}

	/**
	 * 打开数据库
	 */
	private SQLiteDatabase openDB(boolean readOnly) {

		// readOnly matters only when nothing is cached; an open handle of either kind is returned
		// as is, so a query made right after a save reads through the writable handle.
		if (sqliteDB == null) {
			if (readOnly) {
				sqliteDB = dataBaseHelper.getReadableDatabase();
			} else {
				sqliteDB = dataBaseHelper.getWritableDatabase();
			}
		}
		return sqliteDB;
	}

	/**
	 * 关闭数据库
	 */
	private void closeDB() {
		if (sqliteDB != null) {
			sqliteDB.close();
			// Nulling the field makes the next openDB open a new handle instead of returning the
			// closed one.
			sqliteDB = null;
		}
	}

	//===============================保存银行卡信息到数据库==============================

	/**
	 * 保存所有银行类型
	 */
	public boolean saveBankList(List<BankInfos> bankInfosList){
		boolean flag = true;
		// Stops at the first failed insert: with three banks where the second fails, the result is
		// false, the first row stays and the third is never tried. An empty list returns true.
		for(BankInfos bankInfos : bankInfosList){
			flag = saveBankInfo(bankInfos);
			if(flag == false)
				break;
		}
		return flag;
	}
	/**
	 * 保存单个银行信息
	 */
	public boolean saveBankInfo(BankInfos bankInfos){
		ContentValues values = new ContentValues();
		values.put("_bank_id", bankInfos.getBankID());
		values.put("_total_time", bankInfos.getBankCode());
		values.put("_bank_name", bankInfos.getBankName());
		values.put("_icon_name", bankInfos.getIconName());
		values.put("_bank_num", bankInfos.getBankNum());
		values.put("_sort_letter", bankInfos.getSortLetter());
		// SQLiteDatabase.insert returns the new row id, or -1 on error, so a comparison with zero
		// turns that into a success flag.
		return openDB(false).insert("table_bank_info", null, values) > 0;
	}
	//===============================保存信用卡信息到数据库===============================
	/**
	 * 保存所有信用卡类型
	 */
	public boolean saveCreditList(List<CreditBiz> creditBizList){
		boolean flag = true;
		// Same stop-at-first-failure rule as saveBankList; rows inserted before the failure are
		// kept.
		for(CreditBiz creditBiz : creditBizList){
			flag = saveCreditInfo(creditBiz);
			if(flag == false)
				break;
		}
		return flag;
	}
	/**
	 * 保存单个信用卡信息
	 */
	public boolean saveCreditInfo(CreditBiz creditBiz){
		ContentValues values = new ContentValues();
		values.put("_bank_name", creditBiz.getBankName());
		values.put("_arrive", creditBiz.getArrive());
		values.put("_credit_id", creditBiz.getCreditID());
		values.put("_fee", creditBiz.getFee());
		values.put("_min_pay", creditBiz.getMinPay());
		values.put("_support_ic", creditBiz.getSupportIC());
		// The handle stays open after the insert; only the query methods close it.
		return openDB(false).insert("table_credit_biz", null, values) > 0;
	}
	//===============================查询数据库中所有信用卡的信息===============================	
	public List<SortModel> getCreditBiz(){
		
		Logger.info(tag, "获取所有信用卡信息 sql \n"+
				"select c._bank_name,b._icon_name,b._sort_letter from table_credit_biz as c,table_bank_info as b where c._bank_name = b._bank_name");
		List<SortModel> creditList = new ArrayList<SortModel>();
		Cursor cursor = null;
		try {
			// Inner join on bank name: a credit card with no matching bank row is left out, and a
			// name found in two bank rows gives two results.
			cursor = openDB(true).rawQuery(
					"select c._bank_name,b._icon_name,b._sort_letter from table_credit_biz as c,table_bank_info as b where c._bank_name = b._bank_name", null);

			while (cursor != null && cursor.moveToNext()) {
				SortModel creditBiz = new SortModel();
				creditBiz.setIconName(cursor.getString(cursor.getColumnIndex("_icon_name")));
				creditBiz.setName(cursor.getString(cursor.getColumnIndex("_bank_name")));
				creditBiz.setSortLetters(cursor.getString(cursor.getColumnIndex("_sort_letter")));
				creditList.add(creditBiz);
			}
		}catch (Exception e) {
			Logger.info(tag, "查询信用卡异常 : " + e.toString());
			// Returns the rows read before the exception; finally still runs, closing the cursor
			// and the handle.
			return creditList;
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			// Closes the shared handle, so the next save or query opens a new one.
			closeDB();
		}
		Logger.info(tag, "获取所有信用卡的总条数："+creditList.size());
		return creditList;
	}
	//===============================根据信用卡名称查询信用卡信息===============================	
	/**
	 * 根据信用卡名称查询信用卡信息
	 * @param  bankName 银行卡名称
	 */
	public CreditBiz getCreditByName(String bankName) {
		String sql = "select _bank_name,_arrive,_fee,_support_ic,_min_pay"+
				" from table_credit_biz where "+
				"_bank_name = ?";
		Logger.info(tag, "根据银行卡名称获取信用卡信息 sql \n"+sql);		
		CreditBiz creditBiz = null;
		Cursor cursor = null;
		try {
			cursor = openDB(true).rawQuery(sql, new String[] { bankName });
			// With no matching row, creditBiz stays null, so the caller gets null.
			if(cursor.getCount() < 1){
				//没有符合条件的银行卡
			} else {
				creditBiz = new CreditBiz();
				// If several rows share the name, each one overwrites the fields, so the values of
				// the last row are kept.
				while (cursor != null && cursor.moveToNext()) {
					creditBiz.setArrive(cursor.getString(cursor.getColumnIndex("_arrive")));
					creditBiz.setMinPay(cursor.getString(cursor.getColumnIndex("_min_pay")));
					creditBiz.setFee(cursor.getString(cursor.getColumnIndex("_fee")));
					creditBiz.setSupportIC(cursor.getInt(cursor.getColumnIndex("_support_ic")));
				}
			}
		}catch (Exception e) {
		}
		finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDB();
		}
		// Null when nothing matched, or when the query threw before the object was created.
		return creditBiz;
	}
	//=================================保存地区信息到数据库=========================================
	/**
	 * 保存省-省份id-省份名称
	 */
	public boolean saveProvince(Province province){
		ContentValues values = new ContentValues();
		values.put("_province_id", province.getProvinceID());
		values.put("_province_name", province.getProvinceName());
		// Each region saver uses the same insert-and-compare step as saveBankInfo.
		return openDB(false).insert("table_province", null, values) > 0;
	}
	/**
	 * 保存市-市id-父id-市名称
	 */
	public boolean saveCity(City city){
		ContentValues values = new ContentValues();
		values.put("_city_id", city.getCityID());
		values.put("_parent_id", city.getParentID());
		values.put("_city_name", city.getCityName());
		return openDB(false).insert("table_city", null, values) > 0;
	}
	/**
	 * 保存区县-区县id-父id-区县名称
	 */
	public boolean saveCounty(County county){
		ContentValues values = new ContentValues();
		values.put("_county_id", county.getCountyID());
		values.put("_parent_id", county.getParentID());
		values.put("_county_name", county.getCountyName());
		return openDB(false).insert("table_county", null, values) > 0;
	}
	/**
	 * 保存所有省信息
	 */
	public boolean saveProvinceList(List<Province> provinceList){
		// This and the list savers below stop at the first false from the single-row saver and
		// return true for an empty list.
		boolean flag = true;
		for(Province province : provinceList){
			flag = saveProvince(province);
			if(flag == false)
				break;
		}
		return flag;
	}
	/**
	 * 保存所有市信息
	 */
	public boolean saveCityList(List<City> cityList){
		boolean flag = true;
		for(City city : cityList){
			flag = saveCity(city);
			if(flag == false)
				break;
		}
		return flag;
	}
	/**
	 * 保存所有的区县信息
	 */
	public boolean saveCountyList(List<County> countyList){
		boolean flag = true;
		for(County county : countyList){
			flag = saveCounty(county);
			if(flag == false)
				break;
		}
		return flag;
	}
	
	/**
	 * 保存所有的地区信息
	 */
	public boolean saveAllArea(List<Area> areaList){
		// Example: areas A, B, C with B failing: A is stored, C is skipped and the result is
		// false.
		boolean flag = true;
		for(Area areaBean : areaList){
			flag = saveArea(areaBean);
			if(flag == false)
				break;
		}
		return flag;
	}
	
	/**
	 * 保存城市地区
	 */
	public boolean saveArea(Area areaBean){
		ContentValues values = new ContentValues();
		values.put("_area_code", areaBean.getAreaCode());
		values.put("_parent_id", areaBean.getParentID());
		values.put("_area_name", areaBean.getAreaName());
		return openDB(false).insert("table_area", null, values) > 0;
	}
	
	/**
	 * 保存所有银行编码和银行名称
	 */
	public boolean saveBankCodeList(List<BankCode> bankCodeList){
		boolean flag = true;
		for(BankCode bankCodeBean : bankCodeList){
			flag = saveBankCode(bankCodeBean);
			if(flag == false)
				break;
		}
		return flag;
	}
	/**
	 * 保存银行编码和银行名称
	 */
	public boolean saveBankCode(BankCode bankCodeBean){
		ContentValues values = new ContentValues();
		values.put("_bank_code", bankCodeBean.getBankCode());
		values.put("_bank_name", bankCodeBean.getBankName());
		// Writes to a table separate from table_bank_info; no method here reads it back.
		return openDB(false).insert("table_bank_encode", null, values) > 0;
	}
	//===============================查询数据库中所有省的信息===============================   
		/**
		 * 查询所有的省
		 */
		public List<Province> getAllProvince(){
			
			String sql = "select * from table_province";
			Logger.info(tag, "获取所有省 sql \n"+sql);
			List<Province> provinceList = new ArrayList<Province>();
			Cursor cursor = null;
			try {
				// Columns are looked up by name, so the order of columns in select * does not
				// matter.
				cursor = openDB(true).rawQuery(sql, null);

				while (cursor != null && cursor.moveToNext()) {
					Province province = new Province();
					province.setProvinceID(cursor.getString(cursor.getColumnIndex("_province_id")));
					province.setProvinceName(cursor.getString(cursor.getColumnIndex("_province_name")));
					provinceList.add(province);
				}
			}catch (Exception e) {
				Logger.info(tag, "查询省份异常 : " + e.toString());
				// Gives back a partial list on error instead of throwing; the finally block still
				// closes the handle.
				return provinceList;
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDB();
			}
			Logger.info(tag, "获取省总条数："+provinceList.size());
			return provinceList;
		}
		
		/**
		 * 根据省id查询当前省的所有市
		 */
		public List<City> getCityByProvinceId(String provinceID){
			String sql = "select * from table_city where _parent_id = ?";
			Logger.info(tag, "根据省获取市 sql \n"+sql);		
			List<City> cityList = new ArrayList<City>();
			Cursor cursor = null;
			try {
				// The province id is passed as a bound argument, not put into the SQL text. Only
				// id and name are copied into each City.
				cursor = openDB(true).rawQuery(sql, new String[] { provinceID });

				while (cursor != null && cursor.moveToNext()) {
					City city = new City();
					city.setCityID(cursor.getString(cursor.getColumnIndex("_city_id")));
					city.setCityName(cursor.getString(cursor.getColumnIndex("_city_name")));
					cityList.add(city);
				}
			}catch (Exception e) {
				Logger.info(tag, "查询城市异常 : " + e.toString());
				return cityList;
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDB();
			}
			Logger.info(tag, "获取当前市的条数："+cityList.size());
			return cityList;
		}
		
		
		/**
		 * 根据市id查询当前市的所有区县
		 */
		public List<County> getCountyByCityId(String cityId){
			String sql = "select * from table_county where _parent_id = ?";
			Logger.info(tag, "根据省获取县 sql \n"+sql);		
			List<County> countyList = new ArrayList<County>();
			Cursor cursor = null;
			try {
				// Lists the counties whose _parent_id equals the given city id; no match gives an
				// empty list, not null.
				cursor = openDB(true).rawQuery(sql, new String[] { cityId });

				while (cursor != null && cursor.moveToNext()) {
					County county = new County();
					county.setCountyID(cursor.getString(cursor.getColumnIndex("_county_id")));
					county.setCountyName(cursor.getString(cursor.getColumnIndex("_county_name")));
					countyList.add(county);
				}
			}catch (Exception e) {
				Logger.info(tag, "查询区县异常 : " + e.toString());
				return countyList;
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDB();
			}
			Logger.info(tag, "获取当前市的条数："+countyList.size());
			return countyList;
		}
		
		/**
		 * 根据父id查询其下的所有地区
		 */
		public List<Area> getAreaById(String id){
			String sql = "select * from table_area where _parent_id = ?";
			Logger.info(tag, " sql 根据id获取地区 \n"+sql);		
			List<Area> areaList = new ArrayList<Area>();
			Cursor cursor = null;
			try {
				// Unlike the city and county queries, each Area also gets its parent id copied
				// from the row.
				cursor = openDB(true).rawQuery(sql, new String[] { id });

				while (cursor != null && cursor.moveToNext()) {
					Area area = new Area();
					area.setParentID(cursor.getString(cursor.getColumnIndex("_parent_id")));
					area.setAreaName(cursor.getString(cursor.getColumnIndex("_area_name")));
					area.setAreaCode(cursor.getString(cursor.getColumnIndex("_area_code")));
					areaList.add(area);
				}
			}catch (Exception e) {
				Logger.info(tag, "查询地区异常 : " + e.toString());
				return areaList;
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDB();
			}
			Logger.info(tag, "获取当前市的条数："+areaList.size());
			return areaList;
		}
		
		/**
		 * 根据 areaCode查询当前地区
		 * @param areaCode 地区编码
		 */
		public Area getAreaByCode(String areaCode){
			String sql = "select * from table_area where _area_code = ?";
			Logger.info(tag, " sql 根据id获取地区 \n"+sql);		
			// Created before the query, so the result is never null: no match or an exception
			// gives an Area with its fields unset, and with several matches the last row wins.
			Area area = new Area();
			Cursor cursor = null;
			try {
				cursor = openDB(true).rawQuery(sql, new String[] { areaCode });

				while (cursor != null && cursor.moveToNext()) {
					area.setParentID(cursor.getString(cursor.getColumnIndex("_parent_id")));
					area.setAreaName(cursor.getString(cursor.getColumnIndex("_area_name")));
					area.setAreaCode(cursor.getString(cursor.getColumnIndex("_area_code")));
				}
			}catch (Exception e) {
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
				closeDB();
			}
			return area;
		}
}
