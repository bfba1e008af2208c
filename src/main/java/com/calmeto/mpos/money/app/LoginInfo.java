/*
 * Session holder shared through a lazily created singleton. The login response and the bank, loan,
 * address and registration details live only in memory. sid and usrNm are also written to the
 * application's shared string store, and are read back from it when the in-memory value is null or
 * empty. cleanLoginInfo only drops the static reference, so the next getInstance returns a fresh
 * object with empty fields, yet getSid and getUsrNm on it still reload whatever was stored. The
 * isUnion checks read getLoginBean, so setLoginBean must have been called first.
 */
package com.calmeto.mpos.money.app;

import com.calmeto.mpos.core.app.MBaseApplication;
import com.calmeto.mpos.money.bean.BankInfo;
import com.calmeto.mpos.money.bean.LoanInit;
import com.calmeto.mpos.money.bean.LoginBean;
import com.calmeto.mpos.money.bean.mall.AddressInfo;

public class LoginInfo {
    private static LoginInfo loginInfo;
    private String sid;
    private String usrNm;
    private LoginBean loginBean;
    private BankInfo bankInfo;
    private boolean inday;
    private LoanInit loanInit;
    private AddressInfo addressInfo;

    private String td_account_isok,td_account_card,td_account_name,td_account_bank;

    private String registStatus;

    private LoginInfo() {
    }

    public static LoginInfo getInstance() {
        if (loginInfo == null) {
            loginInfo = new LoginInfo();
        }
        return loginInfo;
    }

    /**
     * Callers that still hold the old object keep seeing its fields, and nothing is removed from
     * shared storage.
     */
    public void cleanLoginInfo(){
        loginInfo = null;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }

    public String getTd_account_isok() {
        return td_account_isok;
    }

    public void setTd_account_isok(String td_account_isok) {
        this.td_account_isok = td_account_isok;
    }

    public String getTd_account_card() {
        return td_account_card;
    }

    public void setTd_account_card(String td_account_card) {
        this.td_account_card = td_account_card;
    }

    public String getTd_account_name() {
        return td_account_name;
    }

    public void setTd_account_name(String td_account_name) {
        this.td_account_name = td_account_name;
    }

    public String getTd_account_bank() {
        return td_account_bank;
    }

    public void setTd_account_bank(String td_account_bank) {
        this.td_account_bank = td_account_bank;
    }

    public String getRegistStatus() {
        return registStatus;
    }

    public void setRegistStatus(String registStatus) {
        this.registStatus = registStatus;
    }

    /**
     * Returns a fixed string literal that depends on no session field, so it stays the same after
     * cleanLoginInfo.
     */
    public String getKey() {
        return "a1b2c3d4e5f6g7h8i9j0klmn";
    }

    public boolean isInday() {
        return inday;
    }

    public void setInday(boolean inday) {
        this.inday = inday;
    }

    public LoginBean getLoginBean() {
        return loginBean;
    }

    /*
   用户名存在本地
     */
    public String getUsrNm() {
        // An empty string counts as missing, so a blank name triggers a reload from the
        // "share_usrNm" entry.
        if (usrNm == null || usrNm.length() < 1) {
            usrNm = MBaseApplication.getInstance().getStringShare("share_usrNm");
        }
        return usrNm;
    }


    public String getSid() {
        if (sid == null || sid.length() < 1) {
            sid = MBaseApplication.getInstance().getStringShare("share_sid");
        }
        return sid;
    }

    public void setSid(String sid) {
        // Storage is written before the field, so the value survives a new instance; if the field
        // ends up null or empty, getSid reads storage again.
        MBaseApplication.getInstance().putStringShare("share_sid", sid);
        this.sid = sid;
    }

    public void setUsrNm(String usrNm) {
        MBaseApplication.getInstance().putStringShare("share_usrNm", usrNm);
        this.usrNm = usrNm;
    }

    public void setLoginBean(LoginBean loginBean) {
        this.loginBean = loginBean;
    }


    public BankInfo getBankInfo() {
        return bankInfo;
    }

    public void setBankInfo(BankInfo bankInfo) {
        this.bankInfo = bankInfo;
    }

    public LoanInit getLoanInit() {
        return loanInit;
    }

    public void setLoanInit(LoanInit loanInit) {
        this.loanInit = loanInit;
    }


    /*
    2 智能终端  1mpos
     */
    public boolean isUnionSmart(){
        // True when either the customer number matches this literal or payFunction is "2". For
        // example, customer 10012703324 with payFunction "1" makes both isUnionSmart and
        // isUnionMpos true. Throws NullPointerException if no LoginBean has been set.
        return "10012703324".equals(getLoginBean().getCustomerNo()) || "2".equals(getLoginBean().getPayFunction());
    }

    public boolean isUnionMpos(){
        return "10013316971".equals(getLoginBean().getCustomerNo()) || "1".equals(getLoginBean().getPayFunction());
    }

}
