/*
 * Sends RESEND_VERIFY_CODE with the current customer number and the caller's flow id, under
 * WalletBaseTask's wallet app id.
 */
package unnamed;

/**
 * 重发验证码
 */
public class ResendVerifyCodeTask extends WalletBaseTask {

    public ResendVerifyCodeTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "RESEND_VERIFY_CODE";
    }

    public void resendVerifyCode(String flowId) {
        repMsg
                .put("customerNo", getCustomerId())
                .put("flowId", flowId)
        ;

        execute(repMsg);
    }
}
