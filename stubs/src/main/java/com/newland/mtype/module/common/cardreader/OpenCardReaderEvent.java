// Stand-in for the card-reader SDK's OpenCardReaderEvent: the answer to CardReader.openCardReader, with the
// reader (swiper or chip slot) that read a card.
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;

public class OpenCardReaderEvent implements DeviceEvent {

    private final boolean success;
    private final boolean userCanceled;
    private final ModuleType[] openedCardReaders;

    public OpenCardReaderEvent(boolean success, boolean userCanceled, ModuleType[] openedCardReaders) {
        this.success = success;
        this.userCanceled = userCanceled;
        this.openedCardReaders = openedCardReaders;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isUserCanceled() {
        return userCanceled;
    }

    public ModuleType[] getOpenedCardReaders() {
        return openedCardReaders;
    }
}
