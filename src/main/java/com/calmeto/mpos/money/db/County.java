/*
 * Row model for county data: the string constants name database columns and the private string
 * fields hold one county's values, linked to its city through a parent id.
 */
package com.calmeto.mpos.money.db;

public class County {
    public static final String _ID="_id";
    /**
     * In the county table created by DataBaseHelper, _county_id is UNIQUE, so each county id is
     * stored at most once.
     */
    public static final String _COUNTY_ID="_county_id";
    /**
     * Holds the id of the city the county belongs to, so the rows for one city are found by
     * matching this column.
     */
    public static final String _PARENT_ID="_parent_id";
    public static final String _COUNTY_NAME="_county_name";
    public static final String _COUNTY_CODE="_county_code";
    public static final String _COUNTY_NUM="_county_num";

    /**
     * 区县id
     */
    private String countyID;
    /**
     * 城市id
     */
    private String parentID;
    /**
     * 区县名称
     */
    private String countyName;
    /**
     * 区县代码
     */
    private String countyCode;
    /**
     * 区县编号
     */
    private String countyNum;

	/**
	 * Ids, codes and numbers are all kept as strings, matching the VARCHAR columns, so no numeric
	 * conversion happens here.
	 */
	public String getCountyID() {
		return countyID;
	}
	public void setCountyID(String countyID) {
		this.countyID = countyID;
	}
	public String getParentID() {
		return parentID;
	}
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public String getCountyName() {
		return countyName;
	}
	public void setCountyName(String countyName) {
		this.countyName = countyName;
	}
	public String getCountyCode() {
		return countyCode;
	}
	public void setCountyCode(String countyCode) {
		this.countyCode = countyCode;
	}
	public String getCountyNum() {
		return countyNum;
	}
	public void setCountyNum(String countyNum) {
		this.countyNum = countyNum;
	}
     

}
