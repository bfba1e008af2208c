package com.calmeto.mpos.money;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calmeto.mpos.money.activity.HomeActivity;
import com.calmeto.mpos.money.activity.LoginActivity;
import com.calmeto.mpos.money.util.Md5Util;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubs.server.StandInServer;
import stubs.server.State;

/** The host's part in tests: the stand-in back end in-process, the settings that point at it, and waiting. */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the stand-in back end (once) and points the app's HTTP proxy setting at it. */
    public static void startBackEnd() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StandInServer.start(0)));
    }

    /** Logs in through LoginActivity as the phone's user (password "pass123"), registering it first if new. */
    public static State.User login(String phone) throws Exception {
        State state = StandInServer.get().state();
        State.User user = state.users.containsKey(phone) ? state.users.get(phone) : state.newUser(phone, Md5Util.MD5("pass123"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_login_usrnm)).setText(phone);
        ((TextView) login.findViewById(R.id.et_login_pwd)).setText("pass123");
        login.findViewById(R.id.btn_login).performClick();
        nextStarted(login);
        return user;
    }

    /** Runs the main looper, while background tasks finish, until the condition holds (10 s at most). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Waits for the activity to start another screen and returns that intent, or null. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds and starts the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The screen that Home's grid item opens for the logged-in merchant. */
    public static Intent gridItem(int position) throws Exception {
        HomeActivity.isDrawerOpen = false; // as in a fresh app process
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AdapterView<?> grid = home.findViewById(R.id.home_frag_gridview);
        grid.performItemClick(null, position, position);
        return nextStarted(home);
    }

    /** The message of the last message dialog (ThreeButtonDialog) still showing, or null. */
    public static String dialog() {
        String message = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            TextView hint = d.isShowing() ? (TextView) d.findViewById(R.id.tv_dialog_hint) : null;
            message = hint == null ? message : hint.getText().toString();
        }
        return message;
    }

    /** The text of the last toast (ToastUtil), or null. */
    public static String toast() {
        android.widget.Toast t = org.robolectric.shadows.ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.tv_toast_hint)).getText().toString();
    }
}
