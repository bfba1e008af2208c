/*
 * Opens each payment screen, fills in its fields or keypad, taps pay, and reads the ConsumeModel
 * the screen handed to the card-reader flow. handedOn checks that the next started screen is one
 * of the two card-reader screens. It then reads the stored OperateModel, requires operate type 0,
 * and returns its consume model. Amounts come back as strings in fen, so 12.34 yuan becomes 1234.
 * Before each test a merchant with reader Q0000001 is created and logged in.
 */
package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.Md5Util;
import com.calmeto.mpos.support.model.ConsumeModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;

/** Each payment screen turns the amounts typed into a purchase (in fen) for the card-reader flow. */
@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startBackEnd();
    }

    @Before
    public void logIn() throws Exception {
        // a merchant with a bound reader
        StandInServer.get().state().newUser("13911110000", Md5Util.MD5("pass123")).termSns.add("Q0000001");
        AppRun.login("13911110000");
    }

    @Test
    public void prePayFromTheMallPaysTheShopTheAmountTyped() throws Exception {
        PrePayActivity prePay = prePay();
        AppRun.type(prePay, R.id.et_prepay_amount, "12.34");
        AppRun.type(prePay, R.id.et_prepay_remark, "二号桌");
        prePay.findViewById(R.id.btn_prepay).performClick();
        ConsumeModel model = handedOn(prePay);
        // 12.34 yuan × 100 = 1234 fen.
        assertEquals("1234", model.getAmount());
        assertEquals("二号桌", model.getRemark());
    }

    @Test
    public void prePayRefusesAnEmptyAmount() throws Exception {
        PrePayActivity prePay = prePay();
        prePay.findViewById(R.id.btn_prepay).performClick();
        assertEquals("请输入正确的交易金额！", AppRun.toast());
        // A refused amount starts no screen.
        assertNull(shadowOf(prePay).getNextStartedActivity());
    }

    @Test
    public void facePayChargesTheDiscountedAmount() throws Exception {
        FacePayActivity face = Robolectric.buildActivity(FacePayActivity.class).setup().get();
        AppRun.type(face, R.id.et_face_amout, "100");
        face.findViewById(R.id.cb_face_1).performClick();
        face.findViewById(R.id.rb_face_dis_90).performClick();
        face.findViewById(R.id.btn_face_pay).performClick();
        // 100 at the 90 % discount is 90.00, which is 9000 fen.
        assertEquals("9000", handedOn(face).getAmount());
    }

    @Test
    public void multiPayChargesTheKeypadAmountForTheMerchantsProduct() throws Exception {
        MultiPayActivity multi = Robolectric.buildActivity(MultiPayActivity.class).setup().get();
        for (int key : new int[] { 1, 2, 10, 5 }) { // 1 2 . 5
            // Keys are found by tag, where 10 is the decimal point.
            multi.findViewById(R.id.rl_key_board).findViewWithTag(key).performClick();
        }
        // The display always shows two decimals, so 12.5 reads 12.50.
        assertEquals("12.50", ((TextView) multi.findViewById(R.id.tv_multi_face_amout)).getText().toString());
        multi.findViewById(R.id.btn_multi_face_pay).performClick();
        ConsumeModel model = handedOn(multi);
        assertEquals("1250", model.getAmount());
        assertEquals("P01", model.getProId());
    }

    @Test
    public void multiPayKeepsNoHiddenZeroOnceTheDecimalsAreDeleted() throws Exception {
        MultiPayActivity multi = Robolectric.buildActivity(MultiPayActivity.class).setup().get();
        for (int key : new int[] { 5, 10, 11, 5, 12, 10, 5 }) { // 5 . 0 5 delete . 5
            multi.findViewById(R.id.rl_key_board).findViewWithTag(key).performClick();
        }
        // Had deleting the decimal left a hidden zero, the last 5 would land in the second decimal
        // place and show 5.05 instead of 5.50.
        assertEquals("5.50", ((TextView) multi.findViewById(R.id.tv_multi_face_amout)).getText().toString());
    }

    @Test
    public void replacePayChargesTheAmountTyped() throws Exception {
        ReplacePayActivity replace = Robolectric.buildActivity(ReplacePayActivity.class).setup().get();
        replace.findViewById(R.id.btn_replace_phone).performClick();
        AppRun.type(replace, R.id.et_replace_type, "13800000000");
        AppRun.type(replace, R.id.et_replace_amount, "50");
        replace.findViewById(R.id.btn_replace_pay).performClick();
        // 50 yuan is 5000 fen.
        assertEquals("5000", handedOn(replace).getAmount());
    }

    @Test
    public void orderPayChargesTheAmountForTheProductChosen() throws Exception {
        OrderPayActivity order = Robolectric.buildActivity(OrderPayActivity.class).setup().get();
        AppRun.type(order, R.id.et_order_amount, "8.8");
        AppRun.type(order, R.id.et_order_payer, "王五");
        AppRun.type(order, R.id.et_order_no, "A001");
        order.findViewById(R.id.cb_order_2).performClick();
        order.findViewById(R.id.btn_order_pay).performClick();
        ConsumeModel model = handedOn(order);
        // 8.8 becomes 880, so one decimal is scaled the same way as two.
        assertEquals("880", model.getAmount());
        // Ticking the second product box selects P02.
        assertEquals("P02", model.getProId());
    }

    @Test
    public void weddingBookingChargesThePackageTimesThePersons() throws Exception {
        Activity wed = booking(R.id.ll_book_top_1);
        wed.findViewById(R.id.btn_package_two).performClick();
        AppRun.type(wed, R.id.et_person_amount, "3");
        wed.findViewById(R.id.btn_book_wed).performClick();
        // 30000 fen for three persons means package two costs 100.00 a person.
        assertEquals("30000", handedOn(wed).getAmount());
    }

    @Test
    public void tourBookingCharges200ADay() throws Exception {
        Activity tour = booking(R.id.ll_book_top_2);
        AppRun.type(tour, R.id.et_days_amount, "2");
        tour.findViewById(R.id.btn_book_tour).performClick();
        // 2 days × 200.00 = 400.00, which is 40000 fen.
        assertEquals("40000", handedOn(tour).getAmount());
    }

    @Test
    public void leisureBookingChargesDaysTimesPersons() throws Exception {
        Activity happy = booking(R.id.ll_book_top_3);
        AppRun.type(happy, R.id.et_happy_days_amount, "2");
        AppRun.type(happy, R.id.et_happy_person_amount, "3");
        happy.findViewById(R.id.btn_book_happy).performClick();
        // 2 days × 3 persons = 6 units, and 60000 fen for them means 100.00 each.
        assertEquals("60000", handedOn(happy).getAmount());
    }

    /** PrePayActivity as the mall's prepay button opens it. */
    private static PrePayActivity prePay() throws Exception {
        MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
        mall.findViewById(R.id.btn_pre_pay).performClick();
        PrePayActivity prePay = AppRun.open(AppRun.nextStarted(mall));
        TextView shop = prePay.findViewById(R.id.tv_prepay_shop_name);
        AppRun.waitFor(() -> "体验专区".equals(shop.getText().toString()));
        // Repeated as an assertion because the wait above does not fail on its own.
        assertEquals("体验专区", shop.getText().toString());
        return prePay;
    }

    /** The booking screen that a tile of BookPayActivity opens. */
    private static Activity booking(int tile) throws Exception {
        BookPayActivity book = Robolectric.buildActivity(BookPayActivity.class).setup().get();
        book.findViewById(tile).performClick();
        return AppRun.open(AppRun.nextStarted(book));
    }

    /** Checks that the screen started the card-reader flow for a purchase, and returns the purchase. */
    static ConsumeModel handedOn(Activity screen) throws Exception {
        // get2posIntent: the swipe screen while a reader is alive (an earlier test may leave one), else the connect screen
        String next = AppRun.nextStarted(screen).getComponent().getClassName();
        // The class name is the failure message, so a failure shows which screen was started
        // instead.
        assertTrue(next, next.equals(DeviceConnectActivity.class.getName()) || next.equals(SwipCardActivity.class.getName()));
        OperateModel op = MallTest.handedOn();
        // Every purchase screen here must leave operate type 0.
        assertEquals(0, op.getOperateType());
        return op.getConsumeModel();
    }
}
