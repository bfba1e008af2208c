// Stand-in for the card-reader SDK's CardRule: whether a chip card may also be read by its stripe. This
// stand-in's card is either inserted or swiped (see CardReader), so the rule changes nothing.
package com.newland.mtype.module.common.cardreader;

public enum CardRule {
    ALLOW_LOWER, UN_ALLOW_LOWER
}
