// Stand-in for the card-reader SDK's CardReader, the reader's stripe reader and chip slot. The only card here is
// the one the run describes in system properties (stubs.reader.Card); a chip card (mpos.card.ic) takes the EMV
// path, see EmvTransController.
// The card is presented as soon as the app opens the reader. With no card of a kind the app opened the reader for,
// the reader waits until the timeout, or until the app cancels the read, and answers a failed event.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.reader.Card;

public class CardReader {

    private final Device device;
    private boolean canceled;

    public CardReader(Device device) {
        this.device = device;
    }

    public void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String message, CardRule rule,
            DeviceEventListener<OpenCardReaderEvent> listener) {
        OpenCardType kind = Card.isIc() ? OpenCardType.ICCARD : OpenCardType.SWIPER;
        OpenCardReaderEvent event;
        if (Card.track2() != null && Arrays.asList(types).contains(kind)) {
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
}
