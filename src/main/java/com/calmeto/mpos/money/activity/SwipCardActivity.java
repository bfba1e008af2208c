/*
 * Drives one card operation on the mPOS device and shows its progress. onCreate reads the shared
 * OperateModel, sets the title by operation type, registers a device-connection listener, and then
 * hands the model to OperateHelper together with a listener built for that type. Most operation
 * callbacks are routed into updateSwipState or handleSupplyment. Those methods switch the swipe
 * and insert hints and the loading overlay on the UI thread. On success, results are written back
 * into the shared model and published with setOpModel before a result or signature page opens;
 * failure or loss of connection shows a dialog that closes the screen on confirm.
 */
package com.calmeto.mpos.money.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.AssetMngUtil;
import com.calmeto.mpos.money.util.LocationUtil;
import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.MposManager;
import com.calmeto.mpos.support.ResultMesg;
import com.calmeto.mpos.support.model.BalanceModel;
import com.calmeto.mpos.support.model.Supplyment;
import com.calmeto.mpos.support.service.BaseListener;
import com.calmeto.mpos.support.service.CancelListener;
import com.calmeto.mpos.support.service.CheckBalanceListener;
import com.calmeto.mpos.support.service.ConsumeListener;
import com.calmeto.mpos.support.service.DealConfirmListener;
import com.calmeto.mpos.support.service.ReadCardListener;

import unnamed.ActivityStack;
import unnamed.CardPaymentTask;
import unnamed.Logger2;
import unnamed.OperateHelper;
import unnamed.PinInputDialog;
import unnamed.TaskCallback;
import unnamed.ThreeButtonDialog;

/**
 * 刷卡界面
 *
 */
