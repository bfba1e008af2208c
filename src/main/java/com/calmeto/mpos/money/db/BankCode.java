package com.calmeto.mpos.money.db;

/**
 * A row of table_bank_encode: a bank's code and its name.
 */
public class BankCode {

    /**
     * 银行编码
     */
    private String bankCode;
    /**
     * 银行名称
     */
    private String bankName;

	public String getBankCode() {
		return bankCode;
	}
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	public String getBankName() {
		return bankName;
	}

}
