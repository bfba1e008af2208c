/*
 * Uploads a signature for a trade. uploadSignature saves the bitmap as sign.jpg, builds parameters
 * from the login info and the order, adds a mac, and posts them with the file as a multipart
 * request. The listener first gets onPreExecute, then one onPostExecute carrying either the
 * server's result or, after a cancel, an error entity. Both kinds of result carry bizType.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.money.util.HttpUtil;
import com.calmeto.mpos.support.OrderModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.content.FileBody;

public class SignatureUploadTask extends AsyncTask implements Constants {
    private TaskCallback listener;
    private int bizType;

    public SignatureUploadTask(TaskCallback listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return uploadSignature(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((BaseEntity) result);
    }

    // perform the sign file upload
    protected BaseEntity uploadSignature(Object[] params) {
        Bitmap bitmap = (Bitmap) params[0];
        String signFileName = FileUtils.saveBitmap(bitmap, "/examplepay/mpos/money/", "sign.jpg");
        if (bitmap != null) {
            // Recycled only after saveBitmap has written the bitmap, since a recycled bitmap can
            // no longer be drawn or compressed.
            bitmap.recycle();
        }
        String signData = (String) params[1];
        String tradeType = (String) params[2];
        OrderModel orderModel = (OrderModel) params[3];
        String tradeAddress = (String) params[4];

        String sid = LoginInfo.getInstance().getSid();
        String usrNm = LoginInfo.getInstance().getUsrNm();

        RequestMessage requestMessage = new RequestMessage();
        requestMessage
                .put("appId", mposAppId)
                .put("batchNo", orderModel.getBatchNo())
                .put("cmd", "UPLOAD_SIGNATURE")
                .put("picSignName", "signature.jpg")
                .put("referNo", orderModel.getReferNo())
                .put("serialNo", orderModel.getFlowNo())
                .put("sId", sid)
                .put("signValue", signData)
                .put("terminalNo", orderModel.getTrmnlNo())
                .put("tradeAddress", tradeAddress)
                .put("tradeType", tradeType)
                .put("usrNm", usrNm)
        ;
        String mallOrderNo = orderModel.getOrderNo();
        if (mallOrderNo == null || mallOrderNo.length() < 1) {
            mallOrderNo = "";
        }
        requestMessage.put("mallOrderNo", mallOrderNo);
        // Signing comes after every field is in place, so mallOrderNo is part of the signed
        // string.
        signRequest(requestMessage);

        Map<String, FileBody> files = new HashMap<>();
        files.put("fileName", new FileBody(new File(signFileName)));
        return HttpUtil.sendPost("http://api.payments.example/mpos/app/interface.action", requestMessage.getParams(), files);
    }

    // start the upload
    public void startUpload(Bitmap signData, String biz, String mac, OrderModel orderModel, String tradeAddress) {
        // The second argument is read back as signValue and the third as tradeType, because
        // uploadSignature reads the arguments by position.
        SignatureUploadTask.this.execute(signData, biz, mac, orderModel, tradeAddress);
    }

    //notify the registered listener when upload progress finish
    protected void notifyResult(BaseEntity baseEntity) {
        if (isCancelled()) {
            BaseEntity result = HttpUtil.getErrBaseEntity("", "");
            result.setBizType(bizType);
            listener.onPostExecute(result);
        } else {
            baseEntity.setBizType(bizType);
            listener.onPostExecute(baseEntity);
        }
    }

    @Override
    protected void onPreExecute() {

        listener.onPreExecute();

    }

    /**
     * AsyncTask calls this instead of onPostExecute after a cancel, so the listener still gets
     * exactly one result: an error entity with bizType.
     */
    @Override
    protected void onCancelled() {
        BaseEntity result = HttpUtil.getErrBaseEntity("", "");
        result.setBizType(bizType);
        listener.onPostExecute(result);
    }

    private final String mposAppId = "YOUR_MPOS_APP_ID";

    // adds the lower-case mac over the "key=value&..." form of the parameters
    private RequestMessage signRequest(RequestMessage req) {
        RequestMessage request = req;
        String filters;
        try {
            String reqStr = request.toString();
            Logger2.info("com.calmeto.mpos.money.task.SendDealTask", "" + request.keys());

            // The sorted map prints as "{appId=a, cmd=b}". Commas become & and spaces are removed,
            // giving "{appId=a&cmd=b}", and the substring then strips the braces to
            // "appId=a&cmd=b".
            filters = reqStr.replace(",", "&").replace(" ", "");
            filters = filters.substring(1, filters.length() - 1);
        } catch (Exception e) {
            // If building the string fails, null is returned and no mac is added.
            request = null;
            return request;
        }

        String hmac = HmacUtil.hmacDigest(filters, "", "");
        // The mac is added after the string is built, so it is not part of the digest input but is
        // posted with the other parameters.
        request.put("mac", hmac.toLowerCase());

        return request;
    }


}
