/*
 * Covers password recovery and password change through their screens, reading the server's state
 * directly. For recovery, the test registers a user, requests an SMS code, and takes that code
 * from the server's map of sent codes. It then sets a new password on the second screen, and a
 * login with that password must start Home. For the change, the test logs in through AppRun, which
 * leaves pass123 as the old password. It opens the wallet tab and checks that a wrong old password
 * is refused before the right one succeeds. logIn, change and wallet only type and tap, so waiting
 * is left to their callers.
 */
package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.util.Md5Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import stubs.server.State;

/** A forgotten password recovered by SMS code, and a password changed from the wallet tab. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startBackEnd();
    }

    @Test
    public void recoveredPasswordLogsIn() throws Exception {
        State state = StandInServer.get().state();
        state.newUser("13900000031", Md5Util.MD5("old123"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        RecoverPwdActivity1 step1 = AppRun.open(AppRun.nextStarted(login));
        AppRun.type(step1, R.id.pwd_recover_input_phone, "13900000031");
        step1.findViewById(R.id.pwd_recover_send_captcha).performClick();
        // The code is sent asynchronously, so the test waits until the server has recorded one for
        // this phone.
        assertTrue(AppRun.waitFor(() -> state.codes.containsKey("13900000031")));
        AppRun.type(step1, R.id.pwd_recover_captcha, state.codes.get("13900000031"));
        step1.findViewById(R.id.pwd_recover_next).performClick();

        RecoverPwdActivity2 step2 = AppRun.open(AppRun.nextStarted(step1));
        // The field with old in its id takes the first entry of the new password, and the again
        // field repeats it.
        AppRun.type(step2, R.id.pwd_recover_old_pwd, "new456");
        AppRun.type(step2, R.id.pwd_recover_new_pwd_again, "new456");
        step2.findViewById(R.id.pwd_recover_submit).performClick();
        // A successful submit returns to a new login screen.
        LoginActivity again = AppRun.open(AppRun.nextStarted(step2));

        logIn(again, "13900000031", "new456");
        // Success is judged by Home being the next screen the login starts.
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void changedPasswordLogsInAndAWrongOldOneIsRefused() throws Exception {
        AppRun.login("13900000032");
        HomeActivity home = wallet();
        home.findViewById(R.id.ll_acc_modify_pwd).performClick();
        ModifyPwdActivity modify = AppRun.open(AppRun.nextStarted(home));
        change(modify, "wrong1", "new789");
        // A wrong old password keeps the screen open with an error dialog, so the same screen is
        // reused for the second attempt.
        assertTrue(AppRun.waitFor(() -> "原密码错误".equals(AppRun.dialog())));

        change(modify, "pass123", "new789");
        // A successful change finishes the screen.
        assertTrue(AppRun.waitFor(modify::isFinishing));
        assertEquals("密码修改成功", AppRun.toast());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13900000032", "pass123");
        // The old password is refused; the same login screen then takes the new one.
        assertTrue(AppRun.waitFor(() -> "用户名或密码错误".equals(AppRun.dialog())));
        logIn(login, "13900000032", "new789");
        assertEquals(HomeActivity.class.getName(), AppRun.nextStarted(login).getComponent().getClassName());
    }

    private static HomeActivity wallet() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.drawer_content_bottom_layout_account).performClick();
        // Runs the tab's fragment transaction now, so the wallet's views exist when the caller
        // looks them up.
        home.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    private static void change(ModifyPwdActivity modify, String old, String now) {
        AppRun.type(modify, R.id.pwd_modify_old_pwd, old);
        AppRun.type(modify, R.id.pwd_modify_new_pwd, now);
        AppRun.type(modify, R.id.pwd_modify_new_pwd_again, now);
        modify.findViewById(R.id.pwd_modify_submit).performClick();
    }

    private static void logIn(LoginActivity login, String user, String pwd) {
        AppRun.type(login, R.id.et_login_usrnm, user);
        AppRun.type(login, R.id.et_login_pwd, pwd);
        login.findViewById(R.id.btn_login).performClick();
    }
}
