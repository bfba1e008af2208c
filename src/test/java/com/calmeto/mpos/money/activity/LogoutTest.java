/*
 * Checks that both ways out of Home finish it and that the server drops the session id the login
 * recorded. The home helper logs in, asserts the session exists, then builds Home. Each test reads
 * the sid before leaving so it can look for the sid afterwards. At the end the controller takes
 * the finished activity through pause, stop and destroy.
 */
package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandInServer;

/** Logging out from Home, by the drawer's exit or by pressing back twice, ends the session and the screens. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startBackEnd();
    }

    @Test
    public void drawerExitLogsOut() throws Exception {
        ActivityController<HomeActivity> controller = home("13900000061");
        HomeActivity home = controller.get();
        // Read before logging out, so the check afterwards still has the id.
        String sid = LoginInfo.getInstance().getSid();
        home.findViewById(R.id.drawer_content_top_toggle).performClick();
        home.findViewById(R.id.frag_drawer_exit).performClick();
        assertTrue(home.isFinishing());
        // The session is removed asynchronously, so the test polls instead of checking once.
        assertTrue(AppRun.waitFor(() -> !sessions().containsKey(sid)));
        controller.pause().stop().destroy();
    }

    @Test
    public void secondBackLogsOut() throws Exception {
        ActivityController<HomeActivity> controller = home("13900000062");
        HomeActivity home = controller.get();
        String sid = LoginInfo.getInstance().getSid();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only warns and keeps Home open.
        assertEquals("再按一次退出程序", AppRun.toast());
        assertFalse(home.isFinishing());
        // The second press follows at once, with no time passing, and finishes Home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        assertTrue(AppRun.waitFor(() -> !sessions().containsKey(sid)));
        controller.pause().stop().destroy();
    }

    /** Home after a login; the test destroys it once it has finished, as the system does. */
    private static ActivityController<HomeActivity> home(String phone) throws Exception {
        AppRun.login(phone);
        // Proves the session exists, so its absence later can only come from the logout.
        assertTrue(sessions().containsKey(LoginInfo.getInstance().getSid()));
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    private static Map<String, String> sessions() {
        // The server's live sessions, keyed by sid.
        return StandInServer.get().state().sessions;
    }
}
