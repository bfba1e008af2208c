// Stand-in for the card-reader SDK's Swiper: the tracks of the swiped card (see CardReader for the card), in
// plain text. A chip card is inserted, not swiped, so it gives no tracks.
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.cardreader.CardReader;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class Swiper {

    public SwipResult readPlainResult(SwiperReadModel[] models) {
        String track2 = CardReader.track2();
        if (track2 == null || CardReader.isIc()) {
            return new SwipResult(null, null, null, null, null);
        }
        byte[] second = Arrays.asList(models).contains(SwiperReadModel.READ_SECOND_TRACK)
                ? track2.getBytes(StandardCharsets.US_ASCII) : null;
        // the card has no first or third track
        return new SwipResult(SwipResultType.SUCCESS, null, second, null, new SwipResult.Account(CardReader.pan()));
    }
}
