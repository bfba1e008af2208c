/*
 * Downloads a receipt image on a background thread and hands the outcome to a TaskCallback as a
 * BaseEntity. startDownload passes the url, folder and file name. downloadTicket fetches the file
 * through FileUtils and decodes it into a Bitmap carried in the entity. The UI-thread callbacks
 * deliver that entity, or an error entity after a cancel.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.money.util.HttpUtil;

public class LotteryImageTask extends AsyncTask<String, Integer, BaseEntity> implements Constants {

    protected TaskCallback taskListener; // 将请求到的BaseEntity 传给消息接鞥呢

    public LotteryImageTask(TaskCallback listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        taskListener = listener;
    }

    public void startDownload(String url, String filePath, String fileName) {
        execute(url, filePath, fileName);
    }

    protected BaseEntity downloadTicket(String... args) {
        String url = args[0];
        String filePath = args[1];
        String fileName = args[2];
        BaseEntity baseEntity = new BaseEntity();
        // A return of 0 counts as success; any other value gives code 999 and a failure message.
        int fileResult = FileUtils.downloadFile(this, url, filePath, fileName);
        if (fileResult == 0) {
            baseEntity.setSuccess(true);
            baseEntity.setMsg("小票下载成功！");
            // Folder and name are joined with no separator, so filePath must end with one;
            // decodeFile returns null for an undecodable file, and the entity then carries null.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath + fileName);
            baseEntity.setTempObject(bitmap);
        } else {
            baseEntity.setCode("999");
            baseEntity.setMsg("小票下载失败！");
        }
        return baseEntity;
    }

    @Override
    protected void onPreExecute() {
        taskListener.onPreExecute();
    }

    @Override
    protected BaseEntity doInBackground(String... varargs) {
        return downloadTicket(varargs);
    }

    @Override
    protected void onPostExecute(BaseEntity result) {
        deliverResult(result);
    }

    protected void deliverResult(BaseEntity result) {
        if (isCancelled()) {
            // A cancelled task hands on an error entity in place of its own result; unlike
            // BaseRequestTask, no cancel flag is set.
            result = HttpUtil.getErrBaseEntity("", ""); // 退出
            taskListener.onPostExecute(result);
        } else {
            // 发送到界面
            taskListener.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        BaseEntity result = HttpUtil.getErrBaseEntity("", ""); // 退出
        taskListener.onPostExecute(result);
    }
}
