package com.calmeto.mpos.money.util;

import android.os.Environment;

/**
 * Values shared by screens and tasks: the folder that downloaded pictures go to, and the banks
 * offered for settlement, card binding and credit-card repayment (names and codes pair by index).
 */
public interface Constants {
    String FilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/examplepay/mpos/money/";

    String[] REG_BANK = {"工商银行", "农业银行", "中国银行", "建设银行", "交通银行", "招商银行", "中信银行",
            "光大银行", "民生银行", "兴业银行", "浦发银行", "华夏银行", "平安银行", "广发银行", "邮储银行"};
    String[] REG_BANK_CODE = {"ICBC", "ABC", "BOC", "CCB", "BOCOM", "CMB", "CITIC",
            "CEB", "CMBC", "CIB", "SPDB", "HXB", "PAB", "GDB", "PSBC"};

    String[] BIND_BANKNAMES = REG_BANK;
    String[] BIND_BANKCODES = REG_BANK_CODE;
    String[] CREDIT_BANKNAMES = REG_BANK;
}
