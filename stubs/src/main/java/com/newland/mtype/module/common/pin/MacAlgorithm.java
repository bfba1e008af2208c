// Stand-in for the card-reader SDK's MacAlgorithm; MAC_ECB is described in PinInput.
package com.newland.mtype.module.common.pin;

public enum MacAlgorithm {
    MAC_ECB
}
