/*
 * Shows the receipt for one trade record picked from the query list and offers the follow-up
 * action for it. loadRecord reads the record and the server date from the intent and maps the
 * record status to a receipt code. When a receipt exists, it requests one through getQrCallback,
 * which reads the QR code URL from the reply and starts an image download; this activity's own
 * onPostExecute then shows the resulting Bitmap. The right title button opens a share menu that
 * forwards the code, reference number and URL to a share screen. The operate button either voids a
 * same-day trade or sends a same-day trade without a receipt to DealSuccActivity, in both cases
 * through the shared OperateModel.
 */
package com.calmeto.mpos.money.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.DealQueryBean;
import com.calmeto.mpos.money.bean.Receipt;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.money.util.LocationUtil;
import com.calmeto.mpos.support.OrderModel;
import com.calmeto.mpos.support.model.CancelOuterModel;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.Logger2;
import unnamed.LotteryImageTask;
import unnamed.PopupMenu;
import unnamed.SendReceiptTask;
import unnamed.TaskCallback;

public class DealQueryDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView   receiptImage;
    private Button      operateButton;
    /**
     * Kept so onLoadingCancel can cancel the image download; it stays null until the receipt
     * request succeeds.
     */
    LotteryImageTask    qrTask;

    private PopupMenu   shareMenu;
    /**
     * Tracks whether the last right-button tap opened the menu, so the next tap closes it instead
     * of opening it again.
     */
    private boolean     shareMenuShowing;

    private String      serverDate;
    private DealQueryBean.TradeRecord tradeRecord;
    /**
     * Receipt code from resolveStatusCode: "0" for SUCCESS or SETTLED, "1" for REPEAL, "2" for
     * REFUND, noStatusCode for anything else; it drives both the receipt request and the branch
     * taken in onClick.
     */
    private String      statusCode;
    private String      referNo;
    /**
     * Set only when the receipt reply succeeds, so the barcode share screen receives null if it is
     * opened before then.
     */
    private String      qrCodeUrl;
    /**
     * Sentinel code for records that have no receipt to fetch.
     */
    private final String noStatusCode = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detail);
        initTitleAndSlid(R.id.root, R.string.title_receipt, true, true, "获取");
        // initViews must come before loadRecord, because resolveStatusCode may show and relabel
        // operateButton.
        initViews();
        loadRecord();
    }

    private void initViews() {
        receiptImage = (ImageView) findViewById(R.id.iv_deal_detail_show);
        operateButton = (Button) findViewById(R.id.btn_operate_type);
        operateButton.setOnClickListener(this);
    }

    private void loadRecord() {
        serverDate = getIntent().getStringExtra("serverDate");
        // serverDate has to be read before resolveStatusCode runs, since that method compares it
        // with the record's date.
        tradeRecord = (DealQueryBean.TradeRecord) getIntent().getSerializableExtra("record");
        SendReceiptTask receiptTask = new SendReceiptTask(getQrCallback);
        statusCode = resolveStatusCode(tradeRecord);
        referNo = tradeRecord.getExternalId();
        // For the no-receipt code no request is made and a placeholder image is shown instead.
        if (noStatusCode.equals(statusCode)) {
            // 没有可获取的小票
            receiptImage.setBackgroundResource(R.drawable.iv_no_sign);
        } else {
            receiptTask.sendReceipt(statusCode, referNo, "2", "");
        }
    }

    /**
     * Maps the record's status to a receipt code and, as a side effect, shows operateButton for
     * records dated on the server's day: labelled void (交易撤销) for SUCCESS, and confirm (交易确认) for
     * INIT, AUTHORIZED or FAIL. SETTLED also yields "0" but never shows the button.
     */
    private String resolveStatusCode(DealQueryBean.TradeRecord tradeRecord) {
        String status = tradeRecord.getStatus();
        String code = "";
        if ("SUCCESS".equals(status)
            || "SETTLED".equals(status)) {
            try {
                // Keeps the first ten characters and drops the dashes, so a date beginning
                // yyyy-MM-dd becomes yyyyMMdd for comparison with serverDate. A null or shorter
                // date throws, the empty catch swallows it, and the button stays hidden while the
                // code is still set below.
                String curDate = tradeRecord.getDate().substring(0, 10).replaceAll("-", "");
                Logger2.info(tag, "curDate " + curDate);
                Logger2.info(tag, "serverDate " + serverDate);
                if (curDate.equals(serverDate) && "SUCCESS".equals(status)) {
                    operateButton.setVisibility(View.VISIBLE);
                    operateButton.setText("交易撤销");
                }
            } catch (Exception e) {
            }
            code = "0";
        } else if ("REPEAL".equals(status)) {
            // 已撤销
            code = "1";
        } else if ("REFUND".equals(status)) {
            // 已退货
            code = "2";
        } else if ("INIT".equals(status)
                   || "AUTHORIZED".equals(status)
                   || "FAIL".equals(status)) {
            // 没有可获取的小票
            try {
                // Same date comparison as above; here any of the three statuses qualifies for the
                // confirm button.
                String curDate = tradeRecord.getDate().substring(0, 10).replaceAll("-", "");
                Logger2.info(tag, "curDate " + curDate);
                Logger2.info(tag, "serverDate " + serverDate);
                if (curDate.equals(serverDate)) {
                    operateButton.setVisibility(View.VISIBLE);
                    operateButton.setText("交易确认");
                }
            } catch (Exception e) {
            }
            code = noStatusCode;
        } else {
            // 没有可获取的小票
            code = noStatusCode;
        }
        return code;
    }

    @Override
    public void onPreExecute() {

    }

    /**
     * Receives the image download result: on success the entity's temp object is cast to the
     * downloaded Bitmap. It also closes the loading dialog that getQrCallback opened and left open
     * on success.
     */
    @Override
    public void onPostExecute(BaseEntity entity) {
        closeLoading();
        if (entity.isSuccess()) {
            Bitmap temp = (Bitmap) entity.getTempObject();
            receiptImage.setImageBitmap(temp);
        } else {
            showDialog(entity.getMsg());
        }
    }

    /**
     * Callback for the receipt request. On success it parses the reply into a Receipt and starts
     * downloading the QR image, keeping the loading dialog open until the download reports back.
     * On failure it closes the dialog and shows the server message.
     */
    private TaskCallback getQrCallback = new TaskCallback() {

        @Override
        public void onPreExecute() {
            showLoading("正在加载小票");
        }

        @Override
        public void onPostExecute(BaseEntity entity) {
            if (entity.isSuccess()) {
                Receipt receipt = fromJson(entity.getData(), Receipt.class);
                qrCodeUrl = receipt.getQrCodeUrl2();
                qrTask = new LotteryImageTask(DealQueryDetailActivity.this);
                qrTask.startDownload(qrCodeUrl, Constants.FilePath, "4332.321321");
            } else {
                closeLoading();
                showDialog(entity.getMsg());
            }
        }
    };

    /**
     * Toggles the share menu on the right title button; the menu is built once and then reused.
     * With the no-receipt code only a toast (无小票, no receipt) appears.
     */
    @Override
    protected void onRightBtnClick() {
        if (noStatusCode.equals(statusCode)) {
            showToast("无小票");
        } else {
            if (!shareMenuShowing) {
                shareMenuShowing = true;
                if (shareMenu == null) {
                    shareMenu = new PopupMenu(this, new String[] { "二维码获取", "短信获取" });
                }
                shareMenu.show(btn_title_right, new PopupMenu.ItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        startShareActivity(position);
                    }
                });

            } else {
                shareMenuShowing = false;
                if (shareMenu != null) {
                    shareMenu.dismiss();
                }
            }
        }

    }

    /**
     * Both share screens get the list [statusCode, referNo] in that order; position 0 (QR code)
     * also gets the QR code URL.
     */
    private void startShareActivity(int position) {
        ArrayList<String> referList = new ArrayList<String>();
        Intent intent = new Intent();
        referList.add(statusCode);
        referList.add(referNo);
        if (position == 0) {
            intent.setClass(this, ShareBarcodeActivity.class);
            intent.putExtra("obtain_receipt_url_2", qrCodeUrl);
        } else if (position == 1) {
            intent.setClass(this, ShareMesgActivity.class);
        }
        intent.putStringArrayListExtra("obtain_trade_refer_list", referList);
        startActivity(intent);
    }

    /**
     * Cancelling the loading dialog also cancels the image download if one was started.
     */
    @Override
    protected void onLoadingCancel() {
        super.onLoadingCancel();
        if (null != qrTask)
            qrTask.cancel(true);
    }

    /**
     * Both branches store an OperateModel with setOpModel, raise DealQueryActivity.needRefresh,
     * start the next screen and finish this one. Code "0" builds a void request and opens the
     * intent from get2posIntent; the no-receipt code builds an order for DealSuccActivity with the
     * re-sign flag set.
     */
    @Override
    public void onClick(View v) {
        if ("0".equals(statusCode)) {
            // 交易撤销
            LocationUtil.requestLocation();

            OperateModel op = new OperateModel();
            op.setOperateType(1);
            CancelOuterModel cancel = new CancelOuterModel();
            cancel.setAmount(toFen(tradeRecord.getAmount()));// 金额为分
            cancel.setAuthNo(tradeRecord.getAuthNo());
            cancel.setReferNo(tradeRecord.getExternalId());
            cancel.setBatchNo(tradeRecord.getBatch());
            cancel.setFlowNo(tradeRecord.getRequestId());
            cancel.setOrderNo(tradeRecord.getOrderNo());
            op.setCancelOuterModel(cancel);
            Intent intent = get2posIntent();
            setOpModel(op);
             DealQueryActivity.needRefresh=true;
            startActivity(intent);
            finish();

        } else if (noStatusCode.equals(statusCode)) {
            // 交易确认

            OperateModel op = new OperateModel();
            op.setIsReSign(true);
            // 根据返回的重签信息, 在DealSuccActivity中判断是撤销还是消费
            String status = tradeRecord.getStatus();
            if ("SUCCESS".equals(status)
                || "SETTLED".equals(status)) {
                op.setOperateType(0);
            } else if ("REPEAL".equals(status)) {
                op.setOperateType(1);
            }
            // Converts the yuan amount string to fen: "12.34" gives 1234; intValue drops any
            // remaining fraction, so "12.345" also gives 1234.
            BigDecimal ydecima = new BigDecimal(tradeRecord.getAmount());
			BigDecimal fdecima = ydecima.multiply(new BigDecimal("100"));
            OrderModel orderModel = new OrderModel(tradeRecord.getOrderNo(),
                                                   LoginInfo.getInstance().getLoginBean().getMerchName(),
                                                   LoginInfo.getInstance().getLoginBean().getMerchId(),
                                                   tradeRecord.getCati(),
                                                   tradeRecord.getBatch(),
                                                   tradeRecord.getRequestId(),
                                                   "",
                                                   fdecima.intValue()+"",
                                                   null,
                                                   tradeRecord.getExternalId(),
                                                   tradeRecord.getAuthNo(),
                                                   tradeRecord.getCardNo(), // 卡号
                                                   tradeRecord.getBankName(), // 发卡行
                                                   tradeRecord.getDate(),
                                                   "",
                                                   "",
                                                   false, "", "", "", "", "", "", "");
            op.setOrderModel(orderModel);

            Intent intent = new Intent(this, DealSuccActivity.class);
            // DealSuccActivity reads this model back with getOpModel in onCreate and finishes
            // itself if it is null.
            setOpModel(op);
            DealQueryActivity.needRefresh=true;
            startActivity(intent);
            finish();

        }
    }

}
