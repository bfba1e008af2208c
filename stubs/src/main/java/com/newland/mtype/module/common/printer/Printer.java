// Stand-in for the card-reader SDK's Printer: the reader's receipt printer. What it prints goes to its paper,
// kept in memory (an image as a line naming its size).
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import java.util.concurrent.TimeUnit;

public class Printer {

    private final StringBuilder paper = new StringBuilder();

    public synchronized void init() {
        paper.setLength(0);
    }

    public synchronized void print(String text, long timeout, TimeUnit unit) {
        paper.append(text).append('\n');
    }

    public synchronized void print(int offset, Bitmap bitmap, long timeout, TimeUnit unit) {
        paper.append("[image ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append("]\n");
    }
}
