/*
 * Collects a handwritten signature on a full-screen drawing surface and uploads it as a rotated
 * bitmap tagged with the order's flow number. After a successful upload it either opens the
 * receipt screen, or, when a Supplyment was stored in the application, tells the card device the
 * signature is done and waits for the device result through a listener. The drawing surface is
 * created in onCreate and initialized on a background thread; its onInit callback then attaches
 * the surface and a rotated flow-number watermark to the sign area on the UI thread. Upload,
 * device and connection failures end in a dialog whose confirm closes the screen.
 */
package com.calmeto.mpos.money.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.ui.SurfaceDrawCanvas;
import com.calmeto.mpos.money.util.LocationUtil;
import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposDeviceEventListener;
import com.calmeto.mpos.support.MposManager;
import com.calmeto.mpos.support.OrderModel;
import com.calmeto.mpos.support.ResultMesg;
import com.calmeto.mpos.support.model.Supplyment;
import com.calmeto.mpos.support.service.CancelListener;
import com.calmeto.mpos.support.service.ConsumeListener;
import com.calmeto.mpos.support.service.ReadCardListener;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Logger2;
import unnamed.NotifyOrderPayTask;
import unnamed.RotateThreeButtonDialog;
import unnamed.SignatureUploadTask;
import unnamed.TaskCallback;

/**
 * 签名界面：
 * 用户签名后上送签名图，成功后进入票据界面或通知刷卡设备签名完成；失败时展示错误信息。
 */
public class SignatureActivity extends BaseActivity implements View.OnClickListener, SurfaceDrawCanvas.DrawCallback {

