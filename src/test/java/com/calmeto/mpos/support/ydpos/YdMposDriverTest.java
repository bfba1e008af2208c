package com.calmeto.mpos.support.ydpos;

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

import stubs.reader.ArqReader;

/** The YD reader through MposManager, over the arqII protocol to the stand-in reader. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderLink.class)
public class YdMposDriverTest {

    /**
     * Clears the card's track property so it does not carry into later tests.
     */
    @After
    public void noCard() {
        System.clearProperty("mpos.card.track2");
    }

    @Test
    public void connectsWithTheReadersSerialAndTellsTheSwipedCardsBalance() throws Exception {
        ReaderLink.reader = (address, in, out) -> ArqReader.at(address).serve(in, out);
        ReaderLink.hostsAndCard("6222020000001234", "DF001122AABBD1");

        MposDevice device = ReaderLink.connect(MposManager.DeviceType.YD_, "00:11:22:AA:BB:D1");

        assertNotNull(device);
        assertEquals("DF001122AABBD1", MposManager.getDeviceSN());
        assertEquals("500.00", ReaderLink.balance("246810"));
    }
}
