/*
 * Holds input patterns for passwords, amounts, card numbers, phone numbers and device serials,
 * plus small helpers that test them or cut strings. Each is* method uses String.matches, so the
 * whole input must fit. Most return false on null, but isEmailValid, isVipCode, isQQNumValid and
 * matchesPhoneNumber throw instead.
 */
package com.calmeto.mpos.money.util;

public class RegexUtil {

    /**
     * Takes 6 to 20 letters or digits, not all digits and not all letters: abc123 passes, while
     * 123456 and abcdef fail.
     */
    public static final String PASSWORD_REGEX = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
    public static final String PASSWORD_LOGIN_REGEX = "^[0-9A-Za-z]{6,20}$";
    public static final String EMAIL_REGEX = "^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
    /**
     * Takes 5 to 10 digits without a leading zero.
     */
    public static final String QQ_REGEX = "^[1-9][0-9]{4,9}$";
    public static final String VIP_CODE_REGEX = "^[0-9A-Za-z]{12}$";

    /**
     * Takes an optional +86, then 11 digits starting with 1; the second digit may be any digit.
     */
    public static final String MOBILE_NUM_REGEX =
            "^(\\+86)?(1[0-9])\\d{9}$";

    /**
     * 金额为最大6位+1个点+2位数字，不包括大于0并且小于0.01的数字，以及前面有多个0的数字
     */
    public static final String FACE_PAY_MAX_AMOUNT = "^(([1-9]{1}\\d{0,5})|([0]{1}))(\\.(\\d){1,2})?$";
    /**
     * 金额整数部分位数不限+1个点+2位数字，不包括大于0并且小于0.01的数字，以及前面有多个0的数字
     */
    public static final String WITH_DRAW_AMOUNT = "^(([1-9]{1}\\d{0,})|([0]{1}))(\\.(\\d){1,2})?$";
    /**
     * Takes 1 to 5 integer digits with no leading zero, so 0.50 fails, 99999.99 passes and 100000
     * fails.
     */
    public static final String CREDIT_MIN_AMOUNT = "^(([1-9]{1}\\d{0,4}))(\\.(\\d){1,2})?$";

    /**
     * Takes three groups of four digits, each followed by one whitespace, then 2 to 4 digits, e.g.
     * 1234 5678 9012 345.
     */
    public static final String BANK_NO = "^((\\d{4})\\s(\\d{4})\\s(\\d{4})\\s)(\\d{2,4})$";

    /**
     * 正则：手机号（精确）
     * <p/>
     * 移动：134、135、136、137、138、139、147、150、151、152、157、158、159、178、182、183、184、187、188 联通：130、131、132、145、155、156、176、185、186 电信：133、153、177、180、189
     */
    public static final String cm =
            "^((13[4-9])|(147)|(178)|(15[0-2,7-9])|(18[2-4,7-8]))\\d{8}$";
    public static final String cu =
            "^((13[0-2])|(145)|(176)|(15[5-6])|(18[5-6]))\\d{8}$";
    public static final String ct =
            "^((133)|(153)|(177)|(18[0,9]))\\d{8}$";

    /**
     * These codes are not final; matchesPhoneNumber returns their current values but uses a
     * literal -1 for no match.
     */
    public static int ERROR = -1;
    public static int YIDONG = 0;
    public static int LIANTONG = 1;
    public static int DIANXIN = 2;

    /**
     * True for a dot followed by three or more digits, or by up to two digits and a second dot:
     * 1.234 and 1.2. match, 1.23 does not.
     */
    public static final String POINT_TWO_INPUT = "^(\\d{0,}\\.)((\\d){3,}$|(\\d){0,2}\\.$)";
    /**
     * Matches only an input that is a single dot.
     */
    public static final String HEAD_PONIT = "^(\\.)$";

    public static boolean isPasswordValid(String newPassword) {
        if (newPassword == null)
            return false;
        return newPassword.matches(PASSWORD_REGEX);
    }

    public static boolean isLoginPasswordValid(String newPassword) {
        if (newPassword == null)
            return false;
        return newPassword.matches(PASSWORD_LOGIN_REGEX);
    }

