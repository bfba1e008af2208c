/*
 * Checks the app's first screens against a back end started once for the class, with one user
 * 13800000001 whose stored password is the MD5 of pass123. Each test builds its own activity with
 * Robolectric, then reads what that activity started next, its toast or its dialog. typeAndLogin
 * fills both fields of a new login screen and clicks login, leaving the outcome to the caller.
 */
package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.util.Md5Util;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** The app's start: Splash opens Login, and Login opens Home for a user registered with the back end. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startBackEnd();
        // The user exists before any test runs, and its password is stored as an MD5 digest, the
        // same way registration stores it.
        StandInServer.get().state().newUser("13800000001", Md5Util.MD5("pass123"));
    }

    @Test
    public void splashOpensLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = AppRun.nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginReachesHomeWithTheSession() throws Exception {
        LoginActivity login = typeAndLogin("13800000001", "pass123");
        Intent next = AppRun.nextStarted(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // A successful login leaves a session id in LoginInfo, and the merchant name equals the
        // phone the user was created with.
        assertNotNull(LoginInfo.getInstance().getSid());
        assertEquals("13800000001", LoginInfo.getInstance().getLoginBean().getMerchName());
    }

    @Test
    public void emptyFieldAndWrongPasswordStayOnLogin() throws Exception {
        LoginActivity login = typeAndLogin("13800000001", "");
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast uses its own layout, so the hint is read from tv_toast_hint instead of from
        // the toast's text.
        TextView hint = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_hint);
        assertEquals("密码不能为空", hint.getText().toString());

        ((EditText) login.findViewById(R.id.et_login_pwd)).setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        assertNull(AppRun.nextStarted(login));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_hint);
        assertEquals("用户名或密码错误", message.getText().toString());
    }

    private static LoginActivity typeAndLogin(String user, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_usrnm)).setText(user);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }
}
