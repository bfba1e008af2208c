/*
 * Shows the shopping cart, lets the user change quantities or remove items, picks a delivery
 * address, and places and pays an order. Cart contents arrive as two maps held by BaseApplication
 * under "shop_cart_stock" (quantity per goods id) and "shop_cart_goods" (goods per id). initData
 * turns them into the CartGoods list the adapter shows, and every quantity change or delete
 * updates the maps, the list and the total together. The address lives in LoginInfo: loadAddress
 * fetches it when absent, and onActivityResult sets it from the add and manager screens. Pressing
 * pay sends a CreateOrderTask, whose reply in onPostExecute sets the amount and hands the order
 * number to the payment screen.
 */
package com.calmeto.mpos.money.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.mall.AddressInfo;
import com.calmeto.mpos.money.bean.mall.AddressResult;
import com.calmeto.mpos.money.bean.mall.CartGoods;
import com.calmeto.mpos.money.bean.mall.MallGoods;
import com.calmeto.mpos.money.bean.mall.MallOrders;
import com.calmeto.mpos.money.bean.mall.OrderReq;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.LocationUtil;
import com.calmeto.mpos.money.util.RegexUtil;
import com.calmeto.mpos.support.model.ConsumeModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CartGoodsAdapter;
import unnamed.CreateOrderTask;
import unnamed.JsonParser;
import unnamed.Logger2;
import unnamed.QueryAddressTask;
import unnamed.TaskCallback;
import unnamed.ThreeButtonDialog;

public class ShoppingCartActivity extends BaseActivity implements CartGoodsAdapter.OnGoodsActionListener {
    private ListView listView;
    private Button btnPay;
    
    private RelativeLayout addressLayout;

    private CartGoodsAdapter cartAdapter;
    /**
     * Rows shown by cartAdapter, one for each goods id that survives the JSON step in initData.
     */
    private List<CartGoods> cartGoodsList;

    /**
     * Maps goods id to quantity in the cart. It must stay in step with goodsMap and cartGoodsList,
     * because the order request is built from these maps rather than from the list.
     */
    private Map<String, Integer> stockMap;
    private Map<String, MallGoods.Goods> goodsMap;

    /**
     * Amount as a two-decimal string. updateTotal sets it, onPostExecute replaces it with the
     * server's order amount, and toFen converts it for payment.
     */
    private String totalAmount;

