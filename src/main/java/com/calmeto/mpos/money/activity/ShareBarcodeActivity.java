/*
 * Shows a receipt as a QR code sized to two thirds of the screen width. onCreate sets barcodeSize
 * before loadReceipt runs, because renderQrCode uses that field for both the encoded matrix and
 * the bitmap. A receipt URL passed in the intent is used directly. Otherwise a SendReceiptTask is
 * started with this activity as its callback, and onPostExecute takes the URL from the server
 * reply. Both paths cut the data after "data=" out of the URL, append it to ticketUrlPrefix and
 * draw the result into barcodeView.
 */
package com.calmeto.mpos.money.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.WriterException;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.Receipt;

import java.util.ArrayList;
import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.QRCodeWriter;
import unnamed.SendReceiptTask;

public class ShareBarcodeActivity extends BaseActivity {
    private ImageView barcodeView;
    /**
     * URL the QR data is cut from, taken from the intent or from the server's Receipt.
     */
    private String receiptUrl;
    /**
     * Full string that is encoded: ticketUrlPrefix followed by the extracted data.
     */
    private String qrUrl;
    /**
     * Side length in pixels of both the view and the QR bitmap; it stays 0 until onCreate measures
     * the screen.
     */
    int barcodeSize = 0;

    private final String ticketUrlPrefix = "http://pos.mpos-service.example/mpos/ticket.jsp?imgURL=";
    /**
     * Trade type sent with the receipt request on the server path; extraText goes as the last
     * argument of the same call.
     */
    private final String tradeType = "0";
    private final String extraText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_barcode);
        initTitleAndSlid(R.id.root, R.string.title_get_receipt);
        initViews();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Integer arithmetic with the multiply first: a 1080-pixel-wide screen gives 1080*4/6 =
        // 720, so the code is a 720 x 720 square.
        barcodeSize = dm.widthPixels * 4 / 6;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(barcodeSize, barcodeSize);
        // The view gets the same size as the bitmap, so the code is shown at one image pixel per
        // screen pixel.
        barcodeView.setLayoutParams(layoutParams);

        loadReceipt();
    }

    private void initViews() {
        barcodeView = (ImageView) findViewById(R.id.iv_barcode);
    }

    // 获取二维码
    private void loadReceipt() {
        // A non-empty value here means the receipt was already obtained for this trade, so no
        // request is sent.
        receiptUrl = getIntent().getStringExtra("obtain_receipt_url_2");
        // 如果本地交易已经获取过电子小票，则使用本地获取的数据
        if (receiptUrl != null && !receiptUrl.equals("")) {
            String qrData = extractQrData(receiptUrl);
            qrUrl = ticketUrlPrefix + qrData;
            renderQrCode(qrUrl, barcodeView);
        } else {
            // Items 0 and 1 of this list are passed as the first two arguments of sendReceipt; the
            // reply arrives in onPostExecute below.
            ArrayList<String> tradeReferList =
                    getIntent().getStringArrayListExtra("obtain_trade_refer_list");

            SendReceiptTask task = new SendReceiptTask(this);
            task.sendReceipt(tradeReferList.get(0), tradeReferList.get(1), tradeType, extraText);
        }
    }

    /**
     * Returns the text after the first "data=", up to any second occurrence: "a?data=xyz" gives
     * "xyz". Null or empty input gives "".
     */
    private String extractQrData(String url) {
        if (url != null && !url.equals("")) {
            String[] tempArray = url.split("data=");
            return tempArray[1];
        }
        return "";
    }

    @Override
    public void onPreExecute() {
        showLoading("正在请求");
    }

    @Override
    public void onPostExecute(BaseEntity result) {
        closeLoading();
        if (result.isSuccess()) {
            receiptUrl = fromJson(result.getData(), Receipt.class).getQrCodeUrl2();
            String qrData = extractQrData(receiptUrl);
            qrUrl = ticketUrlPrefix + qrData;
            renderQrCode(qrUrl, barcodeView);
        } else {
            this.showDialog(result.getMsg());
        }
    }

    /**
     * Encodes qrData as a barcodeSize square with a UTF-8 hint and copies it into an ARGB bitmap.
     * Nothing is drawn for empty data, and on WriterException the trace is printed and the view
     * keeps its previous image.
     */
    private void renderQrCode(String qrData, ImageView iv) {
        try {
            if (qrData != null && !"".equals(qrData) && qrData.length() >= 1) {
                // 文字编码
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                BitMatrix matrix =
                        new QRCodeWriter().encode(qrData, BarcodeFormat.QR_CODE, barcodeSize, barcodeSize, hints);

                // Pixels are stored row by row: pixel (x, y) sits at y*barcodeSize + x, so with
                // size 720 the point (3, 2) is index 1443.
                int[] pixels = new int[barcodeSize * barcodeSize];
                for (int y = 0; y < barcodeSize; y++) {
                    for (int x = 0; x < barcodeSize; x++) {
                        // Set modules become opaque black, and all other pixels become opaque
                        // white.
                        if (matrix.get(x, y)) {
                            pixels[y * barcodeSize + x] = 0xff000000;
                        } else {
                            pixels[y * barcodeSize + x] = 0xffffffff;
                        }
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(barcodeSize, barcodeSize, Bitmap.Config.ARGB_8888);
                // The stride equals the width because the rows are packed with no padding between
                // them.
                bitmap.setPixels(pixels, 0, barcodeSize, 0, 0, barcodeSize, barcodeSize);
                iv.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
