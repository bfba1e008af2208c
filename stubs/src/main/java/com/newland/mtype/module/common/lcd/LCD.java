// Stand-in for the card-reader SDK's LCD: the reader's display. It holds the text last drawn; the time a text
// stays up is not kept.
package com.newland.mtype.module.common.lcd;

public class LCD {

    private String text = "";

    public synchronized void drawWithinTime(String message, int seconds) {
        text = message;
    }

    public synchronized void clearScreen() {
        text = "";
    }
}
