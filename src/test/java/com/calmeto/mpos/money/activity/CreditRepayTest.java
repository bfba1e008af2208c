package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;

import java.util.Calendar;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AccountInfoTask;
import unnamed.CreditRepayRequest;
import unnamed.LocalDatabaseInitializer;
import unnamed.TaskCallback;

/** Home grid 6: credit cards for repayment, a repayment and its record, and the repayment-day reminder. */
@RunWith(RobolectricTestRunner.class)
public class CreditRepayTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startBackEnd();
    }

    @Before
    public void freshApp() {
        // a fresh process: no login and a closed drawer (statics that other tests leave behind)
        LoginInfo.getInstance().cleanLoginInfo();
        HomeActivity.isDrawerOpen = false;
        // Without this the bank list that pickBank searches would be missing.
        LocalDatabaseInitializer.resetDatabase(); // as SplashActivity does
    }

    @Test
    public void addListAndDeleteACard() throws Exception {
        AppRun.login("13800000071");
        CreditRepayActivity repay = AppRun.open(AppRun.gridItem(6));
        repay.findViewById(R.id.ll_add_credit).performClick();
        Intent toAdd = AppRun.nextStarted(repay);
        AddCreditActivity add = AppRun.open(toAdd);
        pickBank(add, "工商银行");
        AppRun.type(add, R.id.et_credit_cardno, "6225880123456789");
        add.findViewById(R.id.btn_add_credit_continue).performClick();
        assertTrue(AppRun.waitFor(add::isFinishing));
        // The add screen's result is handed back by hand so the repayment screen reloads its
        // cards.
        shadowOf(repay).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());

        ListView cards = (ListView) repay.findViewById(R.id.sclv_credit_pay);
        // Waits for a laid-out child, since swipe() reads the row's position.
        assertTrue(AppRun.waitFor(() -> cards.getChildCount() == 1));
        View row = cards.getChildAt(0);
        assertEquals("工商银行", ((TextView) row.findViewById(R.id.tv_list_added_credit_bankname)).getText().toString());

        // A leftward drag on the row brings up the delete confirmation naming the card's last four
        // digits and its holder.
        swipe(cards, row);
        assertTrue(AppRun.dialog().contains("后4位卡号：6789，持卡人：百付天下"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(AppRun.waitFor(() -> cards.getCount() == 0));
        // gone on the server too
        assertEquals("{\"creditsCardInfoList\":[]}", send(cb -> new AccountInfoTask(cb).queryAccount()).getData());
    }

    @Test
    public void aShortCardNumberKeepsAddingOff() throws Exception {
        AppRun.login("13800000072");
        AddCreditActivity add = Robolectric.buildActivity(AddCreditActivity.class).setup().get();
        pickBank(add, "招商银行");
        View submit = add.findViewById(R.id.btn_add_credit_continue);
        // 13 digits keeps the button off and 14 turns it on, so 14 is the shortest number
        // accepted.
        AppRun.type(add, R.id.et_credit_cardno, "6225880123456");
        assertFalse(submit.isClickable());
        AppRun.type(add, R.id.et_credit_cardno, "62258801234567");
        assertTrue(submit.isClickable());
    }

    @Test
    public void aRepaymentUnderTheMinimumIsRefused() throws Exception {
        AppRun.login("13800000073");
        // 50 is below the 100-yuan minimum; the toast appears and no next screen starts.
        addCard("6225880123450001", "工商银行", "0");
        CreditRepayActivity repay = AppRun.open(AppRun.gridItem(6));
        ListView cards = (ListView) repay.findViewById(R.id.sclv_credit_pay);
        assertTrue(AppRun.waitFor(() -> cards.getCount() == 1));
        cards.performItemClick(cards.getChildAt(0), 0, 0);
        CreditPayInputActivity input = AppRun.open(AppRun.nextStarted(repay));
        ((EditText) input.findViewById(R.id.et_credit_repay_amount)).setText("50");
        ((android.widget.CheckBox) input.findViewById(R.id.cb_read_repay_des)).setChecked(true);
        input.findViewById(R.id.btn_confirm_repay).performClick();
        assertEquals("单笔还款最低金额不能小于100元", AppRun.toast());
        assertNull(shadowOf(input).getNextStartedActivity());
    }

    @Test
    public void reminderIsPostedOnTheRepaymentDay() throws Exception {
        AppRun.login("13800000074");
        // The first card's repayment day is today; the second is shifted ten days within the month
        // (25 gives 15, 5 gives 15), so it never matches today.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        addCard("6225880123450002", "农业银行", String.valueOf(today));
        addCard("6225880123450003", "中国银行", String.valueOf(today <= 20 ? today + 10 : today - 10));
        AppRun.open(new Intent(BaseApplication.getInstance(), HomeActivity.class));
        NotificationManager nm = (NotificationManager) BaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppRun.waitFor(() -> shadowOf(nm).size() > 0));
        // Exactly one notification: the card whose day is today.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(n.tickerText.toString(), n.tickerText.toString().contains(today + "日是您农业银行信用卡-0002还款日"));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CreditRepayActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** Adds a card through the app's own request (AddCreditActivity's step), after the login. */
    private static void addCard(String number, String bank, String day) throws Exception {
        // The last argument is the repayment day; the reply must report success.
        assertTrue(send(cb -> new CreditRepayRequest(cb).submit(number, bank, "", "百付天下", day)).isSuccess());
    }

    /** Runs one of the app's requests and returns its reply. */
    private static BaseEntity send(Consumer<TaskCallback> request) throws Exception {
        // A one-slot array, because the anonymous callback cannot assign a local variable that the
        // waiting lambda reads.
        BaseEntity[] reply = new BaseEntity[1];
        request.accept(new TaskCallback() {
            public void onPreExecute() {
            }

            public void onPostExecute(BaseEntity result) {
                reply[0] = result;
            }
        });
        // Polls until the callback has run; the reply is null until then.
        assertTrue(AppRun.waitFor(() -> reply[0] != null));
        return reply[0];
    }

    /** Opens the bank list from AddCreditActivity, picks the bank and hands the result back. */
    private static void pickBank(AddCreditActivity add, String bank) throws Exception {
        add.findViewById(R.id.rl_add_credit_card).performClick();
        Intent toList = AppRun.nextStarted(add);
        CreditListActivity list = AppRun.open(toList);
        ListView banks = (ListView) list.findViewById(R.id.lv_credit_list);
        // Linear search by bank name; if no row matches, nothing is clicked and the bank-name
        // assertion below fails.
        for (int i = 0; i < banks.getCount(); i++) {
            if (bank.equals(((com.calmeto.mpos.money.bean.SortModel) banks.getItemAtPosition(i)).getName())) {
                banks.performItemClick(null, i, i);
                break;
            }
        }
        shadowOf(add).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(bank, ((TextView) add.findViewById(R.id.tv_selected_bank_name)).getText().toString());
    }

    /**
     * Builds a leftward drag across the row's vertical middle, from x 250 to 50 in 10 ms steps:
     * down, two moves, up. getTop is only meaningful once the row has been laid out.
     */
    private static void swipe(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, y, 0));
    }
}
