package com.calmeto.mpos.support;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.calmeto.mpos.money.AppRun;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.Pipe;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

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

    /** Reads the run's card with the device's card reader: the card number it reports, or null. */
    public static String readCardNumber(final MposDevice device) throws InterruptedException {
        final AtomicReference<String> account = new AtomicReference<String>();
        final MposCardListener listener = new MposCardListener() {
            public void notifyReadCard() {
            }

            public void notifyPinInput() {
            }

            public void cancelReadCard() {
                account.set("");
            }

            public void cancelPinInput() {
            }

            public void failReadCard() {
                account.compareAndSet(null, "");
            }

            public void readCardSuccess(MposCardInfo cardInfo) {
                account.set(cardInfo.getAccount());
            }

            public void inputPinSuccess(MposCardInfo cardInfo) {
            }

            public void emvSecondIssuanceSuccess(MposCardInfo cardInfo) {
            }
        };
        new Thread(() -> device.getMposCardReader().readCard(100, 30, listener)).start();
        AppRun.waitFor(() -> account.get() != null);
        return account.get() == null || account.get().isEmpty() ? null : account.get();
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
