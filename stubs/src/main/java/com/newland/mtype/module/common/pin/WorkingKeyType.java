// Stand-in for the card-reader SDK's WorkingKeyType: what a working key is for. PinInput stores keys by index
// and does not restrict their use by type.
package com.newland.mtype.module.common.pin;

public enum WorkingKeyType {
    MAC, PININPUT
}
