/*
 * Serializable wrapper that carries a list of MallShopInfo entries through one getter and one
 * setter.
 */
package com.calmeto.mpos.money.bean.mall;

import java.io.Serializable;
import java.util.List;

public class MallShopList implements Serializable{
	private List<MallShopInfo> list;

	public List<MallShopInfo> getList() {
		return list;
	}

	public void setList(List<MallShopInfo> list) {
		this.list = list;
	}
}
