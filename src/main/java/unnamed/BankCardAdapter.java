/*
 * Lists bound bank cards. Each card's bank code becomes a display name through the constructor's
 * map, its type code becomes a label, and its bank name becomes an icon URL loaded by the image
 * displayer. Views are recycled through a tagged holder. One set of display options, built in the
 * constructor, is shared by every row. The icon name comes from the bank name's pinyin, so an
 * unmapped code falls back to the "unknown" icon instead of being converted.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.BindBank;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.money.util.ImageDisplayUtil;
import com.calmeto.mpos.money.util.RegexUtil;

import java.util.List;
import java.util.Map;

public class BankCardAdapter extends BaseAdapter implements Constants {

	private List<BindBank.BindBankInfo> bankCards;
	private LayoutInflater inflater;
	private Map<String, String> bankNames;
	private DisplayOptions options;

	public BankCardAdapter(Context context, List<BindBank.BindBankInfo> list, Map<String, String> bankMap) {
		this.bankCards = list;
		this.inflater = LayoutInflater.from(context);
		this.bankNames = bankMap;

		// Both the loading placeholder and the empty-URI image are pic_loading, so a row shows the
		// same picture while waiting and when no URL is given.
		options = new DisplayOptions.Builder().showImageOnLoading(R.drawable.pic_loading).showImageForEmptyUri(R.drawable.pic_loading)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {

		return bankCards.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_added_bank, null);

			holder.cardNo = (TextView) convertView.findViewById(R.id.tv_list_bankno);
			holder.cardType = (TextView) convertView.findViewById(R.id.tv_list_bank_type);
			holder.bankName = (TextView) convertView.findViewById(R.id.tv_list_bankname);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_list_bank_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.bankName.setText(getBankName(bankCards.get(position).getBankCode()));
		holder.cardNo.setText(bankCards.get(position).getBankCardNo());
		holder.cardType.setText(getCardTypeLabel(bankCards.get(position).getBankCardType()));
		ImageDisplayer.getInstance().display(ImageDisplayUtil.getBankUrl(getBankIconName(bankCards.get(position).getBankCode())),
				holder.icon, options);

		return convertView;
	}

	/**
	 * Case is ignored, so "debit" and "DEBIT" both give the debit-card label. Any other value,
	 * including null, gives an empty string.
	 */
	private String getCardTypeLabel(String cardType) {
		if ("DEBIT".equalsIgnoreCase(cardType)) {
			return "借记卡";
		} else if ("CREDIT".equalsIgnoreCase(cardType)) {
			return "信用卡";
		}
		return "";
	}

	/**
	 * A code missing from the map, or mapped to an empty name, becomes "". getBankIconName then
	 * turns that into the "unknown" icon name.
	 */
	private String getBankName(String bankCode) {
		String bankName = bankNames.get(bankCode);
		if (TextUtils.isEmpty(bankName)) {
			return "";
		} else {
			return bankName;
		}

	}

	private String getBankIconName(String bankCode) {
		String bankName = getBankName(bankCode);
		String creditIconName = null;

		if (TextUtils.isEmpty(bankName)) {
			creditIconName = "unknown";
		} else {
			// Index 0 holds the full pinyin and index 1 the initials, the pair that
			// RegexUtil.getCreditIconName takes.
			String[] name = PinyinUtils.toPinyinParts(bankName);
			creditIconName = RegexUtil.getCreditIconName(name[0], name[1]);
		}

		return creditIconName;
	}

	class ViewHolder {
		TextView bankName;
		TextView cardNo;
		TextView cardType;
		ImageView icon;
	}
}
