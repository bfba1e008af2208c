/*
 * Lists shops fetched from the server. initData attaches the adapter to shopList, then loadShops
 * runs a QueryShopTask. On success the list contents are replaced in place and the adapter is
 * notified; on failure the server message is shown in a dialog.
 */
package com.calmeto.mpos.money.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BaseEntity;
import com.calmeto.mpos.money.bean.mall.MallQueryShopInfo;
import com.calmeto.mpos.money.bean.mall.MallShopInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.QueryShopTask;
import unnamed.ShopAttentionAdapter;
import unnamed.TaskCallback;

public class ShopsAttentionActivity extends BaseActivity {
    public static boolean isRefreshing = false;
    
    private ListView listView;

    private ShopAttentionAdapter shopAdapter;
    /**
     * The same list instance is held by shopAdapter, so it must be changed in place, not
     * reassigned.
     */
    private List<MallShopInfo> shopList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_attent);
        initTitleAndSlid(R.id.root, R.string.title_shops_list, false, true);
        initListView();
        initData();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_shops_list);
    }

    private void initData() {
        shopList = new ArrayList<MallShopInfo>();
        shopAdapter = new ShopAttentionAdapter(this, shopList);
        listView.setAdapter(shopAdapter);
        loadShops();
    }

    /**
     * Public, so it can be called again to reload; each successful reply replaces all rows.
     */
    public void loadShops() {
        new QueryShopTask(new TaskCallback() {

            @Override
            public void onPreExecute() {
                showLoading("正在加载数据");
            }

            @Override
            public void onPostExecute(BaseEntity result) {
                closeLoading();
                if (result.isSuccess()) {
                    MallQueryShopInfo shopInfo = fromJson(result.getData(), MallQueryShopInfo.class);
                    // Clearing before addAll keeps rows from an earlier load from being
                    // duplicated.
                    shopList.clear();
                    shopList.addAll(shopInfo.getList());
                    shopAdapter.notifyDataSetChanged();
                } else {
                    showDialog(result.getMsg());
                }
            }

        }).queryShops();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
