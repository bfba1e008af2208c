/*
 * Sends MODIFY_PASSWORD with the session and stored user name; the type argument goes out as
 * oldPwd and the usrNm argument as newPwd.
 */
package unnamed;

public class SessionSubmitTask extends BaseRequestTask {
    public SessionSubmitTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "MODIFY_PASSWORD";
    }

    public void submitBySession(String type, String usrNm) {

        repMsg
                .put("newPwd", usrNm)
                .put("oldPwd", type)
                .put("sId", getSid())
                .put("usrNm", getUsrNm())
        ;

        execute(repMsg);
    }

}
