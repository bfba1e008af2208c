package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.DealQueryBean;
import com.calmeto.mpos.money.util.Md5Util;
import com.calmeto.mpos.support.MposManager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;
import stubs.server.State;
import unnamed.CreditRepayRequest;
import unnamed.LoadingDialog;
import unnamed.LocalDatabaseInitializer;
import unnamed.TaskCallback;

/** The card reader's jobs, each from the screen the app opens for it, against the stand-in reader and POS host. */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    /**
     * The record shows this number masked as its first six and last four digits.
     */
    private static final String PAN = "6222020000005678";
    /**
     * Incremented in each setup so that tests sharing it get different readers and phones.
     */
    private static int readers;

    private State state;
    private State.User merchant;
    private State.Card card;
    /** This test's reader: its Bluetooth address and the serial it reports. */
    private String address;
    private String sn;

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startCardHosts();
    }

    /** A fresh merchant that holds a fresh reader, logged in; no reader connected yet; the card is at hand. */
    @Before
    public void merchantWithReader() throws Exception {
        state = StandInServer.get().state();
        card = AppRun.cardAtHand(PAN);
        // For example, the third setup gives address 00:11:22:33:C9:03, serial Q000112233C903 and
        // phone 13700090003.
        int n = ++readers;
        address = String.format("00:11:22:33:C9:%02X", n);
        sn = "Q000112233C9" + String.format("%02X", n);
        String phone = String.format("1370009%04d", n);
        merchant = state.newUser(phone, Md5Util.MD5("pass123"));
        // Binding the serial to the merchant lets the reader be accepted; the refusal test makes
        // the reader report a serial outside this list.
        merchant.termSns.add(sn);
        AppRun.login(phone);
    }

    /** Later tests start without a reader, as a fresh app does. */
    @After
    public void disconnect() {
        // Without this a connected reader would carry into the next test and skip its connect and
        // load steps.
        MposManager.disconnect();
    }

    @Test
    public void aReaderWhoseSerialIsNotBoundIsRefused() throws Exception {
        System.setProperty("mpos.reader.sn", "Q0999999999999");
        // Grid item 1 opens the connect screen here because no reader is connected yet.
        DeviceConnectActivity connect = AppRun.open(AppRun.gridItem(1));
        AppRun.tapReader(connect, R.id.listview_device, address, sn);
        assertTrue(AppRun.waitFor(() -> "请连接正确设备".equals(AppRun.dialog())));
        assertFalse(MposManager.hasAliveDevice());
    }

    @Test
    public void firstOperationLoadsTheReaderAndSignsInAndTheDrawersResetLoadsItAgain() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ListView drawer = home.findViewById(R.id.frag_drawer_listview);
        // Drawer item 0 opens device management; item 1, used below, starts the reset.
        drawer.performItemClick(null, 0, 0);
        DeviceManageActivity manage = AppRun.open(AppRun.nextStarted(home));
        AppRun.tapReader(manage, R.id.listview_manage_device, address, sn);
        assertTrue(AppRun.waitFor(MposManager::hasAliveDevice));

        // The started intent is discarded; the test only needs the operation to have begun, which
        // triggers the load and sign-in checked next.
        AppRun.nextStarted(AppRun.open(AppRun.gridItem(1))); // the balance check goes straight to the swipe screen
        State.Terminal terminal = state.terminals.get(sn);
        assertTrue(terminal.loaded);
        assertNotNull(terminal.tak); // signed in: the host handed out working keys
        // One key download after the first operation.
        assertEquals(1, terminal.download);

        drawer.performItemClick(null, 1, 1);
        // Waiting for CONNECTING shows the reset has begun before the next operation, which must
        // load the reader again and raise the count to 2.
        assertTrue(AppRun.waitFor(() -> MposManager.getStatus() == MposManager.MposStatus.CONNECTING));
        AppRun.nextStarted(AppRun.open(AppRun.gridItem(1)));
        assertEquals(2, terminal.download);
    }

    @Test
    public void balanceCheckShowsTheCardsBalance() throws Exception {
        BalanceActivity balance = AppRun.open(AppRun.nextStarted(AppRun.swipe(AppRun.gridItem(1), address, sn)));
        // 500.00 is the card's opening balance of 50000 cents.
        assertEquals("当前余额：500.00元", AppRun.text(balance, R.id.tv_balance_result));
    }

    @Test
    public void paymentTypedOnThePrepayScreenIsSignedAndHasItsReceiptAndRecord() throws Exception {
        pay("12.34");
        // 12.34 becomes 1234 cents, so 50000 - 1234 = 48766 is left.
        assertEquals(50000 - 1234, card.balance);
        // Position 0 is the newest transaction, the one just paid.
        DealQueryBean.TradeRecord record = (DealQueryBean.TradeRecord) todaysTransactions().getItemAtPosition(0);
        assertEquals("SUCCESS", record.getStatus());
        assertEquals("12.34", record.getAmount());
        assertEquals("622202******5678", record.getCardNo());
    }

    @Test
    public void voidFromTheTransactionDetailGivesTheMoneyBack() throws Exception {
        pay("20.00");
        DealQueryDetailActivity detail = latestDetail();
        detail.findViewById(R.id.btn_operate_type).performClick();
        // A void needs the card swiped and a signature, just like the sale.
        AppRun.signed(AppRun.swipe(AppRun.nextStarted(detail), address, sn));
        assertEquals(50000, card.balance);
        // Assumes the sale and its void are the last two transactions in the shared list, in that
        // order.
        State.Trx consume = state.trxs.get(state.trxs.size() - 2);
        State.Trx voided = state.trxs.get(state.trxs.size() - 1);
        assertEquals("REPEAL", consume.status);
        assertEquals("VOID", voided.type);
        assertEquals(consume.flowNo, voided.origFlowNo);
    }

    @Test
    public void creditRepaymentChargesTheDebitCardAmountAndFeeAndAWrongPinChargesNothing() throws Exception {
        // Loads the bank and fee tables that the repayment screens read.
        LocalDatabaseInitializer.resetDatabase(); // the banks and their fees, as the splash screen copies them
        BaseEntity[] added = new BaseEntity[1];
        // Registers the credit card to repay through the app's request; the one-slot array lets
        // the callback hand its reply to the waiting lambda.
        new CreditRepayRequest(new TaskCallback() {
            public void onPreExecute() {
            }

            public void onPostExecute(BaseEntity result) {
                added[0] = result;
            }
        }).submit("6225880123450009", "交通银行", "", "百付天下", "1");
        assertTrue(AppRun.waitFor(() -> added[0] != null));

        // Set before the first repayment and put back to 246810 at once, so only that attempt
        // carries the wrong PIN.
        System.setProperty("mpos.card.pin", "135790"); // the cardholder mistypes on the reader
        CreditPayResultActivity refused = repay("200");
        System.setProperty("mpos.card.pin", "246810");
        assertEquals("密码错误", AppRun.text(refused, R.id.tv_credit_result));
        // The refused repayment left the balance untouched.
        assertEquals(50000, card.balance);

        CreditPayResultActivity result = repay("200");
        assertEquals("还款成功", AppRun.text(result, R.id.tv_repay_result_hint));
        // 200 yuan is 20000 cents plus a 200-cent fee: 50000 - 20000 - 200 = 29800.
        assertEquals(50000 - 20000 - 200, card.balance); // the fee: 2.00

        result.findViewById(R.id.btn_repay_result_continue).performClick();
        CreditRepayActivity hub = AppRun.open(AppRun.nextStarted(result));
        // The title's right button opens a popup; its first item leads to the payment records.
        hub.findViewById(R.id.btn_title_right).performClick();
        ((LinearLayout) shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        ListView records = AppRun.open(AppRun.nextStarted(hub)).findViewById(R.id.lv_pay_record);
        // Rows list newest first: row 0 is the successful repayment and row 1 the one refused for
        // the wrong PIN.
        assertTrue(AppRun.waitFor(() -> records.getChildCount() > 2));
        assertEquals("付款成功", AppRun.text(records.getChildAt(0).findViewById(R.id.tv_pay_record_status)));
        assertEquals("付款失败", AppRun.text(records.getChildAt(1).findViewById(R.id.tv_pay_record_status)));
    }

    @Test
    public void cancellingTheSwipeEndsTheOperation() throws Exception {
        // Without track data the reader keeps waiting, so the swipe prompt stays up.
        System.clearProperty("mpos.card.track2"); // the cardholder has not swiped yet
        SwipCardActivity swip = AppRun.swipe(AppRun.gridItem(1), address, sn);
        assertTrue(AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing() && "请刷卡/插入IC卡".equals(AppRun.text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_loading_hint)))));
        // Pressing back on the prompt cancels the read; its neutral button then finishes the swipe
        // screen while the reader stays connected.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(AppRun.waitFor(() -> "用户取消刷卡/取出IC卡".equals(AppRun.dialog())));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neutral).performClick();
        assertTrue(swip.isFinishing());
        assertTrue(MposManager.hasAliveDevice());
    }

    @Test
    public void receiptIsSharedAsAQrCodeAndByTextMessage() throws Exception {
        // Seeds a successful transaction for this merchant through TradeQueryTest's helper, so the
        // newest detail is that one.
        TradeQueryTest.trx(merchant, 0, "SUCCESS", 8800);
        DealQueryDetailActivity detail = latestDetail();
        ImageView receipt = detail.findViewById(R.id.iv_deal_detail_show);
        // The receipt image must have loaded before it can be shared.
        assertTrue(AppRun.waitFor(() -> receipt.getDrawable() != null));

        // Menu item 0 is the QR share; item 1 is the text message.
        ShareBarcodeActivity qr = AppRun.open(share(detail, 0));
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_barcode)).getDrawable()).getBitmap();
        // ZXing's RGBLuminanceSource takes ARGB ints; decode throws, failing the test, when no
        // code is found.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // The decoded text is the failure message, so a mismatch shows what was read.
        assertTrue(text, text.matches("http://pos\\.mpos-service\\.example/mpos/ticket\\.jsp\\?imgURL=.+"));

        // The detail is reopened through the query, so this share starts from a new detail screen.
        ShareMesgActivity sms = AppRun.open(share(latestDetail(), 1));
        ((EditText) sms.findViewById(R.id.et_share_phone)).setText("13912345678");
        sms.findViewById(R.id.btn_share_mesg_send).performClick();
        // Sending finishes the message screen.
        assertTrue(AppRun.waitFor(sms::isFinishing));
    }

    /** Pays the amount from the mall's prepay screen, as Home's big button opens the mall; returns the receipt. */
    private ReceiptActivity pay(String yuan) throws Exception {
        // Opened straight from an intent rather than through Home.
        MallActivity mall = AppRun.open(new Intent(BaseApplication.getInstance(), MallActivity.class));
        mall.findViewById(R.id.btn_pre_pay).performClick();
        PrePayActivity prepay = AppRun.open(AppRun.nextStarted(mall));
        ((EditText) prepay.findViewById(R.id.et_prepay_amount)).setText(yuan);
        prepay.findViewById(R.id.btn_prepay).performClick();
        // Waits through the card swipe and the signature before returning the receipt.
        return AppRun.signed(AppRun.swipe(AppRun.nextStarted(prepay), address, sn));
    }

    /** Repays the merchant's one credit card from Home's grid, paying with the card at hand; the result screen. */
    private CreditPayResultActivity repay(String yuan) throws Exception {
        CreditRepayActivity repay = AppRun.open(AppRun.gridItem(6));
        ListView cards = repay.findViewById(R.id.sclv_credit_pay);
        // Waits for the card list to load from the server; exactly one registered card is
        // expected.
        assertTrue(AppRun.waitFor(() -> cards.getCount() == 1));
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        CreditPayInputActivity input = AppRun.open(AppRun.nextStarted(repay));
        ((EditText) input.findViewById(R.id.et_credit_repay_amount)).setText(yuan);
        ((CheckBox) input.findViewById(R.id.cb_read_repay_des)).setChecked(true);
        input.findViewById(R.id.btn_confirm_repay).performClick();
        // The input screen starts the swipe, and the swipe screen then starts the result screen.
        return AppRun.open(AppRun.nextStarted(AppRun.swipe(AppRun.nextStarted(input), address, sn)));
    }

    /** Today's transactions of the merchant, newest first, as Home's transaction query lists them. */
    private static ListView todaysTransactions() throws Exception {
        DealSumActivity range = AppRun.open(AppRun.gridItem(0));
        range.findViewById(R.id.deal_sum_query_sum).performClick();
        DealQueryActivity query = AppRun.open(AppRun.nextStarted(range));
        ListView list = query.findViewById(R.id.deal_query_expandablelistview);
        // More than one item means at least one row besides the footer.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() > 1)); // rows and the footer
        return list;
    }

    /** The detail of the newest transaction, as the transaction query opens it. */
    private static DealQueryDetailActivity latestDetail() throws Exception {
        ListView list = todaysTransactions();
        // Row 0 is built through the adapter, so this does not need the list to have laid out its
        // children.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_deal_data_layout).performClick();
        // The list's context is the query screen, which is the screen that started the detail.
        return AppRun.open(AppRun.nextStarted((Activity) list.getContext()));
    }

    /** Picks the title menu's share item on the screen and returns the screen that it starts. */
    private static Intent share(Activity screen, int item) throws Exception {
        screen.findViewById(R.id.btn_title_right).performClick();
        ((LinearLayout) shadowOf(BaseApplication.getInstance()).getLatestPopupWindow().getContentView()).getChildAt(item).performClick();
        return AppRun.nextStarted(screen);
    }
}
