/*
 * Walks the mall screens with a new user per test and the area database reset, so the address
 * picker has regions to offer. orderFromCart is the shared path. Three taps put two goods in the
 * cart, and the cart refuses to pay until an address exists. newAddress then fills
 * AddressAddActivity and steps through SelectOperateActivity one level at a time, handing each
 * result back by hand with returnResult. The tests check the payment through
 * PayScreensTest.handedOn and handedOn here, which read the operation the app stored in
 * BaseApplication.
 */
package com.calmeto.mpos.money.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calmeto.mpos.money.AppRun;
import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.mall.MallGoods;
import com.calmeto.mpos.money.bean.mall.MallOrders;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.ui.SlideCutListView;
import com.calmeto.mpos.support.MposManager;
import com.calmeto.mpos.support.model.ConsumeModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.State;
import unnamed.LocalDatabaseInitializer;

/** The mall: shops and goods, following a shop, addresses, the cart and its order, and the order list. */
@RunWith(RobolectricTestRunner.class)
public class MallTest {
    /**
     * Gives each test its own phone, 13900000001 for the first, so orders and addresses from one
     * test never show in another.
     */
    private static int users;
    private State.User user;

    @BeforeClass
    public static void backEnd() throws Exception {
        AppRun.startCardHosts();
    }

    @Before
    public void logIn() throws Exception {
        user = AppRun.login("1390000" + String.format("%04d", ++users));
        LocalDatabaseInitializer.resetDatabase(); // the area list, as the splash screen copies it
    }

    @Test
    public void browseAShopAfterFollowingIt() throws Exception {
        ActivityController<MallActivity> controller = Robolectric.buildActivity(MallActivity.class).setup();
        MallActivity mall = controller.get();
        AdapterView<?> goods = mall.findViewById(R.id.gv_mall);
        // The first shop loads three goods.
        AppRun.waitFor(() -> goods.getCount() == 3);

        mall.findViewById(R.id.ib_goto_shops).performClick();
        ShopsAttentionActivity shops = AppRun.open(AppRun.nextStarted(mall));
        AdapterView<?> list = shops.findViewById(R.id.lv_shops_list);
        AppRun.waitFor(() -> list.getCount() == 3);
        // Row 1 is the second shop; its view is built from the adapter, so it does not need to be
        // on screen to be clicked.
        TextView follow = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_shop_attent);
        follow.performClick();
        // Following flips the label to the unfollow text at once, before the list reloads.
        assertEquals("取消关注", follow.getText().toString());
        shops.finish();

