// Stand-in for the card-reader SDK's WorkingKey: names a key of PinInput by its index.
package com.newland.mtype.module.common.pin;

public class WorkingKey {

    final int index;

    public WorkingKey(int index) {
        this.index = index;
    }
}
