/*
 * Binds a list of mall orders to rows that reuse views through an OrderHolder. Each row shows the
 * order fields, a masked mobile number and one image per ordered item. A date header appears only
 * where the date changes from the previous row. The constructor fixes the image options, the image
 * size and the padding once, and every bind shares them. Row clicks are reported to the
 * OnItemClickListener with the row's position.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.mall.MallOrders;

import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    private Context context;

    private List<MallOrders.Orders> orders = null;

    private OnItemClickListener listener;

    /**
     * Loads images with a loading placeholder and the same fallback, caches them in memory and on
     * disk, and uses RGB_565 bitmaps.
     */
    private DisplayOptions displayOptions;

    private LinearLayout.LayoutParams imageLayoutParams;

    /**
     * first is the image width and second its height, in whatever unit the caller supplies to
     * LayoutParams.
     */
    private Pair<Integer, Integer> sizes;

    private int imagePadding = 0;

    public OrderListAdapter(Context context,
                            List<MallOrders.Orders> orders,
                            Pair<Integer, Integer> sizes,
                            OnItemClickListener listener) {
        this.context = context;
        this.orders = orders;
        this.sizes = sizes;
        this.listener = listener;

        this.displayOptions = new DisplayOptions.DisplayOptionsBuilder()
                .loadingImage(R.drawable.pic_loading)
                .fallbackImage(R.drawable.pic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // One LayoutParams instance, with the width and height from sizes, is shared by every
        // image view this adapter creates.
        this.imageLayoutParams = new LinearLayout.LayoutParams(sizes.first, sizes.second);

        // Padding is one twentieth of the image width, using integer division. A width of 200
        // gives 10 on every side, and a width of 19 gives 0.
        this.imagePadding = sizes.first / 20;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position,
                        View convertView,
                        ViewGroup viewGroup) {

        OrderHolder holder = null;
        MallOrders.Orders mo = orders.get(position);

        if (convertView == null) {
            holder = new OrderHolder();
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.list_item_manage_orders, null);

            holder.orderNo = (TextView) convertView.findViewById(R.id.tv_list_order_no);
            holder.time = (TextView) convertView.findViewById(R.id.tv_list_order_time);
            holder.name = (TextView) convertView.findViewById(R.id.tv_list_order_name);
            holder.phone = (TextView) convertView.findViewById(R.id.tv_list_order_phone);
            holder.address = (TextView) convertView.findViewById(R.id.tv_list_order_address);
            holder.status = (TextView) convertView.findViewById(R.id.tv_list_order_status);
            holder.date = (TextView) convertView.findViewById(R.id.tv_list_order_date);
            holder.imgs = (LinearLayout) convertView.findViewById(R.id.ll_list_order_imgs);
            holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_list_order_date);

            convertView.setTag(holder);
        } else {
            holder = (OrderHolder) convertView.getTag();
        }

        holder.orderNo.setText(mo.getOrderNo());

        holder.name.setText(mo.getLinkMan());

        holder.phone.setText(maskMobile(mo.getMobile()));

        holder.address.setText(mo.getAddress());

        holder.status.setText(mo.getStatus());

        // 清空列表显示的图片
        holder.imgs.removeAllViews();
        // 显示新的图片
        for (MallOrders.OrderGoods og : mo.getList()) {
            ImageView img = new ImageView(context);
            img.setPadding(imagePadding, imagePadding, imagePadding, imagePadding);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imgs.addView(img, imageLayoutParams);

            ImageDisplayer.getInstance().displayImage(og.getImageURL(), img, displayOptions);
        }

        // 设置时间(截取时间字符串)
        Pair<String, String> time = splitCreateTime(mo.getCreateTime());
        // A missing or malformed create time shows an empty date and time instead of failing.
        if (time == null) {
            time = new Pair<String, String>("", "");
        }
        holder.time.setText(time.second);

        // 设置日期
        int position1 = position - 1;
        if (position1 > -1) {
            try {
                String t2Date = splitCreateTime(orders.get(position1).getCreateTime()).first;
                String tDate = time.first;
                if (t2Date.equals(tDate)) {
                    holder.dateLayout.setVisibility(View.GONE);
                } else {
                    holder.dateLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }

        // The first row always shows its date header.
        if (position == 0) {
            holder.dateLayout.setVisibility(View.VISIBLE);
        }
        holder.date.setText(time.first);

        // A new listener is set on each bind, so a recycled view reports its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });

        return convertView;
    }

    /**
     * Strings longer than 10 characters keep their first 3 characters, then "****", then
     * everything from index 7 on. An 11-character number keeps its first 3 and last 4 characters.
     * Shorter strings and null are returned unchanged.
     */
    private String maskMobile(String str) {

        String masked = str;

        if (str != null && str.length() > 10) {
            masked = str.substring(0, 3) + "****" + str.substring(7, str.length());
        }

        return masked;
    }

    /**
     * Expects the 19-character form yyyy-MM-dd HH:mm:ss. It returns the date (characters 0 to 9)
     * and the time (11 to 18), and null for any other length.
     */
    private Pair<String, String> splitCreateTime(String str) {
        if (str == null || str.length() != 19) {
            return null;
        }
        return new Pair<String, String>(str.substring(0, 10), str.substring(11, 19));
    }

    static final class OrderHolder {

        TextView orderNo;

        TextView time;

        TextView name;

        TextView phone;

        TextView address;

        TextView status;

        TextView date;

        LinearLayout imgs;

        LinearLayout dateLayout;

    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
