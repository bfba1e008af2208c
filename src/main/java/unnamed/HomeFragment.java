/*
 * Shows the home screen: two icon-font text buttons above a grid whose labels and icons come from
 * two parallel resource arrays. Grid taps and button taps both go through this fragment, which
 * ignores them while HomeActivity reports its drawer open. Each entry either starts an activity or
 * shows a toast, and for several entries the choice depends on the LoginInfo flags isUnionSmart
 * and isUnionMpos. Grid position 1 also saves an OperateModel before starting the intent from
 * buildDeviceIntent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.activity.CreditRepayActivity;
import com.calmeto.mpos.money.activity.DealSumActivity;
import com.calmeto.mpos.money.activity.EncashmentActivity;
import com.calmeto.mpos.money.activity.HomeActivity;
import com.calmeto.mpos.money.activity.LanMaoActivity;
import com.calmeto.mpos.money.activity.MallActivity;
import com.calmeto.mpos.money.activity.MyBankCardActivity;
import com.calmeto.mpos.money.activity.SettleSumActivity;
import com.calmeto.mpos.money.app.LoginInfo;
import com.calmeto.mpos.money.service.OperateModel;
import com.calmeto.mpos.money.util.AssetMngUtil;

public class HomeFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private GridView gridView;
	private HomeGridAdapter adapter;
	private String[] itemNames;
	private int[] iconIds;
	private TextView facePayView, orderPayView;

	/**
	 * Toast shown by the entries that are refused when LoginInfo reports isUnionSmart.
	 */
	private String toastMessage = "你使用的设备为Vipos不支持此功能";

	/**
	 * Returns a new instance with no arguments set.
	 */
	public static HomeFragment restoreTransition() {

		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View convertView = inflater.inflate(
				R.layout.frag_home, container, false);

		facePayView = (TextView) convertView.findViewById(R.id.home_frag_face_pay);
		orderPayView = (TextView) convertView.findViewById(R.id.home_frag_order_pay);


		gridView = (GridView) convertView.findViewById(R.id.home_frag_gridview);
		// Names and icon ids are matched by index; the adapter counts names, so the icon array
		// must hold at least as many entries or getView goes out of bounds.
		itemNames = getResources().getStringArray(R.array.frag_home_names_new);

		TypedArray ta = getResources().obtainTypedArray(R.array.frag_home_ids);
		iconIds = new int[ta.length()];
		for (int i = 0; i < iconIds.length; i++) {
			iconIds[i] = ta.getResourceId(i, 0);
		}
		// Every id is copied out before the TypedArray is recycled; an entry that is not a
		// resource reads as 0.
		ta.recycle();
		adapter = new HomeGridAdapter(getActivity(), itemNames, iconIds);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		facePayView.setOnClickListener(this);
		orderPayView.setOnClickListener(this);

		AssetMngUtil.setIconFontFor(getActivity(), facePayView);
		// Each size is set in sp after the icon font, so the text scales with the user's font-size
		// setting.
		facePayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55);
		AssetMngUtil.setIconFontFor(getActivity(), orderPayView);
		orderPayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 55);


		return convertView;
	}

	/**
	 * Binds the name and icon arrays to grid cells by position; getItem returns the name, and the
	 * item id is the position itself.
	 */
	class HomeGridAdapter extends BaseAdapter {

		private Context context;
		private String[] names;
		private int[] icons;


		@Override
		public Object getItem(int position) {
			return getName(position);
		}

		public HomeGridAdapter(Context context, String[] names, int[] icons) {

			this.context = context;
			this.names = names;
			this.icons = icons;
		}

		@Override
		public int getCount() {

			return names.length;
		}

		public String getName(int position) {

			return names[position];
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A cell is inflated only when no recycled view is offered; its ViewHolder is stored
			// as the tag so later reuses skip the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.frag_home_gridview_item, null, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.gridview_item_label);
				holder.name = (TextView) convertView
						.findViewById(R.id.gridview_item_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(getName(position));
			holder.icon.setImageResource(icons[position]);

			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView name;

			private ViewHolder() {
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Taps are dropped while the drawer is open, both here and in onClick.
		if (HomeActivity.isDrawerOpen) {
			return;
		}
		if (position == 0) {

			if (LoginInfo.getInstance().isUnionSmart()) {
				ToastUtil.showToast(toastMessage);
			} else {
				startActivity(new Intent(getActivity(), DealSumActivity.class));
			}
		} else if (position == 1) {

			Intent intent = buildDeviceIntent();

			OperateModel model = new OperateModel();
			// operate type 3: balance query
			model.setOperateType(3);
			saveOperateModel(model);

			startActivity(intent);
		} else if (position == 2) {

			if (LoginInfo.getInstance().isUnionSmart()) {
				ToastUtil.showToast(toastMessage);
			} else {
				startActivity(new Intent(getActivity(),
						SettleSumActivity.class));
			}
		} else if (position == 3) {

			if (LoginInfo.getInstance().isUnionSmart()) {
				ToastUtil.showToast(toastMessage);
			} else {
				// Even without isUnionSmart, an isUnionMpos login gets a fixed toast instead of
				// EncashmentActivity.
				if (LoginInfo.getInstance().isUnionMpos()){
					ToastUtil.showToast("敬请期待");
				}else {
					startActivity(new Intent(getActivity(), EncashmentActivity.class));
				}

			}
		}  else if (position == 6) {

			startActivity(new Intent(getActivity(), CreditRepayActivity.class));

		} else if (position == 7) {

			startActivity(new Intent(getActivity(), LanMaoActivity.class));

		}else if (position == 8) {

			// Unlike the other entries, this one opens its screen only for isUnionSmart logins and
			// shows the fixed toast otherwise.
			if (LoginInfo.getInstance().isUnionSmart()) {

				startActivity(new Intent(getActivity(), MyBankCardActivity.class));

			}else {
				ToastUtil.showToast("敬请期待");
			}

		}else {
			// Positions 4, 5 and any beyond 8 have no screen and only show the fixed toast.
			ToastUtil.showToast("敬请期待");
		}

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onClick(View view) {

		if (HomeActivity.isDrawerOpen) {
			return;
		}
		// Order pay never starts an activity: it shows toastMessage for isUnionSmart and the fixed
		// toast otherwise.
		switch (view.getId()) {
		case R.id.home_frag_face_pay:
			if (LoginInfo.getInstance().isUnionSmart()) {
				ToastUtil.showToast(toastMessage);
			} else {
				startActivity(new Intent(getActivity(), MallActivity.class));
			}
			break;
		case R.id.home_frag_order_pay:
			if (LoginInfo.getInstance().isUnionSmart()) {
				ToastUtil.showToast(toastMessage);
			} else {
				ToastUtil.showToast("敬请期待");
			}
			break;

		}
	}

}
