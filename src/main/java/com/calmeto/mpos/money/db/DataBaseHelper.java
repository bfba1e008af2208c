/*
 * Creates and upgrades the app's local SQLite database through Android's SQLiteOpenHelper. The
 * first open calls onCreate, which builds eight tables; a version change calls onUpgrade, which
 * drops only the three tables listed in the tables array and then reruns createTables. Because
 * every create statement uses IF NOT EXISTS, that rerun rebuilds the dropped tables and leaves the
 * other five, with their rows, in place. dropTableByTableName reuses one buffer and cuts it back
 * to the DROP prefix after each table.
 */
package com.calmeto.mpos.money.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import unnamed.Logger2;

public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mpos-money.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
	 * is opened.
	 */
	private static final int VERSION = 1;
	private final String tag = "com.calmeto.mpos.money.DataBaseHelper";

	public static final String TABLE_BANK_INFO = "table_bank_info";// 银行卡息表
	public static final String TABLE_CREDIT_BIZ = "table_credit_biz";// 信用卡还款业务表
	public static final String TABLE_PROVINCE = "table_province";// 省份表
	public static final String TABLE_CITY = "table_city";// 城市表
	public static final String TABLE_COUNTY = "table_county";// 区县表
	public static final String TABLE_AREA = "table_area";// 城市代码
	public static final String TABLE_REGISTER_BIZ = "table_register_biz";// 开户可用银行
	public static final String TABLE_BANK_ENCODE = "table_bank_encode";// 银行编码

	/**
	 * Only these three tables are dropped on upgrade; the province, city, county, area and bank
	 * encode tables are kept, because their create statements skip tables that already exist.
	 */
	private String[] tables = { TABLE_BANK_INFO, TABLE_CREDIT_BIZ,
			TABLE_REGISTER_BIZ };

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger2.info(tag, "SQLite onCreate");
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop must come before the create: with IF NOT EXISTS, a table that is still present
		// would keep its old column layout.
		this.dropTableByTableName(db, tables);
		createTables(db);
	}

	/**
	 * The tables declare no foreign keys, so the order here carries no dependency and each
	 * statement runs on its own.
	 */
	private void createTables(SQLiteDatabase db) {
		createTableForBankInfo(db);
		createTableForCreditBiz(db);
		createTableForRegisterBiz(db);
		createTableForProvince(db);
		createTableForCity(db);
		createTableForCounty(db);
		createTableForAreaCode(db);
		createTableForBankEncode(db);
	}

	/**
	 * 创建银行信息表
	 * 
	 * @param db
	 */
	private void createTableForBankInfo(SQLiteDatabase db) {
		// Inserting a row that repeats either _bank_id or _bank_name fails under SQLite's default
		// conflict handling; _total_time is the column behind BankInfos._BANK_CODE.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_BANK_INFO
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,_bank_id VARCHAR UNIQUE,_bank_name VARCHAR UNIQUE,_icon_name VARCHAR,_sort_letter VARCHAR,_bank_num VARCHAR,_total_time INTEGER)");
	}

	/**
	 * 创建信用卡业务表
	 * 
	 * @param db
	 */
	private void createTableForCreditBiz(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_CREDIT_BIZ
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,_credit_id VARCHAR UNIQUE,"
				+ "_bank_name VARCHAR,_min_pay VARCHAR,_arrive VARCHAR,_fee VARCHAR,_support_ic INTEGER)");

	}

	/**
	 * 创建开通业务表
	 * 
	 * @param db
	 */
	private void createTableForRegisterBiz(SQLiteDatabase db) {
		// _bank_biz_id is UNIQUE, so each business id is stored at most once.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_REGISTER_BIZ
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "_bank_biz_id VARCHAR UNIQUE,_bank_name VARCHAR)");

	}

	private void createTableForProvince(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_PROVINCE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,_province_id VARCHAR UNIQUE,_province_name VARCHAR)");

	}

	private void createTableForCity(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_CITY
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,_city_id VARCHAR UNIQUE,"
				+ "_parent_id VARCHAR,_city_name VARCHAR)");
	}

	private void createTableForCounty(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_COUNTY
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,_county_id VARCHAR UNIQUE,"
				+ "_parent_id VARCHAR,_county_name VARCHAR)");

	}

	/**
	 * 创建城市代码表
	 * 
	 * @param db
	 */
	private void createTableForAreaCode(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_AREA
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,_area_code VARCHAR UNIQUE,"
				+ "_parent_id VARCHAR,_area_name VARCHAR)");
	}

	/**
	 * 创建银行编码表
	 * 
	 * @param db
	 */
	private void createTableForBankEncode(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TABLE_BANK_ENCODE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,_bank_code VARCHAR UNIQUE,"
				+ "_bank_name VARCHAR)");
	}

	/**
	 * 删除表
	 * 
	 * @param db
	 * @param tableName
	 */
	void dropTableByTableName(SQLiteDatabase db, String[] tableName) {
		// The prefix length is recorded so the buffer can be cut back to it. For the names
		// table_bank_info and then table_credit_biz, the buffer first runs "DROP TABLE IF EXISTS
		// table_bank_info", is cut back to the prefix, and then runs "DROP TABLE IF EXISTS
		// table_credit_biz".
		StringBuffer tempStrBuf = new StringBuffer("DROP TABLE IF EXISTS ");
		int argStrBufLength = tempStrBuf.length();
		// An empty array runs no statement.
		for (int i = 0; i < tableName.length; i++) {
			try {
				tempStrBuf.append(tableName[i]);
				db.execSQL(tempStrBuf.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// This runs on success and on failure alike, so the next name is never appended to
				// the previous one.
				tempStrBuf.delete(argStrBufLength, tempStrBuf.length());
			}

		}
	}
}
