/*
 * Plain holder for three double amounts, read and written through getters and setters with no
 * validation or rounding.
 */
package com.calmeto.mpos.money.bean.t0;

public class BalanceBean {

	private double g2;
	/**
	 * The accessors follow this spelling (getBanlance, setBanlance), so renaming the field alone
	 * leaves them as they are.
	 */
	private double banlance;
	private double outBalance;
	public double getG2() {
		return g2;
	}
	public void setG2(double g2) {
		this.g2 = g2;
	}
	public double getBanlance() {
		return banlance;
	}
	public void setBanlance(double banlance) {
		this.banlance = banlance;
	}
	public double getOutBalance() {
		return outBalance;
	}
	public void setOutBalance(double outBalance) {
		this.outBalance = outBalance;
	}

	
}
