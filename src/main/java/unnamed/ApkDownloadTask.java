/*
 * Downloads an update APK on a background thread, shows progress in a bar and a text view, and
 * reports the outcome to a DownloadListener. startDownload passes the Update, bar and view to
 * execute, and downloadApk reads them back by position. downloadApk streams the body into a .tmp
 * file and renames it to the .apk name when the stream ends. Each chunk publishes a Float triple
 * that updateProgress shows on the UI thread. deliverResult calls onSuccess with the final path,
 * or onFailure when a cancel or an exception has made the result null.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.mpos.money.bean.Update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class ApkDownloadTask extends AsyncTask {
    public interface DownloadListener {
        void onSuccess(String filePath);

        void onFailure(String errMsg);
    }

    ProgressBar progressBar;
    TextView statusView;
    DownloadListener listener;
    String apkName;
    private String cancelMessage = "";
    final String logTag = "com.calmeto.mpos.money.task.UpdateApkTask";

    public ApkDownloadTask(DownloadListener listener, String apkName) {
        this.listener = listener;
        this.apkName = apkName;
    }

    /**
     * Argument order must match downloadApk: index 0 is the Update, 1 the ProgressBar, 2 the
     * TextView. As with any AsyncTask, one instance can be executed only once.
     */
    public void startDownload(Update update, ProgressBar progressBar, TextView statusView) {
        ApkDownloadTask.this.execute(update, progressBar, statusView);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadApk(params);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The cast holds because downloadApk always publishes a Float[] array.
        updateProgress((Float[]) values);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    /**
     * Expects percent, megabytes received and total megabytes in that order; 20.7, 1.04 and 5.0
     * set the bar to 20, after truncation, and the text to "1.04/5.0".
     */
    protected void updateProgress(Float... params) {
        float progressPercent = params[0];
        float viewSize = params[1];
        float apkSize = params[2];
        progressBar.setProgress((int) progressPercent);
        statusView.setText(viewSize + "/" + apkSize + "");
    }

    protected String downloadApk(Object... params) {
        String version = "";
        String localPath = "";
        String tempPath = "";
        FileOutputStream outStream = null;
        InputStream inStream = null;

        Update update = (Update) params[0];
        // These fields are written here on the background thread and are read later by
        // updateProgress on the UI thread.
        progressBar = (ProgressBar) params[1];
        statusView = (TextView) params[2];

        try {
            version = update.getAppVersion();
            String fileName = "examplepay_money_" + version + ".apk";
            String tempName = "examplepay_money_" + version + ".tmp";
            // Without mounted external storage both paths become null, so the File constructor
            // below throws and the catch returns null.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String baseDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                String fileDir = baseDir + "/examplepay/Update/";
                File dirFile = new File(fileDir);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }
                localPath = fileDir + fileName;
                tempPath = fileDir + tempName;
            } else {
                localPath = null;
                tempPath = null;
            }
            // An APK already at the final name is deleted first so that the rename at the end can
            // take its place.
            File tempFile = new File(localPath);

            if (tempFile.exists()) {
                tempFile.delete();
            }

            tempFile = new File(tempPath);
            outStream = new FileOutputStream(tempFile);
            URL url = new URL(update.getUploadUrl());
            URLConnection connection = url.openConnection();
            // Identity encoding asks the server not to compress, so the content length can serve
            // as the file size in the progress math.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setConnectTimeout(10000);
            connection.setDefaultUseCaches(true);
            int apkLen = connection.getContentLength();
            Logger2.info(logTag, "apk length : " + apkLen);
            inStream = connection.getInputStream();
            int len;
            float progressPercent;
            int apkLength = 0;
            byte buff[] = new byte[1024];
            DecimalFormat df = new DecimalFormat("0.00");
            // Total size in megabytes, rounded to two decimals by the formatter; 5242880 bytes
            // gives 5.00.
            float apkSize = Float.parseFloat(df.format((float) apkLen / 1024 / 1024));
            do {
                float viewSize = 0;
                // Checked before each read, so a cancel stops the download; the finally block
                // closes both streams.
                if (isCancelled()) {
                    localPath = null;
                    return localPath;
                }
                len = inStream.read(buff);
                apkLength += len;
                viewSize = Float.parseFloat(df.format((float) apkLength / 1024 / 1024));
                // For example, 1048576 of 5242880 bytes gives 20.0.
                progressPercent = (float) apkLength / apkLen * 100;

                publishProgress(new Float[]{progressPercent, viewSize,
                        apkSize});
                // read returns -1 at the end of the stream; the finished temp file is then renamed
                // to the .apk name and the loop ends with localPath as the result.
                if (len <= 0) {
                    if (tempFile.renameTo(new File(localPath))) {
                        break;
                    }
                }
                outStream.write(buff, 0, len);

                // Second check after each write; it closes the streams before returning null.
                if (isCancelled()) {
                    localPath = null;
                    cancelMessage = "";
                    Logger2.info(logTag, "");
                    outStream.close();
                    inStream.close();
                    return localPath;
                }
            } while (true);
        } catch (Exception e) {
            // Any exception in setup, network or file work makes the result null, which
            // deliverResult reports as a failure.
            localPath = null;
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        return localPath;
    }


    protected void deliverResult(String result) {
        if (result == null) {
            listener.onFailure(cancelMessage);
        } else {
            listener.onSuccess(result);
        }
    }
}
