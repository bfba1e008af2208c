/*
 * Shows a list of Place objects as single-line rows that display each place's name. Place is a
 * plain value holder with name, code, description and remark fields set through setters.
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

public class PlaceListAdapter extends BaseAdapter {

    private List<Place> places = null;

    private LayoutInflater inflater = null;

    public PlaceListAdapter(Context context, List<Place> places) {

        this.places = places;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return places.size();
    }

    @Override
    public Object getItem(int position) {
        return places.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call without using convertView. Only the place name is shown;
     * code, description and remark are not displayed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LinearLayout itemLayout = (LinearLayout) inflater.
                inflate(R.layout.list_item_place, null);

        TextView place = (TextView) itemLayout.
                findViewById(R.id.txt_place);

        place.setText(places.get(position).getName());

        return itemLayout;
    }

    /**
     * Fields start as null until their setters are called. remark can be set but has no getter.
     */
    public static class Place {

        private String name;

        private String code;

        private String description;

        private String remark;

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

}
