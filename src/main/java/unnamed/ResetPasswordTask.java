/*
 * Sends VERIFY_FINDPASS_CODE under business type FINDPASS with the SMS code; the loginPwd argument
 * goes under the key phone.
 */
package unnamed;

/**
 * 修改密码
 */
public class ResetPasswordTask extends BaseRequestTask {
    public ResetPasswordTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "VERIFY_FINDPASS_CODE";
    }

    public void requestPasswordReset(String mobileCode, String loginPwd) {

        repMsg
                .put("businessType", "FINDPASS")
                .put("mobileCode", mobileCode)
                .put("phone", loginPwd);

        execute(repMsg);
    }
}
