/*
 * Holds a single boolean flag, exposed through isInday and setInday.
 */
package com.calmeto.mpos.money.bean.t0;

public class ServiceOpenBean {


	private boolean isInday;

	public boolean isInday() {
		return isInday;
	}

	public void setInday(boolean isInday) {
		this.isInday = isInday;
	}
	


	
}
