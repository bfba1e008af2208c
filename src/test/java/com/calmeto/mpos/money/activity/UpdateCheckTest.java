/*
 * Drives the update check, whose offer the back end reads from standin.update.* system properties.
 * backEnd sets the apk path, version and info once, and each test sets the flag before building
 * the screen that runs the check. Flag 2 offers an optional update whose ignore button lets Splash
 * go on to Login. Flag 1 hides that button, and its download ends in an install intent for the apk
 * file's bytes. The drawer tests log in, open Home and pick drawer row 2 to run the same check.
 */
package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The update check at the app's start (an optional update can be ignored, a forced one is downloaded) and from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * These bytes are written to the temporary apk, and the install test compares the downloaded
     * file against them.
     */
    private static final byte[] APK = "PK\3\4 release 9.1".getBytes();

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startBackEnd();
        // The temporary apk is removed when the JVM exits.
        File apk = File.createTempFile("mpos-", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), APK);
        System.setProperty("standin.update.apk", apk.getPath());
        System.setProperty("standin.update.version", "9.1");
        System.setProperty("standin.update.info", "修复已知问题");
    }

    @AfterClass
    public static void noMoreUpdate() {
        // All four properties are cleared, the per-test flag included, so later test classes in
        // the same JVM see no update.
        for (String p : new String[] { "apk", "version", "info", "flag" }) {
            System.clearProperty("standin.update." + p);
        }
    }

    @Test
    public void optionalUpdateCanBeIgnored() throws Exception {
        // The flag is set before Splash is built, because the check runs at its start.
        System.setProperty("standin.update.flag", "2");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog offer = offer();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.btn_negative).getVisibility());
        assertEquals("忽略", ((TextView) offer.findViewById(R.id.btn_negative)).getText().toString());
        offer.findViewById(R.id.btn_negative).performClick();
        // Ignoring the optional update lets Splash carry on to Login.
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateIsDownloadedAndInstalled() throws Exception {
        System.setProperty("standin.update.flag", "1");
        // Mounted external storage is set up before the forced download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog offer = offer();
        assertEquals(View.GONE, offer.findViewById(R.id.btn_negative).getVisibility());
        // The neutral button starts the download.
        offer.findViewById(R.id.btn_neutral).performClick();

        Intent install = AppRun.nextStarted(splash);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file at the install intent's data path has to hold exactly the APK bytes.
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void drawerCheckOffersTheUpdateToo() throws Exception {
        System.setProperty("standin.update.flag", "2");
        AppRun.login("13900000051");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.drawer_content_top_toggle).performClick();
        ((ListView) home.get().findViewById(R.id.frag_drawer_listview)).performItemClick(null, 2, 2);
        assertEquals(View.VISIBLE, offer().findViewById(R.id.btn_negative).getVisibility());
        // Home is taken through pause, stop and destroy at the end of the test.
        home.pause().stop().destroy();
    }

    @Test
    public void forcedUpdateFromTheDrawerClosesTheAppWhenItsDownloadIsCancelled() throws Exception {
        System.setProperty("standin.update.flag", "1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.login("13900000052");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.drawer_content_top_toggle).performClick();
        ((ListView) home.findViewById(R.id.frag_drawer_listview)).performItemClick(null, 2, 2);
        offer().findViewById(R.id.btn_neutral).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(AppRun.waitFor(home::isFinishing));
    }

    /** The update dialog that the start shows, once it shows the new version. */
    private static Dialog offer() throws Exception {
        // The dialog text is "新版本：" plus the version, a blank line, then the info, e.g.
        // "新版本：9.1\n\n修复已知问题".
        assertTrue(AppRun.waitFor(() -> "新版本：9.1\n\n修复已知问题".equals(AppRun.dialog())));
        return ShadowDialog.getLatestDialog();
    }
}
