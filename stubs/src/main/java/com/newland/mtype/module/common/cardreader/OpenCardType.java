// Stand-in for the card-reader SDK's OpenCardType: the readers CardReader.openCardReader waits on.
package com.newland.mtype.module.common.cardreader;

public enum OpenCardType {
    SWIPER, ICCARD
}
