package unnamed;

public class FindPasswordTask2 extends BaseRequestTask {

    public FindPasswordTask2(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "";
    }

    public void submitPasswordReset(String cardNo) {
        repMsg.put("businessType", "FINDPASS").put("", cardNo);
        execute(repMsg);
    }

}
