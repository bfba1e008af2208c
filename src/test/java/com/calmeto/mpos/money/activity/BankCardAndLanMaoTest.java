package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.util.Md5Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;
import stubs.server.State;

/** Home grid 8 (bind a bank card by SMS code, union-smart accounts) and grid 7. */
@RunWith(RobolectricTestRunner.class)
public class BankCardAndLanMaoTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        // Runs once for the class; every test then shares the same server state, which is why each
        // test uses its own phone number.
        AppRun.startBackEnd();
    }

    @Before
    public void freshApp() {
        // a fresh process: no login and a closed drawer (statics that other tests leave behind)
        LoginInfo.getInstance().cleanLoginInfo();
        HomeActivity.isDrawerOpen = false;
    }

    @Test
    public void bindABankCardBySmsCode() throws Exception {
        // These fields form the settlement card that the card list shows as its single row at the
        // first assertion.
        State.User u = StandInServer.get().state().newUser("13800000081", Md5Util.MD5("pass123"));
        u.payFunction = "2";
        u.name = "张三";
        u.idCardNo = "110101199001011234";
        u.bankCardNo = "6222020200112233445";
        u.bankCode = "ICBC";
        AppRun.login(u.phone);
        HomeActivity home = AppRun.open(new Intent(BaseApplication.getInstance(), HomeActivity.class));
        ((GridView) home.findViewById(R.id.home_frag_gridview)).performItemClick(null, 8, 8);
        // Built from the intent that home started, so the screen gets its extras; the controller
        // is kept so it can be paused and resumed later to reload the list.
        ActivityController<MyBankCardActivity> mine = Robolectric.buildActivity(MyBankCardActivity.class, AppRun.nextStarted(home)).setup();
        ListView cards = (ListView) mine.get().findViewById(R.id.lv_bankcard_list);
        assertEquals(1, cards.getCount()); // the settlement card

        mine.get().findViewById(R.id.ll_add_bankcard).performClick();
        BindCardSupplyActivity bind = AppRun.open(AppRun.nextStarted(mine.get()));
        bind.findViewById(R.id.tr_select_bank).performClick();
        Intent toBanks = AppRun.nextStarted(bind);
        BankRegforBindcardActivity banks = AppRun.open(toBanks);
        ((ListView) banks.findViewById(R.id.lv_bank_reg)).performItemClick(null, 1, 1);
        // Robolectric does not run the started screen or return its result on its own, so the
        // picker's result is handed back to the bind screen by hand.
        shadowOf(bind).receiveResult(toBanks, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        ((EditText) bind.findViewById(R.id.et_input_cardno)).setText("6228480012345678901");
        ((EditText) bind.findViewById(R.id.et_input_phonenum)).setText("13900000001");
        bind.findViewById(R.id.btn_get_verifycode).performClick();
        // The toast is the sign that the code request has returned, so the server has recorded the
        // flow read next.
        assertTrue(AppRun.waitFor(() -> ShadowToast.getLatestToast() != null));
        // The flow is matched by the user's merchant id; findFirst().get() throws, failing the
        // test, if the server holds none.
        State.Flow flow = StandInServer.get().state().flows.values().stream()
                .filter(f -> f.customerNo.equals(u.merchId)).findFirst().get();

        EditText code = (EditText) bind.findViewById(R.id.et_input_verifycode);
        // Always types a code that differs from the real one: when the real code is 111111 it
        // types 222222, otherwise 111111.
        code.setText(flow.code.equals("111111") ? "222222" : "111111");
        bind.findViewById(R.id.btn_bindcard_commit).performClick();
        assertTrue(AppRun.waitFor(() -> dialogShows("验证码错误")));
        // With this dialog dismissed, dialogShows stays false until the next dialog is up.
        ShadowDialog.getLatestDialog().dismiss();

        code.setText(flow.code);
        bind.findViewById(R.id.btn_bindcard_commit).performClick();
        assertTrue(AppRun.waitFor(() -> dialogShows("绑卡成功")));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neutral).performClick();
        assertTrue(bind.isFinishing());

        mine.pause().resume();
        // Waits on both the adapter count and the laid-out children, because getChildAt below
        // needs real row views.
        assertTrue(AppRun.waitFor(() -> cards.getCount() == 2 && cards.getChildCount() == 2));
        assertEquals("农业银行", ((TextView) cards.getChildAt(1).findViewById(R.id.tv_list_bankname)).getText().toString());
        // Only the last four digits of 6228480012345678901 remain visible.
        assertEquals("**** **** **** 8901", ((TextView) cards.getChildAt(1).findViewById(R.id.tv_list_bankno)).getText().toString());
    }

    @Test
    public void gridSevenOpensLanMao() throws Exception {
        AppRun.login("13800000082");
        HomeActivity home = AppRun.open(new Intent(BaseApplication.getInstance(), HomeActivity.class));
        ((GridView) home.findViewById(R.id.home_frag_gridview)).performItemClick(null, 7, 7);
        LanMaoActivity lanMao = AppRun.open(AppRun.nextStarted(home));
        assertEquals("懒猫", ((TextView) lanMao.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Returns false rather than throwing while no dialog exists or the latest one is closed, so
     * waitFor can poll it.
     */
    private static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView hint = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_dialog_hint);
        return hint != null && text.equals(hint.getText().toString());
    }
}
