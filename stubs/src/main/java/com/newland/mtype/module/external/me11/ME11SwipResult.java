// Stand-in for the card-reader SDK's ME11SwipResult: what ME11External.openCardReader read, and with which reader.
package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.swiper.SwipResult;

public class ME11SwipResult extends SwipResult {

    private final ModuleType[] readModels;

    public ME11SwipResult(ModuleType[] readModels, SwipResult swipe) {
        super(swipe.getRsltType(), swipe.getFirstTrackData(), swipe.getSecondTrackData(), swipe.getThirdTrackData(),
                swipe.getAccount());
        this.readModels = readModels;
    }

    /** The reader that read the card (COMMON_SWIPER or COMMON_ICCARD). */
    public ModuleType[] getReadModels() {
        return readModels;
    }
}
