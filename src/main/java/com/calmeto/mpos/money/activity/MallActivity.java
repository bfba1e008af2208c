/*
 * Shows a paged grid of mall goods for the selected shop, with a row of shop tabs and a local
 * cart. The tabs come from the server's shop list, filtered down to the shops saved as followed.
 * Shop tabs, the scroll listener and resume all work on the shared paging state (pageNo,
 * goodsTotal, goodsList), which each successful goods response extends by one page. Purchases
 * update two maps keyed by goods id: one holds quantities capped by stock, the other holds the
 * goods objects. openCart hands both maps to the cart screen through the application object store.
 */
package com.calmeto.mpos.money.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.app.BaseApplication;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.mall.MallGoods;
import com.calmeto.mpos.money.bean.mall.MallQueryShopInfo;
import com.calmeto.mpos.money.bean.mall.MallShopAttenList;
import com.calmeto.mpos.money.bean.mall.MallShopInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.GoodsAdapter;
import unnamed.Logger2;
import unnamed.PopupMenu;
import unnamed.QueryGoodsListTask;
import unnamed.QueryShopTask;
import unnamed.TaskCallback;

/**
 * Acts as the goods adapter's click and purchase listener, and receives the goods query results
 * through its own onPreExecute and onPostExecute.
 */
public class MallActivity extends BaseActivity implements GoodsAdapter.GoodsClickListener, GoodsAdapter.PurchaseListener {

    /**
     * Next page to request, starting at 1; it advances only after a successful goods response and
     * goes back to 1 whenever the shop changes.
     */
    private int pageNo = 1;
    private String date = "2015-12-15";
    /**
     * Total goods count from the last response; it is 0 when the count is missing or not a number,
     * which makes pageCount 0 and stops paging.
     */
    private int goodsTotal;
    private String shopNo = "";

    private GridView goodsGrid;
    private List<MallGoods.Goods> goodsList;
    private Pair<Integer, Integer> itemSize;
    private GoodsAdapter goodsAdapter;

    private RadioGroup shopsRadioGroup;
    private ImageButton shopsButton;
    private MallShopInfo defaultShop;
    /**
     * Set while rebuilding the tabs, so the checked-change callback raised by adding the
     * pre-checked first button is ignored instead of reloading goods.
     */
    private boolean suppressCheck;

    private Button prePayButton;
    private Button settleButton;

    /**
     * Quantity per goods id in the cart; both cart maps stay null until the first purchase.
     */
    private Map<String, Integer> cartStock;
    /**
     * Goods object per goods id, stored once per id at purchase time, so it outlives later
     * clearing of goodsList.
     */
    private Map<String, MallGoods.Goods> cartGoods;

    private List<MallShopInfo> shopList;

    private final String mallPackage = "com.calmeto.mpos.mall";
    private final String mallSplashClass = "com.calmeto.mpos.mall.activity.SplashActivity";

    private PopupMenu popupMenu;
    private boolean menuShown;

    private DisplayMetrics dm = new DisplayMetrics();