    public static boolean isEmailValid(String email) {
        return email.matches(EMAIL_REGEX);
    }

    public static boolean longThan2point(String input) {
        if (input == null)
            return false;
        return input.matches(POINT_TWO_INPUT);
    }

    public static boolean isHeadPoint(String input) {
        if (input == null)
            return false;
        return input.matches(HEAD_PONIT);
    }

    public static boolean isCreditPayValid(String input) {
        if (input == null)
            return false;
        return input.matches(CREDIT_MIN_AMOUNT);
    }

    public static boolean isFacePayValid(String newPassword) {
        if (newPassword == null)
            return false;
        return newPassword.matches(FACE_PAY_MAX_AMOUNT);
    }

    public static boolean isAmoutValid(String newPassword) {
        if (newPassword == null)
            return false;
        return newPassword.matches(WITH_DRAW_AMOUNT);
    }

    public static boolean isBankNoValid(String newPassword) {
        if (newPassword == null)
            return false;
        return newPassword.matches(BANK_NO);
    }

    public static boolean isVipCode(String num) {
        return num.matches(VIP_CODE_REGEX);
    }

    public static boolean isMobileNumValid(String phoneNum) {
        if (phoneNum == null)
            return false;
        return phoneNum.matches(MOBILE_NUM_REGEX);
    }

    public static boolean isQQNumValid(String qqNum) {
        return qqNum.matches(QQ_REGEX);
    }

    /**
     * Checks the prefix patterns in the order cm, cu, ct; each requires exactly 11 digits with no
     * country code.
     */
    public static int matchesPhoneNumber(String phone) {
        int type = 0;
        if (phone.matches(cm)) {
            type = YIDONG;
        } else if (phone.matches(cu)) {
            type = LIANTONG;
        } else if (phone.matches(ct)) {
            type = DIANXIN;
        } else {
            type = -1;
        }
        return type;
    }

    public static String getTail6(String bb) {
        String aa = "";
        if (null != bb && bb.length() >= 6) {
            int bbLength = bb.length();
            aa = bb.substring(bbLength - 6, bbLength);
        }
        return aa;
    }

    public static String getTail5(String bb) {
        String aa = "";
        if (null != bb && bb.length() >= 5) {
            int bbLength = bb.length();
            aa = bb.substring(bbLength - 5, bbLength);
        }
        return aa;
    }

    /**
     * Returns empty when bb is null or shorter than end; start is not checked, so it must lie
     * between 0 and end.
     */
    public static String getString(String bb, int start, int end) {
        String aa = "";
        if (null != bb && bb.length() >= end) {
            aa = bb.substring(start, end);
        }
        return aa;
    }

    /**
     * Names longer than 8 keep 8 characters, those of 7 or 8 keep 6, and shorter ones stay whole.
     * A 7-character name ABCDEFG with type T gives bank_ABCDEF_T, and a null name gives bank__T.
     */
    public static String getCreditIconName(String bankName, String bankType) {
        String bankNo;
        if (null != bankName) {
            if (bankName.length() > 8) {
                bankNo = bankName.substring(0, 8);
            } else if (bankName.length() > 6) {
                bankNo = bankName.substring(0, 6);
            } else {
                bankNo = bankName;
            }
        } else {
            bankNo = "";
        }
        return "bank_" + bankNo + "_" + bankType;

    }

    /**
     * For serials not starting with Q, length splits the two kinds: 13 or fewer here, more than 13
     * in isAc; null gives false in both.
     */
    public static boolean isStart(String sn) {
        if (null != sn) {
            if (!sn.startsWith("Q")) {

                if (sn.length() <= 13) {
                    return true;
                }
            }
        }
        return false;

    }

    public static boolean isAc(String sn) {
        if (null != sn) {
            if (!sn.startsWith("Q")) {

                if (sn.length() > 13) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Tests only the A prefix, so a serial may satisfy this and also isStart or isAc.
     */
    public static boolean isAcI21B(String sn) {
        if (null == sn) {
            return false;
        }
        return sn.startsWith("A");
    }

    public static boolean isNewLand(String sn) {
        if (null == sn) {
            return false;
        }
        return sn.startsWith("Q");
    }
}
