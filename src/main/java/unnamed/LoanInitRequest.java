/*
 * Executes command T0019 carrying only the session's user name and session id.
 */
package unnamed;

public class LoanInitRequest extends BaseRequestTask {

	public LoanInitRequest(TaskCallback callback) {
		super(callback);
	}

	@Override
	protected String getCmd() {
		return "T0019";
	}
	
	public void send() {
		
		repMsg.put("usrNm", getUsrNm()).put("sId", getSid());
		execute(repMsg);
	}
}
