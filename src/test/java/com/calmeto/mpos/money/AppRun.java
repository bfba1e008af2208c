package com.calmeto.mpos.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.money.activity.DeviceConnectActivity;
import com.calmeto.mpos.money.activity.HomeActivity;
import com.calmeto.mpos.money.activity.LoginActivity;
import com.calmeto.mpos.money.activity.ReceiptActivity;
import com.calmeto.mpos.money.activity.SignatureActivity;
import com.calmeto.mpos.money.activity.SwipCardActivity;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.bean.DeviceInfo;
import com.calmeto.mpos.money.bean.DeviceInfo.DevConStus;
import com.calmeto.mpos.money.util.Md5Util;
import com.calmeto.mpos.support.MposManager;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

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

    /** Starts the back end and points the card-reader flow at its POS and TMS hosts; the cardholder's PIN is 246810. */
    public static void startCardHosts() throws Exception {
        startBackEnd();
        StandInServer server = StandInServer.get();
        System.setProperty("mpos.host", "127.0.0.1");
        System.setProperty("mpos.port", String.valueOf(server.posPort()));
        System.setProperty("mpos.tms.port", String.valueOf(server.tmsPort()));
        System.setProperty("mpos.card.pin", "246810");
    }

    /** No reader connected yet, Bluetooth on, storage mounted; the card of this number (500.00) is at hand. */
    public static State.Card cardAtHand(String pan) {
        MposManager.disconnect();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where the app keeps signatures and receipts
        System.clearProperty("mpos.reader.sn");
        System.setProperty("mpos.card.track2", pan + "=25121010000000000000");
        return StandInServer.get().state().addCard(pan, "246810", 50000);
    }

    /** The swipe screen that the intent leads to: through DeviceConnectActivity, with this reader, while none is connected. */
    public static SwipCardActivity swipe(Intent next, String address, String sn) throws Exception {
        if (DeviceConnectActivity.class.getName().equals(next.getComponent().getClassName())) {
            DeviceConnectActivity connect = open(next);
            tapReader(connect, R.id.listview_device, address, sn);
            next = nextStarted(connect);
            assertNotNull("not connected", next);
        }
        assertEquals(SwipCardActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** Robolectric's Bluetooth adapter reports the reader of this address and serial (the host's part); the user taps its row. */
    public static void tapReader(Activity screen, int listId, String address, String sn) throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice reader = adapter.getRemoteDevice(address);
        shadowOf(reader).setName("C-ME30-" + sn.substring(sn.length() - 5));
        shadowOf(adapter).setBondedDevices(Collections.singleton(reader));
        BaseApplication.getInstance().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        ListView list = screen.findViewById(listId);
        assertTrue(waitFor(() -> ((DeviceInfo) list.getAdapter().getItem(0)).getStatus() == DevConStus.toconnect));
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn_device_operate).performClick();
    }

    /** The cardholder signs on the screen that the swipe leads to; returns the receipt that follows, once shown. */
    public static ReceiptActivity signed(SwipCardActivity swip) throws Exception {
        SignatureActivity sign = open(nextStarted(swip));
        ViewGroup area = sign.findViewById(R.id.rl_signArea);
        assertTrue(waitFor(() -> area.getChildCount() == 2)); // the canvas and its watermark
        View canvas = area.getChildAt(0);
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(0, 10 * i, actions[i], 50 + 40 * i, 80 + 20 * i, 0);
            canvas.dispatchTouchEvent(e);
            e.recycle();
        }
        sign.findViewById(R.id.btn_signature_confirm).performClick();
        ReceiptActivity receipt = open(nextStarted(sign));
        ImageView image = receipt.findViewById(R.id.iv_receipt_show);
        assertTrue(waitFor(() -> image.getDrawable() != null));
        return receipt;
    }

    /** The user types the text into the screen's field, in place of what it held, one key after another. */
    public static void type(Activity screen, int id, String text) {
        TextView field = screen.findViewById(id);
        field.setText("");
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    /** The text that the screen's view shows. */
    public static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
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
