package com.calmeto.mpos.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.support.model.ConsumeModel;
import com.calmeto.mpos.support.service.ConsumeService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.OperateHelper;
import stubs.server.StandInServer;
import stubs.server.State;

/** An ME3x reader over Bluetooth: connect, the first operation's TMS download and sign-in, then a consume. */
@RunWith(RobolectricTestRunner.class)
public class Me3xConsumeTest {
    private static final String ADDRESS = "00:11:22:AA:BB:CC";
    private static final String PAN = "6222020000001234";

    @Test
    public void signsInAndConsumesOneYuan() throws Exception {
        StandInServer.start(0);
        StandInServer server = StandInServer.get();
        System.setProperty("mpos.host", "127.0.0.1");
        System.setProperty("mpos.port", String.valueOf(server.posPort()));
        System.setProperty("mpos.tms.port", String.valueOf(server.tmsPort()));
        System.setProperty("mpos.card.track2", PAN + "=25121010000000000000");
        System.setProperty("mpos.card.pin", "147258");
        State state = server.state();
        // The card's balance is kept in fen: 10000 shows as 100.00 in the balance answer and drops
        // to 9900 after the one-yuan consume.
        State.Card card = state.addCard(PAN, "147258", 10000);
        // Binds this terminal serial to a new user on the server, as ReaderLink.hostsAndCard does
        // for the other readers.
        state.newUser("13800000009", "").termSns.add("Q0001122AABBCC");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(ADDRESS)));

        ReaderLink.Step connect = new ReaderLink.Step();
        MposManager.addDeviceListener(connect);
        MposManager.connectDevice(MposManager.DeviceType.XDL_ME3X, RuntimeEnvironment.getApplication(), ADDRESS);
        assertTrue(connect.succeeded());

        // the first operation downloads parameters and keys, signs in, then asks the balance
        OperateModel balance = new OperateModel();
        // Operation type 3 is the balance enquiry, the same type ReaderLink.balance uses.
        balance.setOperateType(3);
        ReaderLink.Step query = new ReaderLink.Step();
        OperateHelper.execute(balance, query);
        assertTrue(query.succeeded());
        assertEquals("100.00", query.result.getResultMesg());

        ConsumeModel consume = new ConsumeModel();
        // The amount "100" is in fen, so the server records amountFen 100 and the card falls from
        // 10000 to 9900.
        consume.setAmount("100");
        consume.setOrderNo("T0001");
        ReaderLink.Step sale = new ReaderLink.Step();
        new ConsumeService().consume(consume, sale);
        assertTrue(sale.succeeded());
        // The last recorded transaction is the consume; its masked PAN keeps only the first six
        // and last four digits.
        State.Trx trx = state.trxs.get(state.trxs.size() - 1);
        assertEquals("622202******1234", trx.maskedPan);
        assertEquals(100, trx.amountFen);
        assertEquals("SUCCESS", trx.status);
        // The reference number handed back to the app must match the one the server recorded.
        assertEquals(trx.referNo, sale.result.getOrderModel().getReferNo());
        assertEquals(9900, card.balance);
    }
}
