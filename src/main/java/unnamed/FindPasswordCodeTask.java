/*
 * Asks the server for a password-reset code, sending command FIND_PASSWORD_CODE with business type
 * FINDPASS and the phone number.
 */
package unnamed;

public class FindPasswordCodeTask extends BaseRequestTask {

    public FindPasswordCodeTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "FIND_PASSWORD_CODE";
    }

    public void submitPasswordReset(String phone) {
        // The phone number is sent as given, without the encrypt() step used by the wallet tasks.
        repMsg.put("businessType", "FINDPASS").put("phone", phone);
        execute(repMsg);
    }

}