    /**
     * Base for generated tab ids: the tab at index i gets rgIdStart + i, so the checked id minus
     * this base gives back the shopList index.
     */
    private int rgIdStart = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall);
        initTitleView(R.string.title_mall, true, true);
        initViews();
        // Hides the pre-pay button for one fixed customer number and for union mpos logins.
        if ("10012703324".equals(LoginInfo.getInstance().getLoginBean().getCustomerNo())
                || LoginInfo.getInstance().isUnionMpos()) {
            prePayButton.setVisibility(View.GONE);
        }
        initGoodsView();
    }

    private void initViews() {
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        prePayButton = (Button) findViewById(R.id.btn_pre_pay);
        settleButton = (Button) findViewById(R.id.btn_pre_settle);
        goodsGrid = (GridView) findViewById(R.id.gv_mall);
        shopsRadioGroup = (RadioGroup) findViewById(R.id.rg_shops_select);
        shopsRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Consuming the flag here means only the single callback after a rebuild is
                // skipped.
                if (suppressCheck) {
                    suppressCheck = false;
                    return;
                }
                // Switching shops restarts paging from scratch. For example, checked id 30002
                // gives position 2 and the shop at shopList index 2, while position 0 uses the
                // fixed default shop number rather than the empty number stored in defaultShop.
                goodsList.clear();
                pageNo = 1;
                goodsTotal = 0;
                int position = checkedId - rgIdStart;
                Logger2.info(tag, "onItemClick position : " + position);
                if (position == 0) {
                    shopNo = "10012954666";
                } else {
                    shopNo = shopList.get(position).getShopNo();
                }
                loadGoods(shopNo);
            }
        });

        shopsButton = (ImageButton) findViewById(R.id.ib_goto_shops);
        shopsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MallActivity.this, ShopsAttentionActivity.class), 17);
                loadActivityAnimation();
            }
        });

        settleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCart();
            }
        });

        prePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MallActivity.this, PrePayActivity.class);
                // The pre-pay screen receives the currently selected shop number as its customer
                // number.
                intent.putExtra("customerNo", shopNo);
                startActivity(intent);
            }
        });
        setButtonStus(false, settleButton);
        goodsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // A new page is requested only when scrolling stops with the last grid item
                // visible; loadNextPage then decides whether any pages remain.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        loadNextPage();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        int totalCount = 0;
        // Recomputes the button label from the cart on every resume; an absent or empty cart also
        // disables the button.
        if (cartStock != null && cartStock.size() != 0) {
            for (String goodsId : cartStock.keySet()) {
                totalCount = totalCount + cartStock.get(goodsId);
            }
            settleButton.setText("购物车结算(" + totalCount + ")");
        } else {
            settleButton.setText("购物车结算");
            setButtonStus(false, settleButton);
        }
        // The follow screen's static flag is cleared first so the reload happens once; then the
        // shop tabs and the first page of the default shop are reloaded.
        if (ShopsAttentionActivity.isRefreshing) {
            ShopsAttentionActivity.isRefreshing = false;
            loadShopList();
            pageNo = 1;
            goodsTotal = 0;
            goodsList.clear();
            shopNo = "10012954666";
            loadGoods(shopNo);
        }
    }

    private void openCart() {
        if (cartStock != null && cartStock.size() != 0) {
            // Hands both maps to the cart screen through the application-wide object store under
            // fixed keys, not through intent extras.
            BaseApplication.getInstance().putObject("shop_cart_stock", cartStock);
            BaseApplication.getInstance().putObject("shop_cart_goods", cartGoods);
            this.startActivity(new Intent(this, ShoppingCartActivity.class));
        } else {
            showToast("请购买商品");
        }
    }

    private void initGoodsView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Two columns: each side is half the screen width minus 24 dp. For example, 1080 px at
        // density 3 gives 540 - 72 = 468 px square items.
        int width = (int) (dm.widthPixels / 2 - 24 * dm.density);
        int height = width;
        itemSize = new Pair(width, height);
        goodsList = new ArrayList<>();
        goodsAdapter = new GoodsAdapter(this, itemSize, goodsList, this, this);
        goodsGrid.setAdapter(goodsAdapter);

        // Placeholder first tab shown before and after filtering; its shop number is empty, so
        // selecting it relies on the fixed number set in the tab listener.
        defaultShop = new MallShopInfo();
        defaultShop.setShopNo("");
        shopNo = "10012954666";
        defaultShop.setShopName(getResources().getString(R.string.title_exp_area));

        shopList = new ArrayList<MallShopInfo>();
        shopList.add(0, defaultShop);
        loadShopList();
        loadGoods("10012954666");
    }

    private void loadGoods(String merchantId) {
        // Sends the current page and a date range from the fixed date field to today; the task is
        // built with this activity, so results arrive in onPreExecute and onPostExecute below.
        new QueryGoodsListTask(this).queryGoods(merchantId, "", pageNo, date, today());
    }

    public void loadShopList() {
        new QueryShopTask(new TaskCallback() {
            @Override
            public void onPreExecute() {
                showLoading("正在加载数据");
            }

            @Override
            public void onPostExecute(BaseEntity entity) {
                closeLoading();
                // Replaces the whole list, placeholder included, with the server's shops;
                // filterAttentionShops then narrows it and puts the placeholder back.
                if (entity.isSuccess()) {
                    MallQueryShopInfo shopInfo = fromJson(entity.getData(), MallQueryShopInfo.class);
                    shopList.clear();
                    shopList.addAll(shopInfo.getList());
                    filterAttentionShops();
                } else {
                    showToast(entity.getMsg());
                }
            }
        }).queryShops();
    }

    public void buildShopTabs() {
        // Rebuilds every tab from shopList; ids follow list indexes, so a tab's position always
        // matches its shopList entry.
        shopsRadioGroup.removeAllViews();
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        float density = dm.density;
        params.setMargins(0, 0, 0, 0);
        for (int i = 0; i < shopList.size(); i++) {
            RadioButton button = new RadioButton(this);
            int id = rgIdStart + i;
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setPadding((int) (10 * density), (int) (4 * density),
                    (int) (10 * density), (int) (4 * density));
            button.setId(id);
            button.setButtonDrawable(getResources()
                    .getDrawable(R.color.full_transparent));
            button.setClickable(true);
            button.setTextSize(14);
            button.setTextColor(getResources().getColorStateList(
                    R.color.radio_check_color));
            // Only the first tab starts checked; the flag is set so the group's callback when this
            // button is added gets skipped.
            if (i == 0) {
                button.setChecked(true);
                suppressCheck = true;
            } else {
                button.setChecked(false);
            }
            button.setText(shopList.get(i).getShopName());
            shopsRadioGroup.addView(button, params);
        }
    }

    public void filterAttentionShops() {
        // Followed shops are stored as JSON in private preferences; with no stored value nothing
        // is filtered and the tabs are not rebuilt.
        SharedPreferences preferences = getSharedPreferences("shopattention", MODE_PRIVATE);
        String attentionShopNos = preferences.getString("myattent", "");
        if (!attentionShopNos.equals("")) {
            MallShopAttenList atten = fromJson(attentionShopNos, MallShopAttenList.class);
            boolean found = false;
            // Keeps only shops whose number appears in the followed list; after a removal, i steps
            // back because the next shop has shifted into index i.
            for (int i = 0; i < shopList.size(); i++) {
                for (int j = 0; j < atten.getList().size(); j++) {
                    if (atten.getList().get(j).getShopNo().equals(shopList.get(i).getShopNo())) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    found = false;
                } else {
                    shopList.remove(i);
                    i--;
                }
            }
            // The placeholder goes back in at index 0, matching the position-0 case of the tab
            // listener.
            shopList.add(0, defaultShop);
            buildShopTabs();
        }
    }

    protected String currentMerchId() {
        return LoginInfo.getInstance().getLoginBean().getMerchId();
    }

    @Override
    public void onPreExecute() {
        showLoading("正在加载商品");
    }

    @Override
    public void onPostExecute(BaseEntity entity) {
        closeLoading();
        if (entity.isSuccess()) {
            MallGoods mallGoods = fromJson(entity.getData(), MallGoods.class);
            // A missing or non-numeric count is treated as zero goods, which also ends paging.
            try {
                goodsTotal = Integer.parseInt(mallGoods.getCount());
            } catch (Exception e) {
                goodsTotal = 0;
            }
            if (goodsTotal == 0) {
                showToast("暂无商品");
            }
            // Appends rather than replaces, since pages accumulate; pageNo advances only on
            // success, so a failed page is requested again on the next scroll.
            goodsList.addAll(mallGoods.getList());
            goodsAdapter.notifyDataSetChanged();
            pageNo++;
        } else {
            showDialog(entity.getMsg());
        }
    }

    private String today() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    @Override
    public void onPurchase(int pos, int stock, String goodsId) {
        if (cartStock == null) {
            cartStock = new HashMap<>();
        }
        if (cartGoods == null) {
            cartGoods = new HashMap<>();
        }
        // Each tap adds one unit. For example, with stock 3 a fourth tap finds count 3 >= 3 and is
        // refused without changing the cart.
        if (cartStock.containsKey(goodsId)) {
            int count = cartStock.get(goodsId);
            if (count >= stock) {
                showToast("该商品库存已不足");
                return;
            }
            cartStock.put(goodsId, ++count);
        } else {
            cartStock.put(goodsId, 1);
        }
        // The goods object is taken from the grid position on the first purchase of that id only.
        if (!cartGoods.containsKey(goodsId)) {
            cartGoods.put(goodsId, goodsList.get(pos));
        }
        setButtonStus(true, settleButton);
        // The label shows the total quantity across all goods, not the number of distinct goods.
        int total = 0;
        for (String id : cartStock.keySet()) {
            total = total + cartStock.get(id);
        }
        settleButton.setText("购物车结算(" + total + ")");
    }

    private void loadNextPage() {
        // For example, goodsTotal 25 gives 3 pages; after three successful loads pageNo is 4 and
        // no further request is made.
        if (pageNo <= pageCount()) {
            loadGoods(shopNo);
        }
    }

    @Override
    protected void onRightBtnClick() {
        // Toggles on each right-button tap: one tap shows the menu, the next dismisses it.
        if (!menuShown) {
            menuShown = true;
            if (popupMenu == null) {
                // The menu is created once. Union logins get only the order query entry; others
                // also get a second entry, which opens the mall app.
                if (LoginInfo.getInstance().isUnionSmart() || LoginInfo.getInstance().isUnionMpos()) {
                    popupMenu = new PopupMenu(this, new String[]{"订单查询"});
                } else {
                    popupMenu = new PopupMenu(this, new String[]{"订单查询", "我要开店"});
                }
            }
            popupMenu.show(btn_title_right, new PopupMenu.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (position == 0) {
                        Intent intent = new Intent(MallActivity.this, OrdersQueryActivity.class);
                        startActivity(intent);
                    } else {
                        openMallApp();
                    }
                }
            });
        } else {
            menuShown = false;
            if (popupMenu != null) {
                popupMenu.dismiss();
            }
        }
    }

    private int pageCount() {
        // Ceiling of goodsTotal over a page size of ten.
        int count = goodsTotal / 10;
        return count + (goodsTotal % 10 == 0 ? 0 : 1);
    }

    // Opens the mall app if installed, otherwise points the browser at its download
    private void openMallApp() {
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // installed false.
            getPackageManager().getPackageInfo(mallPackage, PackageManager.GET_GIDS);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (installed) {
            // Launches the mall app's splash activity explicitly by package and class name.
            ComponentName comp = new ComponentName(mallPackage, mallSplashClass);
            Intent intent = new Intent();
            intent.setComponent(comp);
            startSuperActivity(intent);
        } else {
            try {
                final String MALL_APP_URL = "http://downloads.mallvendor.example/appdown/MallApp.apk";
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(MALL_APP_URL);
                intent.setData(content_url);
                startSuperActivity(intent);
            } catch (Exception e) {
                showToast("未找到应用程序下载");
            }
        }
    }
}
