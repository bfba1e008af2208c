/*
 * The finance tab of the home screen. It only inflates fragment_finance and has no logic of its
 * own.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmeto.mpos.money.R;

/**
 * 主页“理财”标签页
 */
public class FinanceFragment extends BaseFragment {

    public static FinanceFragment newInstance() {
        return new FinanceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_finance, container, false);
    }
}
