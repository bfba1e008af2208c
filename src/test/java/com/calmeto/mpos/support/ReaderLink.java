package com.calmeto.mpos.support;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.support.model.Supplyment;
import com.calmeto.mpos.support.service.CheckBalanceListener;
import com.calmeto.mpos.support.service.ConsumeListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

import stubs.server.StandInServer;
import unnamed.OperateHelper;

/**
 * The host's part in reader tests: puts a stand-in reader at the far end of each Bluetooth socket the app
 * connects (use with @Config(shadows = ReaderLink.class) and set {@link #reader}).
 */
@Implements(BluetoothSocket.class)
public class ReaderLink extends ShadowBluetoothSocket {

    /** A stand-in reader serving one link: the app's bytes arrive on in, its answers go to out. */
    public interface Reader {
        void serve(String address, InputStream in, OutputStream out) throws IOException;
    }

    public static volatile Reader reader;

    /** Connects the reader at address through MposManager, as the device screens do; its device, or null. */
    public static MposDevice connect(MposManager.DeviceType type, String address) throws InterruptedException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final AtomicReference<Object> result = new AtomicReference<Object>();
        MposManager.addDeviceListener(new MposDeviceEventListener() {
            @Override
            public void success(MposDevice device) {
                result.set(device);
            }

            @Override
            public void fail(String message) {
                result.set(message);
            }

            @Override
            public void closed() {
                result.set("closed");
            }
        });
        MposManager.connectDevice(type, RuntimeEnvironment.getApplication(), address);
        AppRun.waitFor(() -> result.get() != null);
        return result.get() instanceof MposDevice ? (MposDevice) result.get() : null;
    }

    /** The back end's hosts up, the card of this number (500.00, PIN 246810) at hand, the reader's serial bound to a merchant. */
    public static void hostsAndCard(String pan, String sn) throws Exception {
        AppRun.startCardHosts();
        AppRun.cardAtHand(pan);
        StandInServer.get().state().newUser(String.valueOf(13900000000L + Math.abs(sn.hashCode() % 100000000)), "").termSns.add(sn);
    }

    /**
     * A balance enquiry through the app's support layer, as the swipe screen runs it: the back end's hosts are up,
     * the run's card is at hand and the reader's serial is bound to a merchant. The PIN is typed on the phone's pad
     * when the reader asks for it. The host's answer: the balance, or the failure's message.
     */
    public static String balance(String pin) throws InterruptedException {
        OperateModel model = new OperateModel();
        model.setOperateType(3);
        Step step = new Step();
        step.pin = pin;
        OperateHelper.execute(model, step);
        step.succeeded();
        return step.result == null ? null : step.result.getResultMesg();
    }

    /** The app's listeners for one step; the cardholder types the PIN on the phone's pad and signs when asked. */
    public static class Step implements MposDeviceEventListener, ConsumeListener, CheckBalanceListener {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile boolean ok;
        public volatile ResultMesg result;

        volatile String pin;

        public boolean succeeded() throws InterruptedException {
            for (int i = 0; i < 3 && done.getCount() > 0; i++) {
                AppRun.waitFor(() -> done.getCount() == 0); // the main looper runs, as the device's callbacks need
            }
            return ok;
        }

        private void end(boolean success, ResultMesg r) {
            ok = success;
            result = r;
            done.countDown();
        }

        @Override
        public void success(MposDevice device) {
            end(true, null);
        }

        @Override
        public void fail(String message) {
            end(false, null);
        }

        @Override
        public void closed() {
            end(false, null);
        }

        @Override
        public void success(ResultMesg r) {
            end(true, r);
        }

        @Override
        public void fail(ResultMesg r) {
            System.out.println("failed: " + r.getResultMesg());
            end(false, r);
        }

        @Override
        public void reverse(ResultMesg r) {
            end(false, r);
        }

        @Override
        public void update(String message) {
        }

        @Override
        public void notifyReadCard() {
        }

        @Override
        public void notifyPinInput() {
        }

        @Override
        public void supply(Supplyment supplyment) {
            supplyment.setReadCardListener(this);
            Thread service = Thread.currentThread();
            new Thread(() -> {
                while (service.getState() != Thread.State.WAITING) {
                    Thread.yield();
                }
                if (supplyment.isInputPin()) {
                    String keys = LibMpos.keyboard(); // the pad's order, as PinInputDialog shows it
                    StringBuilder index = new StringBuilder();
                    for (char digit : pin.toCharArray()) {
                        index.append(keys.indexOf(digit));
                    }
                    supplyment.setPinIndex(index.toString());
                } else {
                    supplyment.signNameOk();
                }
            }).start();
        }
    }

    @RealObject
    private BluetoothSocket socket;
    private InputStream in;
    private OutputStream out;

    @Implementation
    @Override
    protected void connect() throws IOException {
        super.connect();
        Pipe toReader = Pipe.open();
        Pipe toApp = Pipe.open();
        in = Channels.newInputStream(toApp.source());
        out = Channels.newOutputStream(toReader.sink());
        final InputStream readerIn = Channels.newInputStream(toReader.source());
        final OutputStream readerOut = Channels.newOutputStream(toApp.sink());
        final String address = socket.getRemoteDevice().getAddress();
        final Reader r = reader;
        Thread t = new Thread(() -> {
            try {
                r.serve(address, readerIn, readerOut);
            } catch (IOException e) {
                // the link is gone
            } finally {
                try {
                    readerOut.close();
                } catch (IOException ignored) {
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Implementation
    @Override
    protected InputStream getInputStream() {
        return in;
    }

    @Implementation
    @Override
    protected OutputStream getOutputStream() {
        return out;
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        super.close();
        if (out != null) {
            out.close();
        }
    }
}
