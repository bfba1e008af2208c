/*
 * Startup screen that shows the app version, makes sure the local database has been initialized
 * once, then checks the network and asks the server for a newer version before moving on to login.
 * The value "2" stored under database_status marks the database as ready; otherwise the reset runs
 * on a worker thread and its outcome is handled on the UI thread. The server's update flag chooses
 * between going straight to login, an optional update, or a forced update. The forceUpdate field
 * set at that point is read later by the download callbacks to decide between login and finishing.
 * Back is ignored until the database is ready.
 */
package com.calmeto.mpos.money.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.Update;
import com.calmeto.mpos.money.util.PkgManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ApkDownloadTask;
import unnamed.AppVersionTask;
import unnamed.LocalDatabaseInitializer;
import unnamed.Logger2;
import unnamed.ThreeButtonDialog;
import unnamed.ToastUtil;

public class SplashActivity extends BaseActivity {

    private TextView versionText;
    private String versionName;
    private boolean dbInitialized;
    /**
     * Preference key whose value "2" records a finished database initialization.
     */
    private final String dbStatusKey = "database_status";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        versionText = (TextView) this.findViewById(R.id.txt_splash_version);

        versionName = PkgManager.getVersion(this);//获取版本号
        versionText.setText(versionName);
        initDatabase();
    }

    private void checkNetworkThenUpdate() {
        // Without a connection no version check is sent; the dialog's confirm only opens network
        // setup through setNet.
        if(checkNetworkConnection()){
            requestUpdateCheck();
        }else{
            this.showDialog("网络连接失败,请配置网络",true, new ThreeButtonDialog.ButtonListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    setNet();
                }

                @Override
                public void onCancel(Dialog dialog) {

                }
            });
        }
    }

    private void requestUpdateCheck(){
        new AppVersionTask(SplashActivity.this).submitVersionCheck(versionName,
                PkgManager.getOSVersion());
    }

    @Override
    public void onPreExecute() {
    }

    /**
     * A failed version check shows its message in a dialog whose confirm finishes the screen. On
     * success, flag "0" goes to login, "1" is a forced update, and any other value is optional;
     * for example, flag "2" sets forceUpdate to false and offers update or ignore.
     */
    @Override
    public void onPostExecute(BaseEntity monoEntity) {
        String msg = monoEntity.getMsg();
        if(!monoEntity.isSuccess()){
            showDialog(msg,false, new ThreeButtonDialog.ButtonListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    finish();
                }

                @Override
                public void onCancel(Dialog dialog) {
                }
            });
        }else{
            final Update update = fromJson(monoEntity.getData(),Update.class);
            if("0".equals(update.getUpdateFlag())){//无更新
                gotoLogin();
            }else{//有更新
                final String fileMd5 = update.getFileMD5();
                // Stored in a field, not only passed on, because the download callbacks read it
                // later.
                forceUpdate = "1".equals(update.getUpdateFlag());
                showUpdateDialog(forceUpdate,"新版本：" + update.getAppVersion() + "\n\n"
                        + update.getUpdateInfo(), new ThreeButtonDialog.ButtonListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        downloadUpdate(update,forceUpdate,fileMd5);
                    }

                    @Override
                    public void onCancel(Dialog dialog) {
                        gotoLogin();
                    }
                });
            }
        }
    }

    private void showUpdateDialog(boolean forceUpdate,String hint, ThreeButtonDialog.ButtonListener listener){
        // A single dialog instance is reused; forced mode shows only one "update" button, so the
        // user cannot skip to login, while optional mode adds "ignore", which leads to gotoLogin.
        if (mDialog == null) {
            mDialog = new ThreeButtonDialog(this);
        }
        mDialog.setTitleText("版本更新");
        mDialog.setHint(hint);
        mDialog.setListener(listener);
        if (forceUpdate) {//强制更新
            mDialog.setButtonMode(1);
            mDialog.setNeutralText("更新");
        } else {
            mDialog.setButtonMode(2);
            mDialog.setPositiveText("更新");
            mDialog.setNegativeText("忽略");
        }
        mDialog.showDialog(false);
    }

    private void downloadUpdate(Update update, final boolean forceUpdate,String fileMd5) {
        // The task checks the download against the MD5 from the server; the dialog's progress bar
        // and text are handed to it for updates.
        final ApkDownloadTask task = new ApkDownloadTask(downloadCallback,fileMd5);
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle("正在下载新版本");
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.progress_update, null);
        ProgressBar downloadProgress = (ProgressBar) contentView
                .findViewById(R.id.update_progress);
        TextView downloadText = (TextView) contentView
                .findViewById(R.id.update_progress_text);
        builder.setView(contentView);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                task.cancel(true);
                dialog.dismiss();
                if (forceUpdate){
                    finishWithAnim();
                }else{
                    gotoLogin();
                }
            }
        });
        updateDialog = builder.create();
        // The dialog cannot be dismissed by touch or back, so its cancel button is the only way
        // out; cancel stops the task and then finishes on a forced update or goes to login
        // otherwise.
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        updateDialog.show();
        task.startDownload(update, downloadProgress, downloadText);
    }

    /**
     * The callbacks read the forceUpdate field at the moment they run, not at task creation.
     */
    private ApkDownloadTask.DownloadListener downloadCallback = new ApkDownloadTask.DownloadListener() {
        @Override
        public void onSuccess(String fileName) {
            dismissUpdateDialog();
            Logger2.info(tag,"下载成功");
            // 安装Apk
            try {
                File file = new File(fileName);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(
                        Uri.parse("file://" + file.toString()),
                        "application/vnd.android.package-archive");
                SplashActivity.this.startActivity(intent);
                // If starting the installer throws, the error is logged and the app continues as
                // after a failed download.
                SplashActivity.this.finishWithAnim();
            } catch (Exception e) {
                Logger2.info(tag,"未找到合适软件安装");
                Logger2.info(tag,e.toString());
                ToastUtil.showToast("未找到合适软件安装");
                if (!forceUpdate) {
                    SplashActivity.this.gotoLogin();
                } else {
                    SplashActivity.this.finishWithAnim();
                }
            }
        }

        @Override
        public void onFailure(String ioe) {
            dismissUpdateDialog();
            Logger2.info(tag,"下载失败");
            // The error text is shown either way; only an optional update continues to login,
            // while a forced one closes the screen.
            if(!forceUpdate){
                ToastUtil.showToast(ioe);
                SplashActivity.this.gotoLogin();
            }
            else{
                ToastUtil.showToast(ioe);
                SplashActivity.this.finishWithAnim();
            }
        }
    };

    boolean forceUpdate;//强制更新
    Dialog updateDialog;//更新对话框


    private void gotoLogin() {
        // prepareLaunch runs before LoginActivity starts, and finish keeps back from returning to
        // the splash screen.
        PkgManager.prepareLaunch(this);
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void dismissUpdateDialog() {
        // Dismissal is skipped once the activity is finishing.
        if (updateDialog != null && !isFinishing()) {
            updateDialog.dismiss();
        }
    }

    private void initDatabase() {
        // Any stored value other than "2", including none, triggers a full database reset on the
        // worker thread.
        if (!"2".equals(getStringShare(dbStatusKey))) {
            BaseApplication.post2WorkRunnable(new Runnable() {
                @Override
                public void run() {
                    Logger2.info(tag,"start init "
                            + new SimpleDateFormat("hh:mm:ssS").format(new Date()));
                    // dbInitialized is written on the worker thread and read on the UI thread only
                    // after the posted runnable runs.
                    dbInitialized = LocalDatabaseInitializer.resetDatabase();
                    Logger2.info(tag,"end init "
                            + new SimpleDateFormat("hh:mm:ssS").format(new Date()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dbInitialized) {
                                // "2" is stored only on success, so a failed reset runs again on
                                // the next launch.
                                putStringShare(dbStatusKey, "2");
                                Logger2.info(tag, "数据库初始化成功");
                                checkNetworkThenUpdate();
                            } else {
                                showDialog("数据初始化失败", false, new ThreeButtonDialog.ButtonListener() {
                                    @Override
                                    public void onConfirm(Dialog dialog) {
                                        finish();
                                    }

                                    @Override
                                    public void onCancel(Dialog dialog) {

                                    }
                                });
                                Logger2.info(tag, "数据库初始化失败");
                            }
                        }
                    });
                }
            });
        } else {
            dbInitialized = true;
            Logger2.info(tag, "数据库已初始化");
            checkNetworkThenUpdate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed while initialization is pending or has failed; after a failure,
            // only the dialog's confirm closes the screen.
            if (!dbInitialized) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
