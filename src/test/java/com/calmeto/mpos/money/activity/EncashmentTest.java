/*
 * Drives the withdrawal screen against the back end's in-memory state. Each test starts from a new
 * merchant with one successful 500.00 purchase, types an amount, ticks the agreement box and taps
 * withdraw, then reads the prompt dialog that answers. Every look at the dialog through hint,
 * confirm or prompt first idles the main looper for 100 ms, so delayed results can appear while a
 * caller polls. The consume field keeps that purchase, so a test can change its status after the
 * balance has been shown.
 */
package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.td.TDencashRecord;
import com.calmeto.mpos.money.util.Md5Util;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;
import stubs.server.State;
import unnamed.ThreeButtonDialog;

/** T+0 withdrawal from Home's grid item: balance, fee, application, refusals and the record. */
@RunWith(RobolectricTestRunner.class)
public class EncashmentTest {
    /**
     * Counts setups across the class so each test gets its own phone number: 13700070001 for the
     * first, 13700070002 for the next.
     */
    private static int users;
    private State.Trx consume;
    private EncashmentActivity screen;

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startBackEnd();
    }

    /** An audited merchant with a settlement card and 500.00 taken today, on the withdrawal screen. */
    @Before
    public void openWithdrawal() throws Exception {
        String phone = "1370007" + String.format("%04d", ++users);
        State.User u = StandInServer.get().state().newUser(phone, Md5Util.MD5("pass123"));
        u.registStatus = "SUCCESS";
        u.name = "张三";
        u.bankCardNo = "6222020200112233445";
        u.bankCode = "ICBC";
        AppRun.login(phone);
        LoginInfo info = LoginInfo.getInstance(); // as in a fresh app process
        // LoginInfo is a process-wide instance, so without this the account values cached by an
        // earlier test's login would carry over to this merchant.
        info.setTd_account_isok(null);
        info.setTd_account_card(null);
        // The amount is in fen, which is why the screen waits for 500.00.
        consume = TradeQueryTest.trx(u, 0, "SUCCESS", 50000);
        screen = AppRun.open(AppRun.gridItem(3));
        AppRun.waitFor(() -> balance().equals("500.00"));
    }

    @Test
    public void withdrawalLowersTheBalanceAndShowsInTheRecords() throws Exception {
        // The card shows its first six and last four digits with four stars between them, so
        // 6222020200112233445 becomes 622202****3445.
        assertEquals("622202****3445", AppRun.text(screen, R.id.tv_encashment_card));
        withdraw("480.10");
        // 480.10 × 0.5 % = 2.4005, which becomes 2.41.
        assertEquals("提现金额：480.10元\n手续费：2.41元", hint()); // 0.5 %, rounded up
        confirm();
        assertTrue(AppRun.waitFor(() -> "出款成功".equals(hint())));
        confirm();
        // 500.00 − 480.10 = 19.90, so the fee is not taken from the shown balance.
        assertTrue(AppRun.waitFor(() -> balance().equals("19.90")));

        screen.findViewById(R.id.btn_title_right).performClick();
        SettleSumActivity range = AppRun.open(AppRun.nextStarted(screen));
        range.findViewById(R.id.settle_sum_query).performClick();
        EncashRecordActivity records = AppRun.open(AppRun.nextStarted(range));
        AdapterView<?> list = records.findViewById(R.id.lv_encash_query);
        assertTrue(AppRun.waitFor(() -> list.getCount() == 2)); // the withdrawal and the footer
        TDencashRecord.Record r = (TDencashRecord.Record) list.getItemAtPosition(0);
        assertEquals("480.10", r.getAmount());
        assertEquals("2.41", r.getFee());
        // The record keeps only the last four digits of 6222020200112233445.
        assertEquals("3445", r.getCard());
    }

    @Test
    public void anAmountOverTheBalanceIsRefused() throws Exception {
        withdraw("500.01");
        assertEquals("提取金额已超过余额", hint());
        confirm();

        consume.status = "REPEAL"; // voided since the balance was shown
        withdraw("100");
        confirm();
        // The screen still accepts 100 because it checks against the 500.00 it showed; this
        // refusal comes from the back end, which no longer counts the voided purchase.
        assertTrue(AppRun.waitFor(() -> "可提现余额不足".equals(hint())));
    }

    @Test
    public void anEmptyAmountIsRefused() throws Exception {
        withdraw("");
        assertFalse(screen.findViewById(R.id.btn_encashment).isClickable());
        assertEquals("输入的金额不符合规则", hint());
    }

    private String balance() {
        return AppRun.text(screen, R.id.tv_encashment_balance);
    }

    private void withdraw(String amount) throws Exception {
        ((TextView) screen.findViewById(R.id.et_encashment_amount)).setText(amount);
        ((CheckBox) screen.findViewById(R.id.cb_td_des)).setChecked(true);
        screen.findViewById(R.id.btn_encashment).performClick();
        // Returns as soon as any prompt is up, either the local refusal or the confirmation; the
        // back end's answer is waited for separately by the caller.
        AppRun.waitFor(() -> hint() != null);
    }

    /** The hint of the prompt on screen, or null; the result of a withdrawal shows after 1 s. */
    private static String hint() {
        Dialog d = prompt();
        return d == null ? null : ((TextView) d.findViewById(R.id.tv_dialog_hint)).getText().toString();
    }

    /** Taps the prompt's confirm button (the middle one when it is the only button). */
    private static void confirm() {
        android.view.View positive = prompt().findViewById(R.id.btn_positive);
        (positive.isShown() ? positive : prompt().findViewById(R.id.btn_neutral)).performClick();
    }

    private static Dialog prompt() {
        // Runs posted work and any delayed messages due within the next 100 ms, so each poll moves
        // the clock forward toward the 1 s result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so only a ThreeButtonDialog that is still
            // showing counts.
            if (d instanceof ThreeButtonDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }
}
