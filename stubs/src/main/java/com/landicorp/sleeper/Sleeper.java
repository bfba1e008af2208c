// Stand-in for the card-reader vendor's Sleeper: blocks the calling thread for a while.
package com.landicorp.sleeper;

public class Sleeper {

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
