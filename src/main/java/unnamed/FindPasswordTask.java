/*
 * Sends FIND_PASSWORD under business type FINDPASS with the SMS code and the new password.
 */
package unnamed;

/**
 * 找回密码（校验身份，修改密码）
 */
public class FindPasswordTask extends BaseRequestTask {
    public FindPasswordTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "FIND_PASSWORD";
    }

    /**
     * @param mobileCode 验证码
     * @param newPass    新密码
     * @param confirm    确认密码
     */
    public void findPassword(String mobileCode, String newPass, String confirm) {

        // newPass is sent as loginPwd, and the confirm argument goes under the key phone.
        repMsg
                .put("businessType", "FINDPASS")
                .put("mobileCode", mobileCode)
                .put("loginPwd", newPass)
                .put("phone", confirm);

        execute(repMsg);
    }
}
