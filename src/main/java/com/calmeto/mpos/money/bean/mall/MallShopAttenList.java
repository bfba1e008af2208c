/*
 * Holds a serializable list of shop entries, where each entry pairs a shop number with an
 * attention status string; the outer class only wraps the list and hands it through its getter and
 * setter as given.
 */
package com.calmeto.mpos.money.bean.mall;

import java.io.Serializable;
import java.util.List;

public class MallShopAttenList implements Serializable {
	private List<AttenItem> list;

	public List<AttenItem> getList() {
		return list;
	}

	public void setList(List<AttenItem> list) {
		this.list = list;
	}

	public static class AttenItem implements Serializable {
		String shopNo;


		String attentStatus;

		public String getShopNo() {
			return shopNo;
		}

		public void setShopNo(String shopNo) {
			this.shopNo = shopNo;
		}

		public String getAttentStatus() {
			return attentStatus;
		}

		public void setAttentStatus(String attentStatus) {
			this.attentStatus = attentStatus;
		}
	}
}
