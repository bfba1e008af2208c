/*
 * Feeds a list view with one row per address, showing contact name, mobile number and a full
 * address. Rows are inflated once and then recycled. The holder stored as the view's tag keeps the
 * three text views, so later binds skip the lookups. The list is held by reference, so its
 * contents at each call decide what is shown.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.mall.AddressInfo;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private Context context;
    private List<AddressInfo> addresses;

    public AddressAdapter(Context context, List<AddressInfo> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer_address, null);
            holder.name = (TextView)convertView.findViewById(R.id.tv_customer_name);
            holder.phone = (TextView)convertView.findViewById(R.id.tv_customer_phone);
            holder.address = (TextView)convertView.findViewById(R.id.tv_customer_address_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.name.setText(addresses.get(i).getLinkMan());
        holder.phone.setText(addresses.get(i).getMobile());
        // The four parts are joined with no separator, so province, city, district and street
        // appear as one run of text.
        holder.address.setText(addresses.get(i).getProvince() + addresses.get(i).getCity() + addresses.get(i).getDistrict()
                + addresses.get(i).getAddress());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView phone;
        TextView address;
    }
}