public class SwipCardActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    /**
     * This model is shared with other screens through getOpModel/setOpModel. Listeners write
     * order, balance or card data into it before it is handed on with setOpModel.
     */
    private OperateModel operateModel;
    private LinearLayout insertLayout;
    private LinearLayout swipLayout;
    private TextView statusHintView;
    private TextView swipPayIcon;
    /**
     * Hint text shown in statusHintView and also passed to PinInputDialog. It stays null for
     * operation types that have no branch in showOperateAmount.
     */
    private String amountText;
    /**
     * Kept in a field so onDestroy removes the same instance that was added to MposManager.
     */
    private MposDeviceEventListener deviceListener;

    /**
     * Non-null only after a supplement has asked for PIN entry. Back press and connection errors
     * check it before using it.
     */
    PinInputDialog pinInputDialog;
    /**
     * Window position for the loading overlay during the swipe and PIN steps, computed once in
     * initViews.
     */
    WindowManager.LayoutParams layoutParams;

    public final String completeTip = "请完成交易";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipcard);
        // Sticky immersive hiding of the navigation bar needs API 19, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        operateModel = getOpModel();
        // Without a model there is nothing to run, so the screen closes and no device listener is
        // registered.
        if (operateModel == null) {
            finishWithAnim();
            showToast("交易数据传输失败");
        } else {
            int type = operateModel.getOperateType();
            initTitleForType(type);
            // Views must exist before startOperation, which writes to statusHintView at once. The
            // listener is registered before the operation starts so that a connection failure
            // during it is reported.
            initViews();
            registerDeviceListener();
            startOperation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the connection listener so its callbacks stop reaching this destroyed
        // screen.
        MposManager.removeDeviceListener(deviceListener);
    }

    /**
     * Types with no case here, such as 2, leave initTitleView uncalled.
     */
    private void initTitleForType(int type) {
        switch (type) {
            case 0:
                initTitleView(R.string.title_swipcard_consume, false, false);
                break;
            case 1:
                initTitleView(R.string.title_swipcard_cancel, false, false);
                break;
            case 3:
                initTitleView(R.string.title_swipcard_balance, false, false);
                break;
            case 4:
                initTitleView(R.string.title_swipcard_confirm, false, false);
                break;
            case 5:
                initTitleView(R.string.title_swipcard_credit, false, false);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Offset of 204 dp minus half the screen height in pixels. For example, density 3 and a
        // height of 1920 px give 612 − 960 = −348.
        int disY = (int) ((204 * dm.density) - dm.heightPixels / 2);
        Logger2.info(tag, " disY " + disY);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.x = 0;
        layoutParams.y = disY;

        // 状态提示
        statusHintView = (TextView) findViewById(R.id.txt_pay_status_hint);
        // 刷卡图标
        swipPayIcon = (TextView) findViewById(R.id.txt_swip_pay_icon);
        // The icon is drawn from an icon font, so this TextView needs that typeface applied.
        AssetMngUtil.setIconFontFor(this, swipPayIcon);
        // 插卡提示
        insertLayout = (LinearLayout) findViewById(R.id.ll_swipcard_insert);
        swipLayout = (LinearLayout) findViewById(R.id.ll_swipcard_swip);
    }

    /**
     * 注册设备监听
     */
    private void registerDeviceListener() {
        try {
            // The listener is assigned to the field inside the call so onDestroy can later remove
            // the same object.
            MposManager.addDeviceListener(deviceListener = new MposDeviceEventListener() {

                @Override
                public void fail(String errMsg) {
                    Logger2.info(tag, " 连接失败");
                    // A device-level connection error aborts the whole operation and shows the
                    // device's own message.
                    showErrorAndExit(errMsg);
                }

                @Override
                public void closed() {
                    Logger2.info(tag, " 连接失败");
                    // A closed connection carries no message, so the default retry text is shown.
                    showErrorAndExit(null);
                }

                @Override
                public void success(MposDevice device) {
                }
            });
        } catch (Exception e) {
            // 连接异常
            Logger2.info(tag, " 连接异常");
            // An exception during registration is handled like a failed connection.
            showErrorAndExit(null);
        }
    }

    private void showErrorAndExit(final String msg) {
        // The work is posted to the UI thread because it touches loading views and dialogs and is
        // called from device listener callbacks.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                closeLoading();
                closeDialog();
                // Any open PIN dialog is dismissed so that only the error dialog remains.
                if (pinInputDialog != null && pinInputDialog.isShowing()) {
                    pinInputDialog.dismiss();
                }
                String exitMsg = msg;
                if (msg == null) {
                    exitMsg = "连接失败，请重试";
                }

                // The screen closes only when the dialog is confirmed; cancel leaves it open.
                showDialog(exitMsg, false, new ThreeButtonDialog.ButtonListener() {

                    @Override
                    public void onCancel(Dialog dialog) {
                    }

                    @Override
                    public void onConfirm(Dialog dialog) {
                        // 关闭当前界面
                        finishWithAnim();
                    }
                });
            }
        });

    }

    /**
     * 开启刷卡/开始操作
     */
    private void startOperation() {
        showOperateAmount(operateModel);
    }

    /**
     * 根据类型显示不同的金额信息
     *
     * @param model
     */
    private void showOperateAmount(OperateModel model) {
        // Builds the hint text for each type and then starts the operation. Amounts are parsed
        // with Long.parseLong, so a non-numeric amount throws before anything runs.
        int type = model.getOperateType();
        if (type == 0) {
            amountText = String.format("交易金额：%s元", toYuan(Long.parseLong(model.getConsumeModel().getAmount())));
        } else if (1 == type) {
            long amount = Long.parseLong(model.getCancelOuterModel().getAmount());
            // Cancel requests also carry the current location, which is filled in just before
            // execution.
            model.getCancelOuterModel().setAddress(LocationUtil.getLaction());
            amountText = String.format("交易金额：%s元", toYuan(amount));
        } else if (3 == type) {
            amountText = "正在查询余额";
        } else if (4 == type) {
            amountText = "正在进行交易确认";
            // Any open DealQueryDetailActivity is closed while the confirmation runs.
            ActivityStack.getInstance().finishActivity(DealQueryDetailActivity.class);
        } else if (5 == type) {
            amountText = String.format("交易金额：%s元", toYuan(model.getReadCardModel().getAmountFenTotal()));
        }
        statusHintView.setText(amountText);
        // 状态跳转
        BaseListener listener = createOperateListener(model.getOperateType());
        // Starts the device operation. From here on, all progress arrives through the listener
        // callbacks.
        OperateHelper.execute(model, listener);
    }

    /**
     * 回调监听，并更新界面
     *
     * @param msg 回调刷新消息
     * @param err 状态标志：1 成功；0 失败；2 进行中
     */
    private void updateSwipState(final int operateType, final int err, final String msg, final int step) {
        // step matters only when err is 2: step 1 shows the swipe hint, step 2 the insert hint,
        // and any other value keeps the current layouts and only refreshes the loading message.
        // For example, update(msg) passes err 2 and step 0, so only showLoading(msg, false,
        // layoutParams) runs. Any other err value does nothing.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (err == 1) {
                    // 操作成功
                    closeLoading();
                    // The loading overlay is closed before the result page opens for the finished
                    // operation type.
                    openResultPage(operateType);
                } else if (err == 0) {
                    // 操作失败
                    closeLoading();
                    // Failure dialog; confirming it closes this screen.
                    showDialog(msg, false, new ThreeButtonDialog.ButtonListener() {

                        @Override
                        public void onCancel(Dialog dialog) {
                        }

                        @Override
                        public void onConfirm(Dialog dialog) {
                            // 关闭当前界面
                            finishWithAnim();
                        }
                    });
                }
                /**
                 * 交易更新中/ 请刷卡、插入IC卡/ 请输入密码
                 */
                else if (err == 2) {
                    boolean isSwip = false;
                    if (step == 1) {
                        // 刷卡
                        closeLoading();
                        // Drops the reference to the closed overlay before showLoading runs below.
                        mLoading = null;
                        swipLayout.setVisibility(View.VISIBLE);
                        insertLayout.setVisibility(View.GONE);
                        isSwip = true;
                    } else if (step == 2) {
                        // 输入密码
                        closeLoading();
                        mLoading = null;
                        swipLayout.setVisibility(View.GONE);
                        insertLayout.setVisibility(View.VISIBLE);
                        isSwip = false;
                    }
                    // 显示消息提示框
                    showLoading(msg, isSwip, layoutParams);
                }
            }
        });
    }

    /**
     * 跳转到结果界面
     *
     * @param operateType
     */
    private void openResultPage(int operateType) {
        // 引用到交易详情，finish
        ActivityStack.getInstance().finishActivity(DealQueryDetailActivity.class);

        Intent intent = null;
        // Type 4 never reaches this switch, because its listener reports every outcome with err 0.
        switch (operateType) {
            case 0:
                intent = new Intent(this, SignatureActivity.class);
                break;
            case 1:
                intent = new Intent(this, SignatureActivity.class);
                break;
            case 3:
                intent = new Intent(this, BalanceActivity.class);
                break;
            case 5:
                intent = new Intent(this, CreditPayResultActivity.class);
                break;
            default:
                break;
        }
        // The updated model is published before the next screen starts. This screen then finishes,
        // so it is not left on the back stack.
        setOpModel(operateModel);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onLoadingCancel() {
        super.onLoadingCancel();
        // Cancelling the loading overlay also cancels the swipe on the device.
        MposManager.cancelSwip();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes this screen. It only cancels an open PIN
        // dialog.
        if (pinInputDialog != null && pinInputDialog.isShowing()) {
            pinInputDialog.cancel();
        }
    }

    /**
     * 根据业务创建相应的监听
     *
     * @param operateType 业务类型
     * @return 回调
     */
    private BaseListener createOperateListener(final int operateType) {
        // Callbacks map to updateSwipState codes the same way for most types: update gives err 2
        // with step 0, notifyReadCard err 2 with step 1, notifyPinInput err 2 with step 2, success
        // err 1 and fail err 0. supply is passed on to handleSupplyment.
        BaseListener listener = null;
        switch (operateType) {
            // 消费
            case 0:
                listener = new ConsumeListener() {

                    @Override
                    public void update(String msg) {
                        updateSwipState(operateType, 2, msg, 0);
                    }

                    @Override
                    public void success(ResultMesg result) {
                        // The device's order is stored in the model before openResultPage
                        // publishes it.
                        operateModel.setOrderModel(result.getOrderModel());
                        updateSwipState(operateType, 1, result.getResultMesg(), 0);
                    }

                    @Override
                    public void supply(Supplyment supple) {
                        handleSupplyment(supple);
                    }

                    @Override
                    public void reverse(ResultMesg result) {

                    }

                    @Override
                    public void notifyReadCard() {
                        Logger2.info(tag, "listener readCard : " + toString());
                        updateSwipState(operateType, 2, "请刷卡/插入IC卡", 1);
                    }

                    @Override
                    public void notifyPinInput() {
                        updateSwipState(operateType, 2, "请输入密码", 2);
                    }

                    @Override
                    public void fail(ResultMesg result) {
                        Logger2.info(tag, "listener fail : " + toString());
                        // Result code 991002 replaces the device message with a prompt to check
                        // this transaction's status in the transaction summary.
                        if ("991002".equals(result.getResultCode())) {
                            updateSwipState(operateType, 0, "请到交易汇总中确认此笔交易状态", 0);
                        } else {
                            updateSwipState(operateType, 0, result.getResultMesg(), 0);
                        }
                    }
                };
                break;
            // 撤销
            case 1:
                listener = new CancelListener() {

                    @Override
                    public void update(String msg) {
                        updateSwipState(operateType, 2, msg, 0);
                    }

                    @Override
                    public void success(ResultMesg result) {
                        operateModel.setOrderModel(result.getOrderModel());
                        updateSwipState(operateType, 1, result.getResultMesg(), 0);
                    }

                    @Override
                    public void supply(Supplyment supple) {
                        handleSupplyment(supple);
                    }

                    @Override
                    public void notifyReadCard() {
                        updateSwipState(operateType, 2, "请刷卡/插入IC卡", 1);
                    }

                    @Override
                    public void notifyPinInput() {
                        updateSwipState(operateType, 2, "请输入密码", 2);
                    }

                    @Override
                    public void fail(ResultMesg result) {
                        updateSwipState(operateType, 0, result.getResultMesg(), 0);
                    }
                };
                break;
            // 余额查询
            case 3:
                listener = new CheckBalanceListener() {

                    @Override
                    public void update(String msg) {
                        updateSwipState(operateType, 2, msg, 0);
                    }

                    @Override
                    public void supply(Supplyment supple) {
                        handleSupplyment(supple);
                    }

                    @Override
                    public void success(ResultMesg result) {
                        // The result message string itself is taken as the balance value.
                        String balance = result.getResultMesg();
                        BalanceModel balanceModel = new BalanceModel();
                        balanceModel.setBalance(balance);
                        operateModel.setBalanceModel(balanceModel);
                        updateSwipState(operateType, 1, result.getResultMesg(), 0);
                    }

                    @Override
                    public void notifyReadCard() {
                        updateSwipState(operateType, 2, "请刷卡/插入IC卡", 1);
                    }

                    @Override
                    public void notifyPinInput() {
                        updateSwipState(operateType, 2, "请输入密码", 2);
                    }

                    @Override
                    public void fail(ResultMesg result) {
                        updateSwipState(operateType, 0, result.getResultMesg(), 0);
                    }
                };
                break;
            // 交易确认
            case 4:
                listener = new DealConfirmListener() {

                    @Override
                    public void update(String msg) {
                        updateSwipState(operateType, 2, msg, 0);
                    }

                    @Override
                    public void success(ResultMesg result) {
                        // Both recognised result codes go through the failure path with err 0, so
                        // the dialog closes the screen instead of opening a result page. Any other
                        // code changes nothing on screen.
                        if ("00".equals(result.getResultCode())) {
                            updateSwipState(operateType, 0, "该笔交易成功", 0);
                        } else if ("80".equals(result.getResultCode())) {
                            updateSwipState(operateType, 0, "该笔交易失败", 0);
                        }
                    }

                    @Override
                    public void fail(ResultMesg result) {
                        updateSwipState(operateType, 0, result.getResultMesg(), 0);
                    }
                };
                break;
            // 信用卡支付
            case 5:
                listener = new ReadCardListener() {
                    @Override
                    public void notifyPinInput() {
                        updateSwipState(operateType, 2, "请输入密码", 2);
                    }

                    @Override
                    public void notifyReadCard() {
                        updateSwipState(operateType, 2, "请刷卡/插入IC卡", 1);
                    }

                    @Override
                    public void supply(Supplyment supplyment) {
                        handleSupplyment(supplyment);
                    }

                    @Override
                    public void update(String msg) {
                        updateSwipState(operateType, 2, msg, 0);
                    }

                    @Override
                    public void success(ResultMesg result) {
                        // The card data from the device is kept in the model and then sent to the
                        // backend by CardPaymentTask.
                        operateModel.setReadCardModel(result.getReadCardModel());
                        // 请求后台进行支付
                        new CardPaymentTask(new TaskCallback() {

                            @Override
                            public void onPreExecute() {
                            }

                            @Override
                            public void onPostExecute(BaseEntity result) {
                                // Either outcome opens the result page with err 1. The outcome
                                // travels in the read-card model as repaySucc and, on failure, as
                                // the task's message.
                                if (result.isSuccess()) {
                                    operateModel.getReadCardModel().setRepaySucc(true);
                                    updateSwipState(operateType, 1, "", 0);
                                } else {
                                    operateModel.getReadCardModel().setRepaySucc(false);
                                    operateModel.getReadCardModel().setRepayResultMsg(result.getMsg());
                                    updateSwipState(operateType, 1, "", 0);
                                }
                            }
                        }).sendCardPayment(operateModel.getReadCardModel());
                    }

                    @Override
                    public void fail(ResultMesg result) {
                        updateSwipState(operateType, 0, result.getResultMesg(), 0);
                    }
                };
                break;

            default:
                break;
        }

        return listener;
    }

    /**
     * isInputPin is checked before isSignName. A supplement with neither flag does nothing.
     */
    private void handleSupplyment(final Supplyment supplyment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (supplyment.isInputPin()) {
                    Logger2.info(tag, "处理密码键盘");
                    closeLoading();
                    // Both hints are hidden while the PIN dialog covers the screen.
                    swipLayout.setVisibility(View.GONE);
                    insertLayout.setVisibility(View.GONE);
                    // The PIN dialog also shows the amount hint built in showOperateAmount.
                    pinInputDialog = new PinInputDialog(SwipCardActivity.this, supplyment, amountText);
                    pinInputDialog.show(rootLayout, new PinInputDialog.PinInputCallback() {

                        @Override
                        public void onInputFinish() {
                            // After PIN entry, the insert hint comes back with a wait message
                            // while the device continues.
                            insertLayout.setVisibility(View.VISIBLE);
                            showLoading("请稍后");
                        }


                        @Override
                        public void onNoPinRequest(final PinInputDialog pinDialog, final Supplyment info) {
                            // A no-PIN transaction needs explicit confirmation; cancelling leaves
                            // the PIN dialog open. Confirming clears the supplement's PIN index
                            // and then dismisses the dialog.
                            showDialog("温馨提示", "确定进行无密交易？", 2, false, new ThreeButtonDialog.ButtonListener() {

                                @Override
                                public void onCancel(Dialog dialog) {
                                }

                                @Override
                                public void onConfirm(Dialog dialog) {
                                    info.setPinIndex(null);
                                    insertLayout.setVisibility(View.VISIBLE);
                                    showLoading("请稍后");
                                    pinDialog.dismiss();
                                }
                            });
                        }
                    });
                } else if (supplyment.isSignName()) {
                    closeLoading();
                    // The signature page receives the order through the shared model and the
                    // supplement through the application object store under the key "supplyment".
                    // This screen then finishes.
                    operateModel.setOrderModel(supplyment.getOrderModel());
                    setOpModel(operateModel);

                    BaseApplication.getInstance().putObject("supplyment", supplyment);

                    Intent intent = new Intent(SwipCardActivity.this, SignatureActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

    }

}
