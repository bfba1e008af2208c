// Stand-in for the card-reader SDK's ME11External, the audio reader's combined card read. It answers at once with
// the card the run presents (see stubs.reader.Card): a chip card as read by COMMON_ICCARD (its data then comes from the
// EMV flow), a stripe card as swiped, in plain text (see Swiper); with no such card it throws, as a timeout would.
package com.newland.mtype.module.external.me11;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import stubs.reader.Card;

public class ME11External {

    private final Device device;

    public ME11External(Device device) {
        this.device = device;
    }

    public ME11SwipResult openCardReader(ModuleType[] readers, long timeout, TimeUnit unit, SwiperReadModel[] models,
            byte trackFlags, String readMode, WorkingKey key, byte[] random, Object extra1, Object extra2) {
        ModuleType reader = Card.isIc() ? ModuleType.COMMON_ICCARD : ModuleType.COMMON_SWIPER;
        if (Card.track2() == null || !Arrays.asList(readers).contains(reader)) {
            throw new IllegalStateException("no card read within " + timeout + " " + unit);
        }
        SwipResult swipe = reader == ModuleType.COMMON_ICCARD ? new SwipResult(null, null, null, null, null)
                : ((Swiper) device.getStandardModule(ModuleType.COMMON_SWIPER)).readPlainResult(models);
        return new ME11SwipResult(new ModuleType[] { reader }, swipe);
    }
}
