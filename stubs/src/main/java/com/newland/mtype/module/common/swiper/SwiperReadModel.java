// Stand-in for the card-reader SDK's SwiperReadModel: the tracks Swiper.readPlainResult returns.
package com.newland.mtype.module.common.swiper;

public enum SwiperReadModel {
    READ_SECOND_TRACK, READ_THIRD_TRACK
}
