/*
 * Checks the transaction query and settlement screens opened from Home's grid, on consumes that
 * trx writes straight into the back end's State.trxs. Each test logs in a new phone built from the
 * users counter and records its transactions under that user's merchId. The query test sums a
 * week's rows and follows one row to a void, which is handed on to the device-connect screen. The
 * settlement test expects only yesterday's successful consumes to be summed.
 */
package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.DealQueryBean;
import com.calmeto.mpos.money.bean.SettleQueryBean;
import com.calmeto.mpos.support.model.CancelOuterModel;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import stubs.server.State;

/** Transaction query and settlement, from their Home grid items, on the transactions the POS host recorded. */
@RunWith(RobolectricTestRunner.class)
public class TradeQueryTest {
    /**
     * Counts logins across the class; being static it outlives each test instance, so ++users
     * gives "13700060001", then "13700060002".
     */
    private static int users;

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startBackEnd();
    }

    @Test
    public void queryListsTheRangeWithItsSumAndAVoidStartsFromTheDetail() throws Exception {
        State.User u = AppRun.login("1370006" + String.format("%04d", ++users));
        trx(u, 1, "SUCCESS", 5050);
        // Yesterday's 5050 fen and today's 10000 fen give the last week's total of 15050 fen,
        // shown as "150.50".
        String today = trx(u, 0, "SUCCESS", 10000).referNo;
        DealSumActivity range = AppRun.open(AppRun.gridItem(0));
        range.findViewById(R.id.deal_sum_last_week).performClick();
        range.findViewById(R.id.deal_sum_query_sum).performClick();
        DealQueryActivity query = AppRun.open(AppRun.nextStarted(range));
        ListView list = query.findViewById(R.id.deal_query_expandablelistview);
        // Three rows are expected: the two consumes plus the footer.
        AppRun.waitFor(() -> list.getAdapter().getCount() == 3); // two rows and the footer
        assertEquals("交易合计：150.50", AppRun.text(query, R.id.deal_query_money_sum));
        assertEquals("SETTLED", ((DealQueryBean.TradeRecord) list.getItemAtPosition(1)).getStatus());

        // Row 0 is today's consume, which is why the void carries amount "10000" and today's refer
        // number, while row 1, yesterday's, reads SETTLED.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_deal_data_layout).performClick();
        DealQueryDetailActivity detail = AppRun.open(AppRun.nextStarted(query));
        TextView operate = detail.findViewById(R.id.btn_operate_type);
        assertEquals(View.VISIBLE, operate.getVisibility());
        assertEquals("交易撤销", operate.getText().toString());
        operate.performClick();
        assertEquals(DeviceConnectActivity.class.getName(), AppRun.nextStarted(detail).getComponent().getClassName());
        // The void model handed on keeps the amount in fen as a string.
        CancelOuterModel cancel = MallTest.handedOn().getCancelOuterModel();
        assertEquals("10000", cancel.getAmount());
        assertEquals(today, cancel.getReferNo());
    }

    @Test
    public void settlementSumsTheClosedDaysApprovedConsumes() throws Exception {
        State.User u = AppRun.login("1370006" + String.format("%04d", ++users));
        trx(u, 1, "SUCCESS", 3000);
        trx(u, 1, "SUCCESS", 2000);
        trx(u, 1, "REPEAL", 9900);
        // Today's consume and the REPEAL one are left out of the settlement.
        trx(u, 0, "SUCCESS", 10000); // settled tomorrow
        SettleSumActivity range = AppRun.open(AppRun.gridItem(2));
        range.findViewById(R.id.settle_sum_query).performClick();
        SettleSumDetailActivity detail = AppRun.open(AppRun.nextStarted(range));
        AdapterView<?> list = detail.findViewById(R.id.lv_settle_query);
        // Two rows are expected: the single settled day plus the footer.
        assertTrue(AppRun.waitFor(() -> list.getCount() == 2)); // one day and the footer
        SettleQueryBean.SettleRecord day = (SettleQueryBean.SettleRecord) list.getItemAtPosition(0);
        // The day is yesterday, 86400000 ms back, formatted yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)),
                day.getDate());
        // 3000 + 2000 fen = 5000 fen, shown as "50.00"; the REPEAL 9900 and today's 10000 are not
        // counted.
        assertEquals("50.00", day.getAmount());
    }

    /** A consume of the merchant's, daysAgo days back, as the POS host records it. */
    static State.Trx trx(State.User u, int daysAgo, String status, long fen) {
        // The refer number and flow number come from the list size before the add, e.g. with 3
        // entries "R3" and "000003", so they differ for each entry as long as the list only grows.
        State st = StandInServer.get().state();
        State.Trx x = new State.Trx();
        // daysAgo times 86400000L is computed in long, and both date and time are formatted from
        // this one instant.
        Date when = new Date(System.currentTimeMillis() - daysAgo * 86400000L);
        x.type = "CONSUME";
        x.status = status;
        x.amountFen = fen;
        x.maskedPan = "622202******1234";
        x.referNo = "R" + st.trxs.size();
        x.authNo = "A1";
        x.batchNo = "000001";
        x.flowNo = String.format("%06d", st.trxs.size());
        x.date = new SimpleDateFormat("yyyyMMdd").format(when);
        x.time = new SimpleDateFormat("HHmmss").format(when);
        x.termNo = "T0000001";
        x.merchId = u.merchId;
        x.orderNo = "";
        st.trxs.add(x);
        return x;
    }
}
