package com.calmeto.mpos.money.db;

/**
 * A row of table_city. parentID holds the _province_id of the province that holds this city.
 */
public class City {

    /**
     * 城市id
     */
    private String cityID;
    /**
     * 省份id
     */
    private String parentID;
    /**
     * 城市名称
     */
    private String cityName;

	public String getCityID() {
		return cityID;
	}
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}
	public String getParentID() {
		return parentID;
	}
	public void setParentID(String parentID) {
		this.parentID = parentID;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

}
