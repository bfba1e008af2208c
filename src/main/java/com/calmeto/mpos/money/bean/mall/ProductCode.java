/*
 * Serializable holder for a list of products whose element type is the Product class nested inside
 * LoginBean.
 */
package com.calmeto.mpos.money.bean.mall;

import com.calmeto.mpos.money.bean.LoginBean;

import java.io.Serializable;
import java.util.List;

public class ProductCode implements Serializable {

	/**
	 * Fixed serialization version; changing it would make instances serialized under the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private List<LoginBean.Product> productList;

	public List<LoginBean.Product> getProductList() {
		return productList;
	}

	public void setProductList(List<LoginBean.Product> productList) {
		this.productList = productList;
	}
	
}
