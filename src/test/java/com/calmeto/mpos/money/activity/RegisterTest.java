/*
 * Runs the merchant registration flow through Robolectric screens against a back end started once
 * for the class, then checks what the back end's State recorded. The first test registers a phone
 * with a password and the SMS code read back from State.codes, and checks that the real-name
 * screen refuses an empty form. The second test prepares location, external storage, a media
 * provider and a bonded Bluetooth reader. It then fills every field through child screens opened
 * for a result, submits, logs in and reopens the record. The helpers pick, takePhoto and
 * nextForResult play each child screen's part and hand its result back to the screen that started
 * it.
 */
package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.util.Md5Util;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StandInServer;
import stubs.server.State;

/** A merchant registers itself, then submits its real name, bank card, branch, reader, area and photos. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        // The back end and its State live for the whole class, so both tests share them, and each
        // test uses its own phone number.
        AppRun.startBackEnd();
    }

    @Test
    public void selfRegisterLeadsToRealNameWhichRefusesAnEmptyForm() throws Exception {
        // Splash is set up and the screen it starts is opened as the login; the register link on
        // it then starts the self-register screen.
        LoginActivity login = AppRun.open(AppRun.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        login.findViewById(R.id.tv_login_register).performClick();
        SelfRegisterActivity register = AppRun.open(AppRun.nextStarted(login));
        AppRun.type(register, R.id.et_register_phone, "13900000021");
        AppRun.type(register, R.id.et_register_pwd, "abc123");
        AppRun.type(register, R.id.et_register_pwd_again, "abc123");
        // Sending the code makes the back end record it in state.codes under the phone, so the
        // test reads the code from there instead of knowing it in advance.
        register.findViewById(R.id.btn_send_captcha).performClick();
        State state = StandInServer.get().state();
        assertTrue(AppRun.waitFor(() -> state.codes.containsKey("13900000021")));
        AppRun.type(register, R.id.et_register_valid, state.codes.get("13900000021"));
        register.findViewById(R.id.cb_self_register).performClick();
        // A second password that differs by one character ("abc124" against "abc123") must be
        // refused with the mismatch toast; the matching value is typed back before the real
        // attempt.
        AppRun.type(register, R.id.et_register_pwd_again, "abc124");
        register.findViewById(R.id.btn_self_register).performClick();
        assertEquals("两次密码输入不一致", AppRun.toast());
        AppRun.type(register, R.id.et_register_pwd_again, "abc123");
        register.findViewById(R.id.btn_self_register).performClick();

        Intent next = AppRun.nextStarted(register);
        assertEquals(RealAuthActivity.class.getName(), next.getComponent().getClassName());
        // The back end keeps the MD5 of the password, so the check compares Md5Util.MD5 of the
        // typed text.
        assertEquals(Md5Util.MD5("abc123"), state.users.get("13900000021").md5Pwd);

        RealAuthActivity realAuth = AppRun.open(next);
        realAuth.findViewById(R.id.btn_real_auth_submit).performClick();
        // Submitting the empty form stops at the business address check, and the user's status is
        // still REGISTED.
        assertEquals("请填写经营地址", AppRun.toast());
        assertEquals("REGISTED", state.users.get("13900000021").registStatus);
    }

    @Test
    public void realNameWithPhotosIsKeptAndItsReaderComesWithTheNextLogin() throws Exception {
        // the app's start copies the area database; the merchant has just registered
        AppRun.nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The user is created straight in State instead of through the register screen, and
        // LoginInfo is given its phone so the real-name screen acts for that user.
        State.User user = StandInServer.get().state().newUser("13900000022", Md5Util.MD5("pass123"));
        LoginInfo.getInstance().setUsrNm("13900000022");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        // The area shown later is this address without its leading "中国", e.g. "北京市朝阳区建国路1号".
        System.setProperty("mpos.location.address", "中国北京市朝阳区建国路1号");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera intents need mounted external storage and something answering at
        // MediaStore.AUTHORITY, which MediaProvider supplies.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        RealAuthActivity realAuth = AppRun.open(new Intent(context(), RealAuthActivity.class)
                .putExtra("regist_status", "REGISTED"));

        AppRun.type(realAuth, R.id.et_real_name, "张三");
        AppRun.type(realAuth, R.id.et_real_id, "110105199001011234");
        AppRun.type(realAuth, R.id.et_real_bankno, "6222020000001237");
        // click waits out the screen's one-click-a-second rule; each choice is then made in a
        // child screen by pick.
        click(realAuth, R.id.ll_real_bank);
        pick(realAuth, (BankRegActivity banks) -> clickRow(banks, R.id.lv_bank_reg, 0));
        click(realAuth, R.id.ll_real_bank_switch);
        pick(realAuth, (SelectPlaceActivity place) -> {
            place.findViewById(R.id.rl_select_pandc).performClick();
            pick(place, (ProAndCityActivity province) -> {
                clickRow(province, R.id.lv_pro_city, 0);
                pick(province, (ProAndCityActivity city) -> clickRow(city, R.id.lv_pro_city, 0));
            });
            AppRun.type(place, R.id.et_key_word, "朝阳");
            place.findViewById(R.id.tv_key_word).performClick();
            ListView branches = (ListView) place.findViewById(R.id.lv_branch);
            // The keyword search has to narrow the branch list to exactly one row, and row 0 is
            // that branch.
            assertTrue(AppRun.waitFor(() -> branches.getAdapter() != null && branches.getAdapter().getCount() == 1));
            clickRow(place, R.id.lv_branch, 0);
        });
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:AA:BB:CD");
        shadowOf(reader).setName("C-ME30-1");
        shadowOf(adapter).setEnabled(true);
        // The reader is given a name, the adapter is switched on and the reader is made bonded
        // before the device screen opens.
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        click(realAuth, R.id.ll_real_device);
        pick(realAuth, (DeviceRegistActivity devices) -> {
            // The found broadcast goes out while the device screen is open; its list then holds
            // the single reader, and the row's operate button selects it.
            context().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
            ListView list = (ListView) devices.findViewById(R.id.listview_device);
            assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 1));
            list.getAdapter().getView(0, null, list).findViewById(R.id.btn_device_operate).performClick();
        });
        click(realAuth, R.id.ll_real_operate);
        // Three nested picks choose province row 0, city row 0 and county row 2, which the
        // reopened record later shows as "北京市 北京市 朝阳区".
        pick(realAuth, (SelectOperateActivity province) -> {
            clickRow(province, R.id.lv_pro_city, 0);
            pick(province, (SelectOperateActivity city) -> {
                clickRow(city, R.id.lv_pro_city, 0);
                pick(city, (SelectOperateActivity county) -> clickRow(county, R.id.lv_pro_city, 2));
            });
        });
        int[] photos = { R.id.iv_id_front, R.id.iv_id_back, R.id.iv_bankcard_front, R.id.iv_id_bank };
        for (int i = 0; i < photos.length; i++) {
            realAuth.findViewById(photos[i]).performClick();
            // Each photo view starts the camera; widths 16 to 19 make the four JPEGs differ from
            // one another.
            takePhoto(realAuth, 16 + i);
        }
        assertEquals("北京市朝阳区建国路1号", AppRun.text(realAuth, R.id.tv_real_area));
        realAuth.findViewById(R.id.btn_real_auth_submit).performClick();
        assertTrue(AppRun.waitFor(() -> "注册完成,可以立即登录进行交易".equals(AppRun.dialog())));

        // The serial the back end stored is the reader's address without colons behind "Q0":
        // "00:11:22:AA:BB:CD" gives "Q0001122AABBCD".
        String serial = user.termSns.get(0);
        assertEquals("Q0001122AABBCD", serial);
        AppRun.login("13900000022");
        // After login the status is AUDITING, and the terminal and name come from what was
        // submitted.
        assertEquals("AUDITING", LoginInfo.getInstance().getRegistStatus());
        assertEquals(serial, LoginInfo.getInstance().getLoginBean().getTerminals().get(0).getTermSn());
        assertEquals("张三", LoginInfo.getInstance().getLoginBean().getName());

        // the wallet tab shows the audit, and its registration row brings back the record with the photos sent
        File[] files = new File[4];
        byte[][] taken = new byte[4][];
        for (int i = 0; i < 4; i++) {
            files[i] = new File(Environment.getExternalStorageDirectory(), "yeepay/log/" + (17 + i));
            taken[i] = Files.readAllBytes(files[i].toPath());
            // The four photo files, 17 to 20 under yeepay/log, are read and then deleted, so any
            // bytes found there later were written again by the reopened record.
            assertTrue(files[i].delete());
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.drawer_content_bottom_layout_account).performClick();
        // The account tab is a fragment, so pending transactions are run before its views are
        // looked up.
        home.getSupportFragmentManager().executePendingTransactions();
        assertEquals("审核中", AppRun.text(home, R.id.tv_acc_regist_status));
        home.findViewById(R.id.ll_acc_regist_info).performClick();
        RealAuthActivity again = AppRun.open(AppRun.nextStarted(home));
        assertTrue(AppRun.waitFor(() -> "张三".equals(AppRun.text(again, R.id.et_real_name))));
        assertEquals("中国工商银行北京朝阳支行", AppRun.text(again, R.id.tv_real_bank_switch));
        assertEquals(serial, AppRun.text(again, R.id.tv_real_device));
        assertEquals("北京市 北京市 朝阳区", AppRun.text(again, R.id.tv_real_operate));
        // The reopened record's submit button reads "返回" instead of submitting again.
        assertEquals("返回", AppRun.text(again, R.id.btn_real_auth_submit));
        for (int i = 0; i < 4; i++) {
            File photo = files[i];
            // Each photo file has to come back non-empty and byte for byte equal to what was read
            // before the delete.
            assertTrue(AppRun.waitFor(() -> photo.length() > 0));
            assertArrayEquals(taken[i], Files.readAllBytes(photo.toPath()));
        }
    }

    /**
     * The system's media store, as far as a camera intent of an app that targets Android 10 or before needs
     * it: it scans the file that the photo goes to, and leaves the photo there.
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            // The path argument comes back as a file Uri under EXTRA_STREAM, which points at the
            // file the photo was written to.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded; the other methods store nothing and
            // answer null or zero.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Lets a lambda that may throw checked exceptions work on a typed screen; T comes from the
     * lambda's declared parameter type, e.g. BankRegActivity.
     */
    interface Picker<T> {
        void on(T screen) throws Exception;
    }

    /** Opens the screen that `from` started for a result, lets it pick, and hands its result back. */
    private static <T extends Activity> void pick(Activity from, Picker<T> picker) throws Exception {
        IntentForResult started = nextForResult(from);
        T screen = AppRun.open(started.intent);
        picker.on(screen);
        // The result code and intent are read only once the picked screen is finishing, and are
        // handed to `from` under the request code it was started with.
        assertTrue(AppRun.waitFor(screen::isFinishing));
        shadowOf(from).callOnActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The camera's part: a JPEG (of the given width) where the app asked for it. */
    private static void takePhoto(Activity from, int width) throws Exception {
        IntentForResult camera = nextForResult(from);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The JPEG is written to the path of the app's EXTRA_OUTPUT Uri, so RESULT_OK is sent with
        // a null intent.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(width, 12, BufferedImage.TYPE_INT_RGB), "jpg", new File(out.getPath()));
        shadowOf(from).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
    }

    private static IntentForResult nextForResult(Activity from) throws Exception {
        IntentForResult[] started = new IntentForResult[1];
        // A one-element array lets the lambda keep the start it found.
        assertTrue(AppRun.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null));
        // Consuming it here means a later read of plain starts does not return this same start
        // again.
        shadowOf(from).getNextStartedActivity(); // the same start, in the list of plain starts
        return started[0];
    }

    /** Clicks a view of the registration screen, which takes one click a second. */
    private static void click(Activity screen, int id) {
        // Moving the main looper clock 1100 ms ahead puts each click more than a second after the
        // one before, so the screen does not drop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        screen.findViewById(id).performClick();
    }

    private static void clickRow(Activity screen, int listId, int position) {
        ListView list = (ListView) screen.findViewById(listId);
        // A freshly built view for the row is passed, and the position doubles as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static Context context() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
