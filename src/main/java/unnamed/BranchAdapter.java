/*
 * Feeds a list view from a branch list that the caller owns. The reference is stored rather than
 * copied, so later changes to that list show after notifyDataSetChanged.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.self.Branch;

import java.util.List;

/**
 * Lists bank branches by name, one list_item_place row each. The branch code is not displayed.
 */
public class BranchAdapter extends BaseAdapter {

    private List<Branch.BranchInfo> branches = null;

    private LayoutInflater inflater = null;

    public BranchAdapter(Context context, List<Branch.BranchInfo> branches) {

        this.branches = branches;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as empty, and the list widget only asks getItem and getView for
        // positions below this count.
        return branches == null ? 0 : branches.size();
    }

    @Override
    public Object getItem(int position) {
        return branches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemLayout = convertView;
        // Reuses a recycled row when one is offered. Only new rows are inflated, and parent
        // supplies layout params without attaching the row.
        if (itemLayout == null) {
            itemLayout = inflater.inflate(R.layout.list_item_place, parent, false);
        }

        TextView branch = (TextView) itemLayout.findViewById(R.id.txt_place);
        // The text is set on every call, because a recycled row still holds its previous branch
        // name.
        branch.setText(branches.get(position).getBranchName());

        return itemLayout;
    }

}
