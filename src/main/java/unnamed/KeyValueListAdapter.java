/*
 * Shows a list of string maps as rows, each with a name text and a value text. Every row displays
 * its map's "key" and "val" entries.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;

import java.util.List;
import java.util.Map;

public class KeyValueListAdapter extends BaseAdapter {

    private List<Map<String, String>> items = null;

    private LayoutInflater inflater = null;

    public KeyValueListAdapter(Context context,
                               List<Map<String, String>> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so views are not recycled.
     */
    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {
        LinearLayout itemLayout = (LinearLayout) inflater.
                inflate(R.layout.list_item_order, null);
        TextView nameText = (TextView) itemLayout.
                findViewById(R.id.txt_order_name);
        TextView valText = (TextView) itemLayout.
                findViewById(R.id.txt_order_value);

        Map<String, String> item = items.
                get(position);
        // The text comes from the map's "key" and "val" entries. A map without them yields
        // whatever get returns for a missing key.
        nameText.setText(item.get("key"));
        valText.setText(item.get("val"));

        return itemLayout;
    }
}
