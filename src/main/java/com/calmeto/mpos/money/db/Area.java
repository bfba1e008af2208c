package com.calmeto.mpos.money.db;

/**
 * A row of table_area: province, city and county in one table, linked by parentID. Provinces
 * have the parent "000000", a city the area code of its province, a county that of its city.
 */
public class Area {

    /**
     * 地区编码
     */
    private String areaCode;
    /**
     * 上级地区编码
     */
    private String parentID;
    /**
     * 地区名称
     */
    private String areaName;

	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	public String getParentID() {
		return parentID;
	}
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public String getAreaName() {
		return areaName;
	}
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

}
