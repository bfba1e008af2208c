package com.calmeto.mpos.support.wp30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.calmeto.mpos.support.MposDevice;
import com.calmeto.mpos.support.MposManager;
import com.calmeto.mpos.support.ReaderLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.reader.Wp30Reader;

/** The WP30 reader (DeviceType.START) through MposManager, over its own byte protocol to the stand-in reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderLink.class)
public class WP30DriverTest {

    /**
     * Clears the card's track property so it does not carry into later tests.
     */
    @After
    public void noCard() {
        System.clearProperty("mpos.card.track2");
    }

    @Test
    public void connectsWithTheReadersSerialAndTellsTheSwipedCardsBalance() throws Exception {
        ReaderLink.reader = (address, in, out) -> Wp30Reader.at(address).serve(in, out);
        ReaderLink.hostsAndCard("6222020000001234", "WP001122AABB30");

        MposDevice device = ReaderLink.connect(MposManager.DeviceType.START, "00:11:22:AA:BB:30");

        assertNotNull(device);
        assertEquals("WP001122AABB30", MposManager.getDeviceSN());
        assertEquals("500.00", ReaderLink.balance("246810"));
    }
}
