/*
 * Sends SEND_RECEIPT with the user name, session, trade type, reference number, delivery type and
 * phone number.
 */
package unnamed;

/**
 * 上传电子小票的接收方式及手机号，给服务器推送
 */
public class SendReceiptTask extends BaseRequestTask {

    public SendReceiptTask(TaskCallback listener) {
        super(listener);
    }

    @Override
    protected String getCmd() {
        return "SEND_RECEIPT";
    }

    public void sendReceipt(String tradeType, String referNo, String getType, String telPhone) {
        repMsg
                .put("usrNm", getUsrNm())
                .put("sId", getSid())
                .put("telPhone", telPhone)
                .put("getType", getType)
                .put("tradeType", tradeType)
                .put("referNo", referNo)
        ;

        execute(repMsg);
    }

}
