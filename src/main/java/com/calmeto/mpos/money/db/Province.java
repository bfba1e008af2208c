/*
 * Holds one province row, an ID and a name; City.parentID points at a province by that ID.
 */
package com.calmeto.mpos.money.db;

/**
 * A row of table_province.
 */
public class Province {

    /**
     * 省份id
     */
    private String provinceID;
    /**
     * 省份名称
     */
    private String provinceName;

	public String getProvinceID() {
		return provinceID;
	}
	public void setProvinceID(String provinceID) {
		this.provinceID = provinceID;
	}
	public String getProvinceName() {
		return provinceName;
	}
	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

}
