/*
 * Provides the printer interface for the WP30 with no printing behind it. initPrinter reports
 * false, and the three print methods return at once without sending anything or calling their
 * listener.
 */
package com.calmeto.mpos.support.wp30;

import android.graphics.Bitmap;

import com.calmeto.mpos.support.MposPrinter;
import com.calmeto.mpos.support.MposPrinterFontSize;
import com.calmeto.mpos.support.MposPrinterListener;

import unnamed.Wp30Connector;

public class WP30Printer implements MposPrinter {

    private Wp30Connector device;

    public WP30Printer(Wp30Connector device) {
        this.device = device;
    }

    @Override
    public boolean initPrinter() {
        // Reports the printer as not initialised, whatever the device state.
        return false;
    }

    @Override
    public void printWithString(String content, int printTime, MposPrinterListener listener) {
    }

    @Override
    public void printWithString(String content, int printTime, MposPrinterFontSize fontSize, MposPrinterListener listener) {
    }

    @Override
    public void printWithBitmap(Bitmap bitmap, int printTime, MposPrinterListener listener) {
    }
}