        // Pausing and resuming makes the mall reload the followed shops, so the newly followed
        // shop appears as a second tab.
        controller.pause().resume();
        RadioGroup tabs = mall.findViewById(R.id.rg_shops_select);
        // the adapter, not the grid's cached count: resume clears the goods and reloads the first shop
        AppRun.waitFor(() -> tabs.getChildCount() == 2 && goods.getAdapter().getCount() == 3);
        RadioButton teaShop = (RadioButton) tabs.getChildAt(1);
        // The followed shop is the second tab, and selecting it loads its two goods.
        assertEquals("茶香小铺", teaShop.getText().toString());
        teaShop.performClick();
        AppRun.waitFor(() -> goods.getCount() == 2);
        assertEquals("龙井", ((MallGoods.Goods) goods.getItemAtPosition(0)).getName());
    }

    @Test
    public void cartOfTwoGoodsBecomesAnOrderOnceThereIsAnAddress() throws Exception {
        ConsumeModel model = PayScreensTest.handedOn(orderFromCart());
        assertEquals("10480", model.getAmount()); // 2 x 39.90 + 25.00
        assertEquals(ConsumeModel.DealType.ORDER, model.getDealType());
    }

    @Test
    public void addAndDeleteAnAddress() throws Exception {
        AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        manager.findViewById(R.id.btn_add_address).performClick();
        newAddress(manager, "李四");
        // The manager screen that started the add shows the new address.
        assertEquals(1, ((AdapterView<?>) manager.findViewById(R.id.listview_address)).getCount());

        // A new manager screen reads addresses from the back end, which proves the address was
        // stored and not only shown.
        SlideCutListView stored = addressList();
        assertEquals(1, stored.getCount());
        // Swiping the row left asks for confirmation to delete it.
        swipeLeft(stored, 0);
        assertEquals("是否要删除收货地址：长安街1号", AppRun.dialog());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // The delete is also made on the server, so a new manager screen shows no addresses.
        AppRun.waitFor(() -> stored.getCount() == 0);
        assertEquals(0, addressList().getCount());
    }

    @Test
    public void orderListOpensAnOrdersDetail() throws Exception {
        // Reuses the cart test to place one order for this test's new user, so the list holds
        // exactly that order.
        cartOfTwoGoodsBecomesAnOrderOnceThereIsAnAddress();
        OrdersQueryActivity orders = Robolectric.buildActivity(OrdersQueryActivity.class).setup().get();
        AdapterView<?> list = orders.findViewById(R.id.lv_orders_manage);
        AppRun.waitFor(() -> list.getCount() == 1);
        MallOrders.Orders order = (MallOrders.Orders) list.getItemAtPosition(0);
        // The status stays the unpaid label because no card payment has run.
        assertEquals("待支付", order.getStatus());
        list.getAdapter().getView(0, null, list).performClick();
        OrdersDetailActivity detail = AppRun.open(AppRun.nextStarted(orders));
        assertEquals(order.getOrderNo(), AppRun.text(detail, R.id.tv_order_no));
        // The cart test's 10480 fen shown in yuan.
        assertEquals("104.80", AppRun.text(detail, R.id.tv_order_amount));
        // One row each for goods 0 and 1, since both taps on good 0 share a row.
        assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.ll_order_detail_item)).getChildCount());
    }

    @Test
    public void orderPaidByCardIsListedAsPaid() throws Exception {
        AppRun.cardAtHand("6222020000007788");
        user.termSns.add("Q000112233D001"); // the merchant's reader, which the next login reports
        AppRun.login(user.phone);
        // The swipe uses the screen the cart started, with the address and serial of the reader
        // just bound to the user.
        AppRun.signed(AppRun.swipe(AppRun.nextStarted(orderFromCart()), "00:11:22:33:D0:01", "Q000112233D001"));
        MposManager.disconnect(); // later tests start without a reader
        OrdersQueryActivity orders = Robolectric.buildActivity(OrdersQueryActivity.class).setup().get();
        AdapterView<?> list = orders.findViewById(R.id.lv_orders_manage);
        AppRun.waitFor(() -> list.getCount() == 1);
        // After the card payment, the same kind of order shows the paid label.
        assertEquals("已支付", ((MallOrders.Orders) list.getItemAtPosition(0)).getStatus());
    }

    /** Puts two goods in the cart and asks for the order, refused until an address is added; returns the cart once it has handed the order on. */
    private static ShoppingCartActivity orderFromCart() throws Exception {
        // The cart starts with no address, whatever an earlier test saved.
        LoginInfo.getInstance().setAddressInfo(null);
        MallActivity mall = Robolectric.buildActivity(MallActivity.class).setup().get();
        AdapterView<?> goods = mall.findViewById(R.id.gv_mall);
        AppRun.waitFor(() -> goods.getCount() == 3);
        // Good 0 twice and good 1 once, which comes to 2 × 39.90 + 25.00 = 104.80.
        buy(goods, 0);
        buy(goods, 0);
        buy(goods, 1);
        mall.findViewById(R.id.btn_pre_settle).performClick();
        ShoppingCartActivity cart = AppRun.open(AppRun.nextStarted(mall));
        // The cart asks for an address as soon as it opens without one.
        assertTrue(AppRun.waitFor(() -> "暂无收货地址，请添加".equals(AppRun.dialog())));

        // Paying with no address shows a toast and starts no screen.
        cart.findViewById(R.id.btn_goto_pay).performClick();
        assertEquals("请选择收货地址", AppRun.toast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        // Confirming the dialog starts AddressAddActivity for a result, which newAddress picks up.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        newAddress(cart, "张三");
        // The saved address fills the cart's customer name.
        assertEquals("张三", ((TextView) cart.findViewById(R.id.tv_customer_name)).getText().toString());
        cart.findViewById(R.id.btn_goto_pay).performClick();
        return cart;
    }

    /** Fills in AddressAddActivity, started by the caller, with a region picked in SelectOperateActivity, and saves it. */
    private static void newAddress(Activity caller, String name) throws Exception {
        // Needs the for-result record because returnResult must send back its request code.
        ShadowActivity.IntentForResult addIntent = startedForResult(caller);
        AddressAddActivity add = AppRun.open(addIntent.intent);
        ((EditText) add.findViewById(R.id.et_customer_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_customer_phone)).setText("13912345678");
        ((EditText) add.findViewById(R.id.et_customer_addressdetail)).setText("长安街1号");
        add.findViewById(R.id.tr_select_province).performClick();
        pickArea(add);
        add.findViewById(R.id.btn_title_right).performClick();
        // Saving goes through the back end, so the screen finishes only once the save has
        // answered.
        AppRun.waitFor(() -> add.isFinishing());
        // The caller learns of the saved address only through this call.
        returnResult(caller, addIntent, add);
    }

    /** Picks the first entry at each level of the province, city and county lists. */
    private static void pickArea(Activity caller) throws Exception {
        ShadowActivity.IntentForResult intent = startedForResult(caller);
        SelectOperateActivity level = AppRun.open(intent.intent);
        AdapterView<?> list = level.findViewById(R.id.lv_pro_city);
        // Position 0 picks the first entry of this level; the view and id are not needed.
        list.performItemClick(null, 0, 0);
        // A level that stays open has started the next level. The recursion goes one screen deeper
        // per level, and each result flows back up as it unwinds.
        if (!level.isFinishing()) {
            pickArea(level);
        }
        returnResult(caller, intent, level);
    }

    /** The screen that the caller has just started for a result. */
    private static ShadowActivity.IntentForResult startedForResult(Activity caller) throws Exception {
        // nextStarted is called first and its intent discarded; the request code is only in the
        // for-result record read next.
        AppRun.nextStarted(caller);
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** Hands the result of a finished screen back to the screen that started it, as the system does. */
    private static void returnResult(Activity caller, ShadowActivity.IntentForResult started, Activity finished) {
        // Passes the finished screen's result code and intent to the caller's onActivityResult
        // under the original request code.
        shadowOf(caller).callOnActivityResult(started.requestCode, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    private static void buy(AdapterView<?> goods, int position) {
        // The purchase button is found in a row view built from the adapter, so the grid need not
        // lay it out.
        goods.getAdapter().getView(position, null, goods).findViewById(R.id.ib_purchase_goods).performClick();
    }

    /** The addresses that a new AddressManagerActivity shows once the back end has answered. */
    private static SlideCutListView addressList() throws Exception {
        AddressManagerActivity manager = Robolectric.buildActivity(AddressManagerActivity.class).setup().get();
        // Assumes the newest dialog is the manager's loading dialog, which closes once the address
        // request has returned.
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        AppRun.waitFor(() -> !loading.isShowing());
        return manager.findViewById(R.id.listview_address);
    }

    /** Drags a row to the left by twice its list's touch slop plus 100 dp, and lets go. */
    private static void swipeLeft(SlideCutListView list, int position) throws Exception {
        AppRun.waitFor(() -> list.getChildCount() > position);
        android.view.View row = list.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        // Touches land at the row's vertical centre, 10 px in from the list's right edge.
        float x = list.getWidth() - 10;
        int slop = android.view.ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
        float dp = list.getResources().getDisplayMetrics().density;
        int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
        // The first move goes past twice the slop so the list takes the gesture as a horizontal
        // drag, and the second goes 100 dp further. With a 480 px list, slop 16 and density 1, the
        // x values are 470, 438, 338 and 338.
        float[] xs = { x, x - 2 * slop, x - 2 * slop - 100 * dp, x - 2 * slop - 100 * dp };
        for (int i = 0; i < actions.length; i++) {
            // Down time 0, with event times 10 ms apart.
            android.view.MotionEvent ev = android.view.MotionEvent.obtain(0, 10 * i, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }

    /** The operation that the last screen handed to the card-reader flow. */
    static OperateModel handedOn() {
        // The cast assumes the app stored an OperateModel under OPERATE_MODEL_KEY.
        return (OperateModel) BaseApplication.getInstance().getTempObject(BaseActivity.OPERATE_MODEL_KEY);
    }
}
