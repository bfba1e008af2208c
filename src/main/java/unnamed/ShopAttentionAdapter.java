/*
 * Binds a shop list in which each row has a follow toggle, and saves the set of followed shops as
 * JSON in private SharedPreferences. The stored list is read once in the constructor into
 * attentList. Each tap adds or removes this shop's entry, writes the whole list back, and sets a
 * static refresh flag on ShopsAttentionActivity. getView derives each row's toggle label by
 * searching attentList for the shop number.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.activity.ShopsAttentionActivity;
import com.calmeto.mpos.money.bean.mall.MallShopAttenList;
import com.calmeto.mpos.money.bean.mall.MallShopInfo;
import com.calmeto.mpos.money.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 商户列表数据适配器
 *
 */
public class ShopAttentionAdapter extends BaseAdapter implements Constants {

    private Context context;

    private List<MallShopInfo> shops;

    private DisplayOptions imageOptions;

    /**
     * Null until a stored list is found or the first follow tap creates one. It is shared by all
     * rows, so every tap updates the same in-memory list.
     */
    private MallShopAttenList attentList;

    /**
     * 商户列表项显示控件
     *
     */
    static final class ShopViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView remarkView;
        TextView attentView;
    }

    /**
     * 参数构造方法
     *
     * @param context 资源访问器
     * @param shops 商户信息对象
     */
    public ShopAttentionAdapter(Context context, List<MallShopInfo> shops) {
        this.context = context;
        this.shops = shops;

        SharedPreferences sccountfilrpreferences = context.getSharedPreferences(
                "shopattention",
                Context.MODE_PRIVATE);
        String myAttent=sccountfilrpreferences.getString("myattent","");
        // An empty stored value, which is also the default when the key is absent, leaves
        // attentList null.
        if (!myAttent.equals("")) {
            attentList = fromJson(myAttent, MallShopAttenList.class);
        }

        // Only the bitmap config is set, so no placeholder or caching options are given here.
        imageOptions = new DisplayOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    protected <T> T fromJson(String data, Class<T> clazz) {
        JsonParser parser = new JsonParser();
        T info = parser.fromJson(data, clazz);

        return info;
    }

    /**
     * 获取对象的JSON字符串
     *
     * @param data 要转换的对象
     * @return 对象的JSON字符串
     */
    protected String toJson(Object data) {
        JsonParser parser = new JsonParser();

        return parser.toJson(data);
    }

    public int getCount() {
        return shops.size();
    }

    public Object getItem(int position) {
        return shops.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final MallShopInfo mallShopInfo = shops.get(position);

        ShopViewHolder holder;
        if (convertView == null) {
            holder = new ShopViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_shop, null);

            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_shop_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.remarkView = (TextView) convertView.findViewById(R.id.tv_shop_remark);
            holder.attentView = (TextView) convertView.findViewById(R.id.tv_shop_attent);

            convertView.setTag(holder);
        } else {
            holder = (ShopViewHolder) convertView.getTag();
        }

        ImageDisplayer.getInstance().displayImage(mallShopInfo.getImageURL(), holder.iconView, imageOptions);
        holder.nameView.setText(mallShopInfo.getShopName());
        holder.remarkView.setText(mallShopInfo.getRemark());

        // The listener is rebuilt on each bind so that it refers to this row's shop after view
        // recycling.
        holder.attentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TextView textView = (TextView) v;
                String text = textView.getText().toString();

                // The current label decides the action: the follow label adds an entry and
                // switches to the unfollow text, and any other label is treated as unfollow.
                if( "关注".equals(text)) {
                    textView.setText("取消关注");

                    if (attentList == null) {
                        List<MallShopAttenList.AttenItem> attent = new ArrayList<MallShopAttenList.AttenItem>();
                        MallShopAttenList.AttenItem item = new MallShopAttenList.AttenItem();
                        item.setShopNo(mallShopInfo.getShopNo());
                        // The status is stored as the string "true". Entries are added without
                        // checking for an existing one for the same shop.
                        item.setAttentStatus(Boolean.toString(true));
                        attent.add(item);
                        attentList = new MallShopAttenList();
                        attentList.setList(attent);
                    } else {
                        MallShopAttenList.AttenItem item = new MallShopAttenList.AttenItem();
                        item.setShopNo(mallShopInfo.getShopNo());
                        item.setAttentStatus(Boolean.toString(true));
                        attentList.getList().add(item);
                    }
                }
                else{
                    textView.setText("关注");
                    new MallShopAttenList.AttenItem();
                    // Removes entries whose shop number matches this shop.
                    for (int i = 0; i < attentList.getList().size(); i++) {
                        String shopNo = attentList.getList().get(i).getShopNo();
                        if(mallShopInfo.getShopNo().equals(shopNo))
                        {attentList.getList().remove(i);}
                    }
                }
                SharedPreferences sccountfilrpreferences = context.getSharedPreferences(
                        "shopattention",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sccountfilrpreferences.edit();
                // The full list is serialised and written with commit, which saves before
                // returning.
                editor.putString("myattent", toJson(attentList));
                editor.commit();
                // Set after every toggle, whether follow or unfollow.
                ShopsAttentionActivity.isRefreshing=true;

            }

        });

        // Reset to the follow label first so a recycled row does not keep the previous shop's
        // state, then switched if the shop is found in attentList.
        holder.attentView.setText("关注");
        if (attentList != null) {
            for (int i = 0; i < attentList.getList().size(); i++) {
                String shopNo = attentList.getList().get(i).getShopNo();
                if(mallShopInfo.getShopNo().equals(shopNo)){
                    holder.attentView.setText("取消关注");
                    break;
                }
            }
        }

        return convertView;
    }

}
