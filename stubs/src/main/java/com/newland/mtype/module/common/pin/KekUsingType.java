// Stand-in for the card-reader SDK's KekUsingType: what a loaded main key is encrypted under; MAIN_KEY: the
// transport key that the kek index names (see PinInput).
package com.newland.mtype.module.common.pin;

public enum KekUsingType {
    MAIN_KEY
}
