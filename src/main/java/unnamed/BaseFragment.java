/*
 * Base for the app's fragments: it keeps the host activity from onAttach, debounces startActivity
 * with a 500 ms lock and applies a slide-in transition, and provides reusable loading and message
 * dialogs. It implements TaskCallback with empty onPreExecute and onPostExecute, so a subclass can
 * hand itself to a task and override only what it needs. Cancelling the loading dialog is routed
 * to the overridable onCancelLoading. The dialog, keyboard and device-intent helpers use activity,
 * which is set in onAttach, so they must run while the fragment is attached.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.calmeto.mpos.money.activity.DeviceConnectActivity;
import com.calmeto.mpos.money.activity.SwipCardActivity;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.support.MposManager;

/**
 * 系统基础Fragment类，
 * 处理重复动作等通用操作及回调监听器等
 *
 */
public class BaseFragment extends Fragment implements Constants, TaskCallback {

    protected Activity activity;

    /**
     * Set by checkDebounce and cleared 500 ms later on the UI thread. While it is set,
     * startActivity calls are dropped.
     */
    private boolean clickLocked = false;

    protected LoadingDialog progressDialog;

    protected ThreeButtonDialog messageDialog;

    @Override
    public void startActivity(Intent intent) {
        if (!checkDebounce()) {
            super.startActivity(intent);
            // Must follow super.startActivity so the override applies to the transition just
            // started.
            restoreTransition();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
    }
    private void restoreTransition() {
        activity.overridePendingTransition(
                ResourceIds.AnimIds.base_slide_right_in,
                ResourceIds.AnimIds.base_slide_remain);
    }

    /**
     * Called to do initial creation of a task. This method is called on the main
     * thread prior to scheduling the task's execution to perform background computation
     * on a worker thread.
     * 实现子类可根据需要重载此方法
     */
    @Override
    public void onPreExecute() {
    }

    /**
     * Runs on the UI thread after a task has completed its background processing.
     * The result of the background processing is passed to this step as a parameter.
     *
     * @param result 任务执行结果对象
     * 实现子类可根据需要重载此方法
     *
     * @see #onPreExecute()
     */
    @Override
    public void onPostExecute(BaseEntity result) {
    }

    /**
     * 显示指定内容和默认加载动画的可取消对话框。
     *
     * @param loadingHint 动画下方提示文字
     */
    protected void showLoading(String loadingHint) {
        showLoading(loadingHint, true, null);
    }

    /**
     * 显示指定内容和加载动画的对话框，并指定是否可以取消此对话框。
     *
     * @param loadingHint 动画下方提示文字
     * @param cancelable true 对话框可取消，false 对话框不能取消
     */
    protected void showLoading(String loadingHint, boolean cancelable) {
        showLoading(loadingHint, cancelable, null);
    }

    /**
     * 显示指定内容和加载动画的对话框，并指定是否可以取消此对话框。
     *
     * @param loadingHint 动画下方提示文字
     * @param cancelable true 对话框可取消，false 对话框不能取消
     * @param changeSize 对话框窗口布局参数，可为null
     */
    protected void showLoading(String loadingHint, boolean cancelable, WindowManager.LayoutParams changeSize) {
        // One dialog is created lazily and reused for every later call.
        if (null == progressDialog) {
            progressDialog = new LoadingDialog(activity);
        }

        // Re-set on each call. When the user cancels the dialog, onCancelLoading runs so
        // subclasses can stop their task.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelLoading();

            }

        });

        progressDialog.showLoading(loadingHint, cancelable, changeSize);
    }

    /**
     * 用于Loading取消时自定义处理，实现类可根据需要重载此方法
     *
     */
    protected void onCancelLoading() {
    }

    /**
     * 隐藏正在显示的加载动画
     */
    public void dismissLoading() {
        if (null != progressDialog) {
            progressDialog.dismissLoading();
        }
    }

    public void showWarning(String message) {
        // Uses button mode 1 with buttons enabled and no listener, under a fixed tip title.
        showMessageDialog("温馨提示", message, 1, true, null);
    }

    /**
     * 显示指定内容的消息对话框
     *
     * @param title 对话框标题
     * @param hint 消息提示文本
     * @param buttonMode 按钮模式
     * @param isVaild 是否按钮可用
     * @param listener 用户操作监听器
     */
    protected void showMessageDialog(String title, String hint, int buttonMode,
            boolean isVaild, ThreeButtonDialog.ButtonListener listener) {
        // A single dialog is reused, and each call overwrites its title, listener, hint and button
        // mode, so a new message replaces the fields of any message still showing.
        if (null == messageDialog) {
            messageDialog = new ThreeButtonDialog(activity);
        }

        messageDialog.setTitleText(title);
        messageDialog.setListener(listener);
        messageDialog.setHint(hint);
        messageDialog.setButtonMode(buttonMode);
        messageDialog.showDialog(isVaild);
    }

    protected <T> T fromJson(String data, Class<T> clazz) {
        JsonParser parser = new JsonParser();
        T info = parser.fromJson(data, clazz);

        return info;
    }

    protected void setButtonEnabled(boolean enabled, Button action) {
        // 255 is fully opaque and 100 is about 39 percent, which dims a disabled button.
        // Clickability is changed too, because alpha alone would not stop taps.
        action.getBackground().setAlpha(enabled ? 255 : 100);
        action.setClickable(enabled);
    }

    protected void hideKeyboard(){

        View focusView = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focusView == null) {
            return;
        }
        focusView.clearFocus();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);

    }

    protected boolean hasAliveDevice(){
        return MposManager.hasAliveDevice();
    }

    /**
     * Goes to card swiping when a device is already alive, otherwise to the device connect screen.
     */
    protected Intent buildDeviceIntent(){
        Intent subIntent=null;
        if(hasAliveDevice()){
            subIntent = new Intent(activity, SwipCardActivity.class);
        }else{
            subIntent=new Intent(activity, DeviceConnectActivity.class);
        }
        return subIntent;
    }

    private boolean checkDebounce() {
        boolean isLocked = true;

        if (!this.clickLocked) {
            this.clickLocked = true;
            isLocked = false;

            // Posting on the decor view runs the unlock on the UI thread after 500 ms. Only the
            // call that took the lock schedules it.
            activity.getWindow().getDecorView().postDelayed(new Runnable() {

                @Override
                public void run() {
                    clickLocked = false;
                }

            }, 500L);
        }

        return isLocked;
    }

    protected void saveOperateModel(OperateModel model){
        // Stored in the application-wide object store under a fixed key rather than in an Intent
        // extra, so readers must use the same key.
        BaseApplication.getInstance().putObject("operate_model_intent_extra", model);
    }
}
