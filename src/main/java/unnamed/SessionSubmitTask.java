package unnamed;

public class SessionSubmitTask extends BaseRequestTask {
    public SessionSubmitTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "";
    }

    public void submitBySession(String type, String usrNm) {

        repMsg
                .put("", usrNm)
                .put("", type)
                .put("", getSid())
                .put("", getUsrNm())
        ;

        execute(repMsg);
    }

}
