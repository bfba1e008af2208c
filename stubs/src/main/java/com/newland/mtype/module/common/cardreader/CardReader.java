// Stand-in for the card-reader SDK's CardReader, the reader's stripe reader and chip slot. The only card here is
// the one the run describes in system properties:
//   mpos.card.track2  track 2 as on the stripe, e.g. 6222020000001234=25121010000000000000; without it, no card
//   mpos.card.pan     the card number (default: track 2 up to '=')
//   mpos.card.expiry  YYMM (default: the 4 digits after '=' in track 2)
//   mpos.card.pin     the PIN the cardholder types (absent or empty: Enter without a PIN)
//   mpos.card.ic      true: a chip card, inserted (the EMV path, see EmvTransController); else a stripe card, swiped
//   mpos.card.seq     chip cards: the card sequence number (tag 5F34), e.g. 001; the card has none without it
// The card is presented as soon as the app opens the reader. With no card of a kind the app opened the reader for,
// the reader waits until the timeout, or until the app cancels the read, and answers a failed event.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class CardReader {

    private final Device device;
    private boolean canceled;

    public CardReader(Device device) {
        this.device = device;
    }

    public void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String message, CardRule rule,
            DeviceEventListener<OpenCardReaderEvent> listener) {
        OpenCardType kind = isIc() ? OpenCardType.ICCARD : OpenCardType.SWIPER;
        OpenCardReaderEvent event;
        if (track2() != null && Arrays.asList(types).contains(kind)) {
            ModuleType reader = kind == OpenCardType.ICCARD ? ModuleType.COMMON_ICCARD : ModuleType.COMMON_SWIPER;
            event = new OpenCardReaderEvent(true, false, new ModuleType[] { reader });
        } else {
            event = new OpenCardReaderEvent(false, awaitCancel(unit.toMillis(timeout)), null);
        }
        listener.onEvent(event, listener.getUIHandler());
    }

    /** Waits out the timeout for a card that does not come; true when the app cancels the read first. */
    private synchronized boolean awaitCancel(long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!canceled && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        boolean wasCanceled = canceled;
        canceled = false;
        return wasCanceled;
    }

    public synchronized void cancelCardRead() {
        canceled = true;
        notifyAll();
    }

    public void closeCardReader() {
    }

    /** Track 2 of the card, or null when the run presents no card. */
    public static String track2() {
        String t = System.getProperty("mpos.card.track2");
        return t == null || t.isEmpty() ? null : t;
    }

    public static String pan() {
        String pan = System.getProperty("mpos.card.pan");
        String t = track2();
        if ((pan == null || pan.isEmpty()) && t != null) {
            pan = t.split("[=D]")[0];
        }
        return pan;
    }

    /** YYMM */
    public static String expiry() {
        String e = System.getProperty("mpos.card.expiry");
        String t = track2();
        if ((e == null || e.isEmpty()) && t != null && t.matches("\\d+[=D]\\d{4}.*")) {
            e = t.split("[=D]")[1].substring(0, 4);
        }
        return e;
    }

    /** The PIN the cardholder types; "" for none. */
    public static String pin() {
        return System.getProperty("mpos.card.pin", "");
    }

    public static boolean isIc() {
        return Boolean.getBoolean("mpos.card.ic");
    }

    /** The chip's card sequence number, or null. */
    public static String sequence() {
        return System.getProperty("mpos.card.seq");
    }
}