    private LinearLayout resetButton;
    private LinearLayout confirmButton;
    private OperateModel opModel;
    private int operateType;
    private SurfaceDrawCanvas canvas;
    private RelativeLayout signArea;
    private String receiptUrl;
    private OrderModel orderModel;
    private Supplyment supplyment;
    private DisplayMetrics displayMetrics;
    private int canvasWidth;
    private int canvasHeight;
    private TextView watermarkView;
    private String flowNo;
    private MposDeviceEventListener deviceListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_signature);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Width drops 20 raw pixels but height drops 100 density-scaled units, so on a 1080x1920
        // screen at density 3 the canvas is 1060 x 1620.
        canvasWidth = displayMetrics.widthPixels - 20;
        canvasHeight = (int) (displayMetrics.heightPixels - 100 * displayMetrics.density);
        initViews();
        // Must run before the canvas is built, because the watermark added later from onInit reads
        // flowNo.
        loadOperateData();
        registerDeviceListener();
        // initCanvas runs on a plain thread, so view work triggered by it (onInit) has to be
        // posted back to the UI thread.
        canvas = new SurfaceDrawCanvas(this, canvasWidth, canvasHeight, this);
        new Thread() {
            public void run() {
                canvas.initCanvas();
            }
        }.start();
    }

    private void initViews() {
        resetButton = (LinearLayout) this.findViewById(R.id.btn_signature_reset);
        confirmButton = (LinearLayout) this.findViewById(R.id.btn_signature_confirm);
        signArea = (RelativeLayout) this.findViewById(R.id.rl_signArea);

        this.resetButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        // Both buttons start disabled and are enabled only by onStrokeEnd, so an empty canvas
        // cannot be confirmed or reset.
        this.setViewStus(false, confirmButton);
        this.setViewStus(false, resetButton);
    }

    /**
     * 加载交易传入的数据
     */
    private void loadOperateData() {
        opModel = getOpModel();
        operateType = opModel.getOperateType();
        orderModel = opModel.getOrderModel();
        // May be null; in onPostExecute, null selects the receipt path and non-null selects the
        // device signature-confirm path.
        supplyment = (Supplyment) BaseApplication.getInstance().getTempObject("supplyment");
        flowNo = orderModel.getFlowNo();
    }

    private void addWatermark() {
        // The canvas gets the size computed in onCreate and is centered; the watermark is added
        // after it so it is drawn on top.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(canvasWidth, canvasHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        canvas.setLayoutParams(layoutParams);
        watermarkView = new TextView(this);
        // The text is turned 90 degrees, matching the sideways signing orientation that the
        // confirm handler undoes with a -90 degree rotation.
        watermarkView.setRotation(90);
        watermarkView.setText(flowNo);

        Paint paint = watermarkView.getPaint();
        paint.setTypeface(Typeface.create("Times New Roman", Typeface.NORMAL));
        // Size is 28 density units, for example 84 px at density 3.
        paint.setTextSize((int) (28 * displayMetrics.density));
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.sign_gray_light));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1 * displayMetrics.density);
        Logger2.info(tag, "dm density : " + displayMetrics.density);
        paint.setShadowLayer(3, 1, 1, getResources().getColor(android.R.color.background_dark));

        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        watermarkView.setLayoutParams(layoutParams1);

        signArea.addView(canvas);
        signArea.addView(watermarkView);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_signature_reset) {
            this.canvas.resetCanvas();
        } else if (id == R.id.btn_signature_confirm) {
            // The scale of 1 leaves the size unchanged; only the -90 degree turn changes the
            // image, bringing the sideways signature back upright.
            Matrix matrix = new Matrix();
            matrix.postScale(1F, 1F);
            matrix.postRotate(-90F);
            // The watermark view is passed in so the capture includes the flow number over the
            // strokes.
            Bitmap signatureBitmap = this.canvas.captureDrawing(watermarkView);
            Bitmap rotatedSignBitmap = Bitmap.createBitmap(signatureBitmap, 0, 0, signatureBitmap.getWidth(), signatureBitmap.getHeight(), matrix, true);
            // The unrotated source is recycled once the rotated copy exists, to release its pixel
            // memory early.
            if (signatureBitmap != null)
                signatureBitmap.recycle();
            System.gc();

            // The operate type is sent as a decimal string, together with the current location.
            new SignatureUploadTask(this).startUpload(rotatedSignBitmap, flowNo, opModel.getOperateType() + "", orderModel, LocationUtil.getLaction());
        }
    }

    @Override
    protected void setScreen() {
    }

    @Override
    public void onPreExecute() {
        // The loading indicator stays up until onPostExecute closes it.
        this.showRotateLoading("正在上送签名");
    }

    @Override
    public void onPostExecute(BaseEntity entity) {
        this.closeRotateLoading();
        if (entity.isSuccess()) {
            try {
                // receiptUrl is read from the receiptUrl2 key; if parsing fails the exception is
                // only printed and the flow continues with the earlier receiptUrl value.
                JSONObject object = new JSONObject(entity.getData());
                receiptUrl = (String) object.get("receiptUrl2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (supplyment == null) {
                openReceiptActivity();
            } else {
                // A listener matching the operate type is installed before signNameOk, so device
                // results for this transaction reach notifyResult.
                supplyment.setReadCardListener(createReadCardListener(operateType));
                supplyment.signNameOk();
            }
        } else {
            // On a failed upload the pending device transaction is cancelled before the error is
            // shown; only the dialog's confirm closes the screen.
            if (supplyment != null)
                supplyment.cancel();
            this.showRotateDialog(entity.getMsg(), new RotateThreeButtonDialog.RotateButtonListener() {
                @Override
                public void onConfirm(Dialog rotateDialog) {
                    finishWithAnim();
                }

                @Override
                public void onCancel(Dialog rotateDialog) {

                }
            });
        }
    }

    private void openReceiptActivity() {
        Intent intent = new Intent(this, ReceiptActivity.class);
        // The operate model is stored through setOpModel before ReceiptActivity starts; finish
        // removes this screen so back does not return to signing.
        this.setOpModel(opModel);
        intent.putExtra("obtain_receipt_url_2", receiptUrl);
        startActivity(intent);
        finish();
    }

    /**
     * Type 0 builds a ConsumeListener and type 1 a CancelListener; any other type returns null.
     * Each callback maps to a notifyResult status: fail is 0, success is 1, progress update is 2.
     */
    private ReadCardListener createReadCardListener(final int type) {
        ReadCardListener readCardListener = null;
        switch (type) {
            case 0: //消费
                readCardListener = new ConsumeListener() {
                    @Override
                    public void notifyReadCard() {

                    }

                    @Override
                    public void notifyPinInput() {

                    }

                    @Override
                    public void supply(Supplyment supplyment) {

                    }

                    @Override
                    public void fail(ResultMesg resultMsg) {
                        Logger2.info(tag, "listener fail : " + this.toString());
                        // For result code 991002 the device message is replaced with a prompt to
                        // check the transaction summary.
                        if ("991002".equals(resultMsg.getResultCode())) {
                            notifyResult(type, 0, "请到交易汇总中确认此笔交易状态", 0);
                        } else {
                            notifyResult(type, 0, resultMsg.getResultMesg(), 0);
                        }
                    }

                    @Override
                    public void success(ResultMesg resultMsg) {
                        // The order model returned by the device replaces the one held in opModel
                        // before the receipt screen opens.
                        opModel.setOrderModel(resultMsg.getOrderModel());
                        notifyResult(type, 1, resultMsg.getResultMesg(), 0);
                    }

                    @Override
                    public void update(String progressMsg) {
                        notifyResult(type, 2, progressMsg, 0);
                    }

                    @Override
                    public void reverse(ResultMesg resultMsg) {

                    }
                };
                break;
            case 1: //取消
                readCardListener = new CancelListener() {
                    @Override
                    public void notifyReadCard() {

                    }

                    @Override
                    public void notifyPinInput() {

                    }

                    @Override
                    public void supply(Supplyment supplyment) {

                    }

                    @Override
                    public void fail(ResultMesg resultMsg) {
                        notifyResult(type, 0, resultMsg.getResultMesg(), 0);
                    }

                    @Override
                    public void success(ResultMesg resultMsg) {
                        opModel.setOrderModel(resultMsg.getOrderModel());
                        notifyResult(type, 1, resultMsg.getResultMesg(), 0);
                    }

                    @Override
                    public void update(String progressMsg) {
                        notifyResult(type, 2, progressMsg, 0);
                    }
                };
                break;
        }
        return readCardListener;
    }

    private void notifyResult(final int readType, final int status, final String message, final int cancel) {
        // Device callbacks may arrive off the UI thread, so all dialog and navigation work is
        // posted through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (status == 1) {
                    closeRotateLoading();
                    openReceiptActivity();
                } else if (status == 0) {
                    // The order-payment notification is sent without waiting for its result; the
                    // error dialog appears straight away.
                    queryOrderStatus();
                    closeRotateLoading();
                    showRotateDialog(message, new RotateThreeButtonDialog.RotateButtonListener() {
                        @Override
                        public void onConfirm(Dialog rotateDialog) {
                            finishWithAnim();
                        }

                        @Override
                        public void onCancel(Dialog rotateDialog) {

                        }
                    });
                } else if (status == 2) {
                    // Progress messages reuse the loading indicator, replacing its text.
                    showRotateLoading(message);
                }
            }
        });
    }

    /**
     * 重置、确认按钮状态
     */
    @Override
    public void onReset() {
        // Called when the canvas is cleared, returning both buttons to the disabled start state.
        this.setViewStus(false, confirmButton);
        this.setViewStus(false, resetButton);
    }

    @Override
    public void onStrokeEnd() {
        this.setViewStus(true, confirmButton);
        this.setViewStus(true, resetButton);
    }

    @Override
    public void onInit() {
        // Adding views must happen on the UI thread, while this callback follows initCanvas on the
        // background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addWatermark();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The canvas is created in onCreate, so the null check only covers a destroy before that
        // point.
        if (canvas != null)
            canvas.recycleBitmap();
        // Exceptions from cancel are caught so that the device listener is still removed
        // afterwards.
        try {
            if (supplyment != null)
                supplyment.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        MposManager.removeDeviceListener(deviceListener);
    }

    /**
     * 注册硬件监听
     */
    private void registerDeviceListener() {
        try {
            // The listener is kept in a field so onDestroy can remove the same instance; closed,
            // fail and a failed registration all lead to the error dialog, while success is
            // ignored.
            MposManager.addDeviceListener(deviceListener = new MposDeviceEventListener() {
                @Override
                public void closed() {
                    Logger2.info(tag, " 连接失败");
                    showDeviceError(null);
                }

                @Override
                public void success(MposDevice device) {

                }

                @Override
                public void fail(String message) {
                    Logger2.info(tag, " 连接失败");
                    showDeviceError(message);
                }
            });
        } catch (Exception e) {
            Logger2.info(tag, " 连接异常");
            showDeviceError(null);
        }
    }

    private void showDeviceError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeRotateLoading();
                // A null message, from closed or a registration exception, is shown as a generic
                // "connection failed, please retry" text.
                String cause = message == null ? "连接失败，请重试" : message;
                showRotateDialog(cause, new RotateThreeButtonDialog.RotateButtonListener() {
                    @Override
                    public void onConfirm(Dialog rotateDialog) {
                        finishWithAnim();
                    }

                    @Override
                    public void onCancel(Dialog rotateDialog) {

                    }
                });
            }
        });
    }

    private void queryOrderStatus() {
        // Both callbacks are empty, so the result of the payment notification for this order
        // number is dropped.
        new NotifyOrderPayTask(new TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(BaseEntity entity) {

            }
        }).notifyPayment(orderModel.getOrderNo());
    }
}
