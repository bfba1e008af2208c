/*
 * Lists devices by connection type and name, each with an operate button whose background and
 * caption come from the device's status. Clicking the button reports the row position to the
 * OnOperateListener given to the constructor.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.DeviceInfo;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    /**
     * Receives the position of the device whose button was pressed, an index into the list passed
     * to the adapter.
     */
    public interface OnOperateListener {
        void onOperate(int position);
    }

    private List<DeviceInfo> devices;
    private LayoutInflater inflater;
    private OnOperateListener listener;

    public DeviceAdapter(Context context, List<DeviceInfo> devics, OnOperateListener listener) {
        devices = devics;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so no state from an
        // earlier row carries over.
        LinearLayout devicelist_item = (LinearLayout) inflater.inflate(R.layout.list_item_device,null);
        TextView snCode = (TextView) devicelist_item.findViewById(R.id.txt_sn_code);
        Button btnOperate = (Button) devicelist_item.findViewById(R.id.btn_device_operate);

        // Only the audio connection type gets the audio label; every other type is labelled as
        // Bluetooth.
        if (devices.get(position).getConnectType() == DeviceInfo.ConnectType.audioConn) {
            snCode.setText("音频 : " + devices.get(position).getName());
        } else {
            snCode.setText("蓝牙 : " + devices.get(position).getName());
        }

        bindOperateButton(position,btnOperate);
        return devicelist_item;
    }

    private void bindOperateButton(final int position, Button button) {
        button.setBackgroundResource(devices.get(position).getStatus().getResId());
        button.setText(devices.get(position).getStatus().getShow());
        // The position is captured when the row is bound, so if the list changes without a
        // refresh, a click reports the earlier index.
        button.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                listener.onOperate(position);
            }
        });
    }
}
