/*
 * Base for the app's server requests: a subclass fills the shared repMsg and calls
 * execute(repMsg), then doInBackground adds the command name and appId, appends a mac over every
 * parameter and posts them to the interface URL. The reply comes back on the UI thread through
 * onPostExecute or onCancelled, which forward a BaseEntity to the TaskCallback. Since an AsyncTask
 * runs only once, each task object sends one request.
 */
package unnamed;

import android.os.AsyncTask;

import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.money.util.HttpUtil;
import com.calmeto.mpos.money.util.TripleDes;

public abstract class BaseRequestTask extends AsyncTask<RequestMessage, Integer, BaseEntity> implements Constants {

    protected TaskCallback mTaskListener;

    /**
     * Copied onto each delivered result; it stays 0 when the one-argument constructor is used.
     */
    protected int bizType;

    public BaseRequestTask(TaskCallback listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        mTaskListener = listener;
    }

    public BaseRequestTask(int bizType, TaskCallback callback) {
        if (callback == null) {
            throw new NullPointerException();
        }
        mTaskListener = callback;
        this.bizType = bizType;
    }

    protected abstract String getCmd();

    protected String encrypt(String str) {
        return TripleDes.getInstance().encryptEBC(str);
    }

    @Override
    protected void onPostExecute(BaseEntity result) {
        // A null result makes getCode throw; the catch only logs, so in that case the listener
        // gets no call.
        try {
            if (isCancelled()) {
                BaseEntity entity = HttpUtil.getErrBaseEntity("", "");
                entity.setCancel(true);
                entity.setBizType(bizType);
                mTaskListener.onPostExecute(entity);
            } else {
                // Results with this code are marked unsuccessful, their message is replaced, and
                // bizType is not set on them.
                if ("".equals(result.getCode())) {
                    result.setMsg("");
                    result.setSuccess(false);
                    mTaskListener.onPostExecute(result);
                } else {
                    result.setBizType(bizType);
                    mTaskListener.onPostExecute(result);
                }
            }
        } catch (Exception e) {
            Logger2.info(tag, e.toString());
        }
    }

    public boolean cancel() {
        return true;
    }

    @Override
    protected void onPreExecute() {
        Logger2.info(tag, "");
        mTaskListener.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the listener still gets
        // a result, flagged as cancelled and tagged with bizType.
        BaseEntity entity = HttpUtil.getErrBaseEntity("", "");
        entity.setBizType(bizType);
        entity.setCancel(true);
        mTaskListener.onPostExecute(entity);
    }

    @Override
    protected BaseEntity doInBackground(RequestMessage... msg) {
        Logger2.info(tag, "##### 网络请求 doInBackground");
        // Subclasses pass repMsg itself to execute, so this keeps the same object; cmd and appId
        // must be added before getParaWithMac so the mac covers them.
        repMsg = msg[0];
        repMsg.put("cmd", getCmd()).put("appId", APPID);
        getParaWithMac(repMsg);
        return HttpUtil.sendPost("http://pos.example/mpos/app/interface.action", repMsg.getParams());
    }

    protected RequestMessage getParaWithMac(RequestMessage message) {
        StringBuilder sb = new StringBuilder();
        try {
            // Joins the parameters as key=value pairs in the order keys() yields them; usrNm=a and
            // sId=b give usrNm=a&sId=b once the trailing & is cut.
            for (String key : message.keys()) {
                sb.append(key).append("=").append(message.get(key)).append("&");
            }
        } catch (Exception e) {
            return null;
        }
        // The mac entry is added after the string is built, so it is not part of its own digest.
        // Every caller here adds cmd and appId first, so the string is never empty when the last
        // character is cut.
        message.put("mac", HmacUtil.hmacDigest(sb.subSequence(0, sb.length() - 1).toString(), "", "")
                .toLowerCase());
        // only the parameter names are logged, the values may hold session data
        Logger2.info(tag, "" + message.keys());
        return message;
    }

    protected String getSid() {
        return LoginInfo.getInstance().getSid();
    }

    protected String getUsrNm() {
        return LoginInfo.getInstance().getUsrNm();
    }

    protected String getCustomerId() {
        return LoginInfo.getInstance().getLoginBean().getMerchId();
    }

    /**
     * The subclass's request method fills this first and doInBackground adds to it. Each task has
     * its own instance.
     */
    protected RequestMessage repMsg = new RequestMessage();
    protected final String APPID = "MPOS";// 平台提供商
    protected final String DEVICETYPE = "PHONE";// 设备类型，目前恒定为PHONE
    protected final String OSTYPE = "ANDROID";// 操作系统类别，目前恒定为ANDROID
    protected final String appId = "appId";
    protected final String cmd = "cmd";
    protected final String mac = "mac";
    protected final String sid = "sId";
    protected final String tag = "com.calmeto.mpos.money.task.BaskTask";
    protected final String usrNm = "usrNm";
    protected final String CUSTOMERID = "customerId";
    protected final String YEEWALLET = "YEEWALLET";
    protected final String CUSTOMERNO = "customerNo";
}
