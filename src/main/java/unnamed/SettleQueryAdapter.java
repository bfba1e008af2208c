/*
 * Feeds a list view with settlement records, one row per record showing an icon-font glyph, the
 * date and the amount. Rows are inflated once and then reused. The ViewHolder kept in each row's
 * tag avoids repeated view lookups, and every bind resets the stripe colour and the texts. The
 * adapter reads the list it was given directly, so changes to that list appear once the list view
 * is refreshed.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.SettleQueryBean;
import com.calmeto.mpos.money.util.AssetMngUtil;

import java.util.List;

public class SettleQueryAdapter extends BaseAdapter {
    private Context context;
    private List<SettleQueryBean.SettleRecord> records;
    private LayoutInflater inflater;
    private final String logTag = "com.calmeto.mpos.money.adapter.SettleQueryAdapter";
    private final String placeholderText = "";
    private final String placeholderAmount = "";

    public SettleQueryAdapter(Context context, List<SettleQueryBean.SettleRecord> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
        this.context = context;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row is needed; otherwise the holder stored in its tag is
        // reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_settle, null);
            holder.iconView = (TextView) convertView.findViewById(R.id.tv_settle_icon);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_settle_date);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_settle_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set on every bind because a reused row keeps its old colour. Even
        // positions are white and odd ones very light grey.
        if (position % 2 == 0) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.gray_very_light);
        }

        // The icon font is applied on every bind, not only when the row is created.
        AssetMngUtil.setIconFontFor(context, holder.iconView);
        holder.dateView.setText(records.get(position).getDate());
        // Concatenation turns whatever getAmount returns into text.
        holder.amountView.setText("" + records.get(position).getAmount());
        return convertView;
    }

    class ViewHolder {
        TextView iconView;
        TextView dateView;
        TextView amountView;
    }
}
