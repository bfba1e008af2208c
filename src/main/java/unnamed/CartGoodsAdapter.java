/*
 * Binds the shopping-cart list, where each row shows quantity, name with description, unit price,
 * a computed subtotal and an image, and has delete, minus and plus buttons. Button taps are not
 * acted on here. They are reported to OnGoodsActionListener with the row position, so the owner
 * changes the list and refreshes the adapter. Rows reuse their child views through a
 * GoodsViewHolder kept in the view tag.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.mall.CartGoods;
import com.calmeto.mpos.money.util.AssetMngUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 购物车列表数据适配器
 *
 */
public class CartGoodsAdapter extends BaseAdapter {

    private Context context;

    private List<CartGoods> goods;

    /**
     * May be null, and every button handler checks it before calling.
     */
    private OnGoodsActionListener listener;

    private DisplayOptions imageOptions;

    /**
     * 商品相关操作事件的回调监听器
     *
     */
    public interface OnGoodsActionListener {

        // 删除商品事件的回调处理方法
        void onDelete(int goodsNum);

        // 购物车商品数量变化事件的回调处理方法
        void onQuantityChange(int goodsNum, int changeStep, boolean isIncrease);

    }

    /**
     * 购物车商品列表项显示控件
     *
     */
    static final class GoodsViewHolder {

        Button plusButton;

        Button minusButton;

        TextView nums;

        Button delButton;

        ImageView goodsImg;

        TextView total;

        TextView descView;

        TextView priceView;

    }

    /**
     * 参数构造方法
     *
     * @param context
     * @param goods
     * @param listener
     */
    public CartGoodsAdapter(Context context, List<CartGoods> goods, OnGoodsActionListener listener) {
        this.context = context;
        this.goods = goods;
        this.listener = listener;

        // Shows a placeholder while loading and on failure, caches in memory and on disk, and
        // decodes as RGB_565, which uses two bytes per pixel instead of four.
        imageOptions = new DisplayOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading)
                .showImageOnFail(R.drawable.pic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CartGoods carGoods = goods.get(position);

        GoodsViewHolder holder;
        if (convertView == null) {
            holder = new GoodsViewHolder();

            // Inflated with a null parent, so the item root's layout parameters are not resolved
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_shopping_goods, null);

            holder.nums = (TextView) convertView.findViewById(R.id.tv_cart_nums);
            holder.total = (TextView) convertView.findViewById(R.id.tv_cart_good_total);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_cart_good_des);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_cart_good_price);

            holder.delButton = (Button) convertView.findViewById(R.id.btn_cart_good_del);
            AssetMngUtil.setIconFontFor(context, holder.delButton);

            holder.minusButton = (Button) convertView.findViewById(R.id.btn_cart_minus);
            holder.plusButton = (Button) convertView.findViewById(R.id.btn_cart_plus);

            holder.goodsImg = (ImageView) convertView.findViewById(R.id.iv_cart_goods);
            // The holder is stored in the tag so that recycled views skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        // nums is a String, so setText shows it as text rather than treating it as a resource id.
        holder.nums.setText(carGoods.getNums());
        holder.total.setText("小计：￥" + formatSubtotal(carGoods.getPrice(), carGoods.getNums()));
        holder.descView.setText(carGoods.getName() + "  " + carGoods.getDescription());
        holder.priceView.setText("￥" + carGoods.getPrice());

        // Listeners are reassigned on every bind, because a recycled view may have been bound to
        // another position. The final position captured is the current one.
        holder.delButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDelete(position);
                }
            }

        });

        holder.minusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // Minus reports step -1 with isIncrease false, and plus reports step 1 with
                    // true. Any bound on the quantity is left to the listener.
                    listener.onQuantityChange(position, -1, false);
                }
            }

        });

        holder.plusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onQuantityChange(position, 1, true);
                }
            }

        });

        ImageDisplayer.getInstance().displayImage(carGoods.getImageURL1(), holder.goodsImg, imageOptions);

        return convertView;
    }

    /**
     * 格式化计算商品小计金额
     *
     * @param price
     * @param nums
     * @return
     */
    private String formatSubtotal(String price, String nums) {
        String result = "";

        try {
            // Multiplies as exact decimals and rounds to two places; for example price "12.5" and
            // nums "3" give 37.5, formatted as "37.50". Unparsable or null input is caught and
            // yields an empty string, so the row shows only the subtotal prefix.
            result = String.format("%.2f", new BigDecimal(price)
                    .multiply(new BigDecimal(nums)));
        } catch (Exception e) {
        }

        return result;
    }

}
