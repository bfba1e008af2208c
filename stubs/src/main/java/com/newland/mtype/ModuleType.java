// Stand-in for the card-reader SDK's ModuleType: the modules of a Device (see Device.getStandardModule).
package com.newland.mtype;

public enum ModuleType {
    COMMON_CARDREADER, COMMON_SWIPER, COMMON_ICCARD, COMMON_EMV, COMMON_ME11EMV, COMMON_PININPUT, COMMON_LCD,
    COMMON_PRINTER, COMMON_STORAGE
}