    // address
    private AddressViewHolder holder = new AddressViewHolder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoppingcart);
        initTitleAndSlid(R.id.root, R.string.title_shoppingcart, false, true);
        initViews();
        initData();
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_shop_cart);
        btnPay = (Button) findViewById(R.id.btn_goto_pay);
        addressLayout = (RelativeLayout) findViewById(R.id.relativelayout_address);
        addressLayout.setOnClickListener(new View.OnClickListener() {
            
            // Request code 17 opens the add screen when no address is stored, and 16 opens the
            // manager; onActivityResult handles both codes the same way.
            @Override
            public void onClick(View v) {
                //去地址管理界面
                if (LoginInfo.getInstance().getAddressInfo() == null) {
                    // 如果收货地址集合为空，直接跳转至新增地址页面
                    startActivityForResult(new Intent(ShoppingCartActivity.this,
                            AddressAddActivity.class), 17);
                } else {
                    startActivityForResult(new Intent(ShoppingCartActivity.this,
                            AddressManagerActivity.class), 16);
                }
                loadActivityAnimation();
                    
            }
        });
        btnPay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refuses totals above 100000 as judged by checkAmoutMax, and requires an address
                // before any request is made.
                if (!checkAmoutMax(totalAmount,100000)) {
                    showToast("交易金额不超过10万");
                    return;
                }
                if (LoginInfo.getInstance().getAddressInfo() == null) {
                    showToast("请选择收货地址");
                    return;
                }
                // Builds one OrderReq per goods id, with the count from stockMap and the goods id
                // from goodsMap; the stockMap key set drives the loop, so every key must also be
                // present in goodsMap.
                List<OrderReq> reqData = new ArrayList<OrderReq>();
                for (String key : stockMap.keySet()) {
                    OrderReq req = new OrderReq();
                    req.setCount(stockMap.get(key).intValue() + "");
                    req.setGoodsId(goodsMap.get(key).getId());
                    reqData.add(req);
                }

                // The reply comes back in this activity's onPostExecute.
                new CreateOrderTask(ShoppingCartActivity.this).createOrder(LoginInfo.getInstance()
                        .getAddressInfo().getId(), reqData);
            }
        });

        // address
        holder.nameView = (TextView) findViewById(R.id.tv_customer_name);
        holder.phoneView = (TextView) findViewById(R.id.tv_customer_phone);
        holder.addressView = (TextView) findViewById(R.id.tv_customer_address_value);

    }

    @Override
    public void onPreExecute() {
        showLoading("正在下单，请稍后");
    }

    /**
     * Runs after CreateOrderTask. On success, the server's order amount overwrites totalAmount, so
     * payment uses the amount the server priced rather than the local cart sum; pay then starts
     * payment with the order number.
     */
    @Override
    public void onPostExecute(BaseEntity result) {
        closeLoading();
        if (result.isSuccess()) {
            MallOrders.Orders order = fromJson(result.getData(), MallOrders.Orders.class);
            String orderNo = order.getOrderNo();
            totalAmount = order.getAmount();
            pay(orderNo);
        } else {
            showDialog(result.getMsg());
        }
    }

    /**
     * Queries the saved addresses and makes the first one current. If there are none, it clears
     * the address views and shows a dialog whose confirm button opens the add screen with request
     * code 17.
     */
    public void loadAddress() {
        new QueryAddressTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                showLoading("正在请求收货地址");
            }

            @Override
            public void onPostExecute(BaseEntity result) {
                closeLoading();
                if (result.isSuccess()) {
                    AddressResult address = fromJson(result.getData(), AddressResult.class);
                    // Defaults to "0", so a reply whose count cannot be read is treated as having
                    // no addresses.
                    String count  ="0";
                    try{
                        count= address.getCount();
                    }catch(Exception e){
                        
                    }
                    Logger2.info(tag, "count:"+count);
                    // For example, a count of "2" stores the first of the two returned addresses
                    // in LoginInfo.
                    if (Integer.parseInt(count) > 0) {
                        Logger2.info(tag, "list:"+address.getList());
                        LoginInfo.getInstance().setAddressInfo(address.getList().get(0));
                        showAddress();
                    } else {
                        clearAddress();
                        showDialog("温馨提示", "暂无收货地址，请添加", 2, true, new ThreeButtonDialog.ButtonListener() {

                                    @Override
                                    public void onConfirm(Dialog dlg) {
                                        // 新增地址
                                        startActivityForResult(new Intent(ShoppingCartActivity.this,
                                                AddressAddActivity.class), 17);
                                        loadActivityAnimation();
                                    }

                                    @Override
                                    public void onCancel(Dialog dlg) {
                                    }
                                });
                    }
                } else {
                    showDialog(result.getMsg());
                }
            }

        }).queryAddresses();
    }

    /**
     * Requires an address in LoginInfo. The address line joins province, city, district and street
     * with no separators between them.
     */
    public void showAddress() {
        holder.nameView.setText(LoginInfo.getInstance().getAddressInfo().getLinkMan());
        holder.phoneView.setText(LoginInfo.getInstance().getAddressInfo().getMobile());
        holder.addressView.setText(LoginInfo.getInstance().getAddressInfo().getProvince()
                + LoginInfo.getInstance().getAddressInfo().getCity()
                + LoginInfo.getInstance().getAddressInfo().getDistrict()
                + LoginInfo.getInstance().getAddressInfo().getAddress());
    }

    public void clearAddress() {
        holder.nameView.setText("");
        holder.phoneView.setText("");
        holder.addressView.setText("");
    }

    /**
     * Codes 16 and 17 both read the chosen AddressInfo from the "data" extra; a result other than
     * RESULT_OK leaves the current address as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        
        Logger2.info(tag, "onActivityResult");
        if (Activity.RESULT_OK == resultCode) {
            if (16 == requestCode) {
                LoginInfo.getInstance().setAddressInfo((AddressInfo) data.getSerializableExtra("data"));
                showAddress();
            }else if(17==requestCode){
                LoginInfo.getInstance().setAddressInfo((AddressInfo) data.getSerializableExtra("data"));
                showAddress();
            }
        }
        
        
    }

    private void initData() {
        cartGoodsList = new ArrayList<CartGoods>();
        cartAdapter = new CartGoodsAdapter(this, cartGoodsList, this);
        listView.setAdapter(cartAdapter);

        // Both maps are taken from BaseApplication and are changed in place by this screen.
        stockMap = (HashMap<String, Integer>) BaseApplication.getInstance().getTempObject(
                "shop_cart_stock");
        goodsMap = (HashMap<String, MallGoods.Goods>) BaseApplication.getInstance().getTempObject(
                "shop_cart_goods");

        JsonParser parser = new JsonParser();
        // Iterates over a copy of the keys because the catch removes entries from stockMap inside
        // the loop; removing them while iterating the live key set would throw
        // ConcurrentModificationException.
        for (String key : new ArrayList<String>(stockMap.keySet())) {
            try {
                // Builds each CartGoods by writing the goods to JSON, adding the quantity as the
                // string "nums", and parsing it back. An item whose JSON fails is left out of the
                // list and removed from both maps.
                JSONObject jobj = new JSONObject(parser.toJson(goodsMap.get(key)));
                jobj.put("nums", stockMap.get(key) + "");
                CartGoods cartGoods = parser.fromJson(jobj.toString(), CartGoods.class);
                cartGoodsList.add(cartGoods);
            } catch (JSONException e) {
                e.printStackTrace();
                stockMap.remove(key);
                goodsMap.remove(key);
            }
        }
        cartAdapter.notifyDataSetChanged();
        updateTotal();

        // Queries the server only when no address is stored yet; otherwise the stored address is
        // shown.
        if (LoginInfo.getInstance().getAddressInfo() == null) {
            loadAddress();
        } else {
            showAddress();
        }

    }

    /**
     * Runs again on return from other screens, so the views follow LoginInfo: an address set in
     * onActivityResult is shown, and a missing one triggers a new query.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger2.info(tag, "onResume");
        if (LoginInfo.getInstance().getAddressInfo() == null) {
            loadAddress();
        } else {
            showAddress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onQuantityChange(int position, int amount, boolean isAdd) {
        if (stockMap == null || goodsMap == null) {
            return;
        }
        CartGoods goods = cartGoodsList.get(position);
        int stock = -1;
        try {
            stock = Integer.parseInt(goods.getStock());
        } catch (Exception e) {

        }

        String goodsId = goods.getId();
        if (stockMap.containsKey(goodsId)) {
            int cartStockAmount = stockMap.get(goodsId);
            if (isAdd) {
                if (stock == cartStockAmount) {
                    showToast("该商品库存不足");
                    return;
                } else {
                    cartStockAmount = cartStockAmount + amount;
                }
            } else {
                if (cartStockAmount > 1) {
                    cartStockAmount = cartStockAmount + amount;
                }
            }
            // Updates the map, the row's nums, the list view and the total together, so the order
            // request and the shown total agree.
            stockMap.put(goodsId, cartStockAmount);
            goods.setNums(cartStockAmount + "");
            cartAdapter.notifyDataSetChanged();
            updateTotal();
        }
    }

    @Override
    public void onDelete(int position) {
        if (stockMap == null || goodsMap == null) {
            return;
        }
        CartGoods goods = cartGoodsList.get(position);
        String goodsId = goods.getId();
        stockMap.remove(goodsId);
        goodsMap.remove(goodsId);
        cartGoodsList.remove(position);
        cartAdapter.notifyDataSetChanged();
        updateTotal();
    }

    /**
     * Sums price times nums over all rows with BigDecimal, so 12.50 x 3 plus 4.00 x 2 gives
     * exactly 45.50. If any price or count fails to parse, the total falls back to 0, which
     * disables the pay button.
     */
    private void updateTotal() {
        BigDecimal total = new BigDecimal(0);
        try {
            for (CartGoods goods : cartGoodsList) {
                total =
                        total.add(new BigDecimal(goods.getPrice()).multiply(new BigDecimal(goods
                                .getNums())));
            }
        } catch (Exception e) {
            total = new BigDecimal(0);
        }
        // Formats the BigDecimal with two decimal places; this is the string sent to the validity
        // check, the button text and later toFen.
        totalAmount = String.format("%.2f", total);
        // The pay button is enabled only when the formatted amount passes isAmoutValid and is
        // above zero.
        if (RegexUtil.isAmoutValid(totalAmount) && total.compareTo(new BigDecimal(0)) > 0) {
            setButtonStus(true, btnPay);
        } else {
            setButtonStus(false, btnPay);
        }
        btnPay.setText("共计：￥" + totalAmount + "，去付款");
    }

    private void pay(String orderCode) {
        startPayment("", orderCode);
    }

    /**
     * Builds the ConsumeModel for payment: the amount in fen from totalAmount, the order number
     * passed in, the product id (empty from pay), the location and DealType.ORDER. It stores the
     * model with setOpModel before starting the intent from get2posIntent. Any exception shows a
     * toast, and no payment screen starts.
     */
    private void startPayment(String id, String orderNo) {
        try {
            Logger2.info(tag, "当前的产品id " + id);
            Intent intent = get2posIntent();
            OperateModel opModel = new OperateModel();
            opModel.setOperateType(0);
            ConsumeModel model = new ConsumeModel();
            model.setAmount(toFen(totalAmount));
            model.setOrderNo(getOrderNo());
            model.setRemark("remark");
            // Set after getOrderNo(), so the model keeps the server's order number.
            model.setOrderNo(orderNo);
            model.setProId(id);
            model.setAddress(LocationUtil.getLaction());
            model.setDealType(ConsumeModel.DealType.ORDER);
            opModel.setConsumeModel(model);
            setOpModel(opModel);
            startActivity(intent);
            // Re-enables the pay button one second after the payment screen is launched.
            btnPay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setButtonStus(true, btnPay);
                }
            }, 1000);
        } catch (Exception e) {
            showToast("数据异常");
        }
    }

    /**
     * Holds the three address text views, found once in initViews.
     */
    class AddressViewHolder {
        TextView nameView;
        TextView phoneView;
        TextView addressView;
    }

}
