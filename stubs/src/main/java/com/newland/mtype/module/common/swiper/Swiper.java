// Stand-in for the card-reader SDK's Swiper: the tracks of the swiped card (see stubs.reader.Card for the card), in
// plain text. A chip card is inserted, not swiped, so it gives no tracks.
package com.newland.mtype.module.common.swiper;


import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubs.reader.Card;

public class Swiper {

    public SwipResult readPlainResult(SwiperReadModel[] models) {
        String track2 = Card.track2();
        if (track2 == null || Card.isIc()) {
            return new SwipResult(null, null, null, null, null);
        }
        byte[] second = Arrays.asList(models).contains(SwiperReadModel.READ_SECOND_TRACK)
                ? track2.getBytes(StandardCharsets.US_ASCII) : null;
        // the card has no first or third track
        return new SwipResult(SwipResultType.SUCCESS, null, second, null, new SwipResult.Account(Card.pan()));
    }
}
