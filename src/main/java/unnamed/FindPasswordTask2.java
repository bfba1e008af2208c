package unnamed;

public class FindPasswordTask2 extends BaseRequestTask {

    public FindPasswordTask2(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "FIND_PASSWORD_CODE";
    }

    public void submitPasswordReset(String cardNo) {
        repMsg.put("businessType", "FINDPASS").put("phone", cardNo);
        execute(repMsg);
    }

}
