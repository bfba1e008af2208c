/*
 * Lists payout records with the bank and card tail, date, amount, and a status line. That line
 * shows the fee on success or a status text otherwise. Rows are recycled through a tagged holder,
 * and their backgrounds alternate by position.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.td.TDencashRecord;

import java.util.List;

public class SettleAdapter extends BaseAdapter
{

	private Context context;

	private final String TAG = "com.calmeto.mpos.money.adapter.SettleQueryAdapter";
	private final String feeLabel = "手续费：";
	private final String amountSymbol = "￥:";

	private LayoutInflater inflater;
	private List<TDencashRecord.Record> records;

	public SettleAdapter(Context context, List<TDencashRecord.Record> dataList)
	{
		this.inflater = LayoutInflater.from(context);
		this.records = dataList;
		this.context = context;
	}

	@Override
	public int getCount()
	{

		return records.size();
	}

	@Override
	public Object getItem(int position)
	{

		return records.get(position);
	}

	@Override
	public long getItemId(int position)
	{

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_encash, null);
			holder.cardNo = (TextView) convertView.findViewById(R.id.tv_encash_cardno);
			holder.fee = (TextView) convertView.findViewById(R.id.tv_encash_fee);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_encash_amount);
			holder.date = (TextView) convertView.findViewById(R.id.tv_encash_date);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The background is set on every bind because a recycled view may come from a row of the
		// other parity. Even positions are white, odd ones very light gray.
		if (position % 2 == 0)
		{
			convertView.setBackgroundResource(R.color.white);
		}
		else
		{
			convertView.setBackgroundResource(R.color.gray_very_light);
		}

		TDencashRecord.Record data = records.get(position);

		holder.date.setText(data.getTradeDate());
		holder.amount.setText(data.getAmount());

		// A status outside the values below leaves the fee text unchanged, so a recycled row keeps
		// its previous line.
		String status = data.getStatus();
		if ("SUCCESS".equals(status))
		{
			holder.fee.setText("手续费 " + data.getFee());
		}
		else if ("FAIL".equals(status) || "INIT".equals(status))
		{
			String msg = data.getMsg();
			if (StringUtils2.isEmpty(msg))
			{
				holder.fee.setText("出款失败");
			}
			else
			{
				holder.fee.setText(msg);
			}
		}
		else if ("PROCESSING".equals(status))
		{
			holder.fee.setText("处理中");
		}
		else if ("REFUND".equals(status))
		{
			holder.fee.setText("已退回");
		}
		else if ("REFUNDPROCESSING".equals(status))
		{
			holder.fee.setText("退回处理中");
		}

		// The card value is shown as given inside the brackets after the bank name.
		holder.cardNo.setText(data.getBank() + "(尾号 " + data.getCard() + ")");

		return convertView;
	}

	class ViewHolder
	{
		TextView cardNo;
		TextView date;
		TextView amount;
		TextView fee;
	}
}
