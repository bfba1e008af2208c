/*
 * Requests one page of the current customer's push-message list from the payment server.
 * queryMsgList adds the customer number and page index to the inherited request message and
 * executes the task. doInBackground then adds the command, app id and platform, signs the
 * parameters and posts them.
 */
package com.calmeto.mpos.money.notify;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.HttpUtil;

import unnamed.BaseRequestTask;
import unnamed.RequestMessage;
import unnamed.TaskCallback;

public class MessageQueryTask extends BaseRequestTask {

    protected final String YEEWALLET = "YOUR_APP_ID";

    protected final String platform = "ANDROID";

    public MessageQueryTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    protected String getCmd() {
        return "QUERY_JMESSAGE_LIST";
    }

    /**
     * 组装请求参数并加签后发送
     */
    @Override
    protected BaseEntity doInBackground(RequestMessage... params) {
        this.repMsg = params[0];
        // These keys are added after queryMsgList's, and the signing step runs only once every
        // field is in place.
        repMsg.put("cmd", getCmd()).put("appId", YEEWALLET).put("platform", platform);
        getParaWithMac(repMsg);
        return HttpUtil.sendPost("http://pos.payment.example/mpos/app/interface.action", repMsg.getParams());
    }

    /**
     * 查询消息列表
     */
    public void queryMsgList(int pageIndex) {

        // repMsg is the inherited request object and must already exist here; the page index is
        // sent as a string.
        repMsg.put("customerNo", getCustomerId()).put("pageIndex", pageIndex + "");

        execute(repMsg);
    }

}
