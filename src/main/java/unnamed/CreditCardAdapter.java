/*
 * Lists saved credit cards with the issuing bank's icon and name, the last four card digits, and a
 * repayment reminder. The icon name is derived from the bank name's pinyin and loaded with options
 * from ImageDisplayUtil. The reminder compares the card's repayment day with the day read from the
 * system date string.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.CreditInfo;
import com.calmeto.mpos.money.util.ImageDisplayUtil;
import com.calmeto.mpos.money.util.RegexUtil;

import java.util.List;

public class CreditCardAdapter extends BaseAdapter
{

	private Context context;

	private List<CreditInfo.CreditCardInfo> creditCards = null;

	private DisplayOptions options;

	public CreditCardAdapter(Context context, List<CreditInfo.CreditCardInfo> creditCards)
	{
		this.context = context;
		this.creditCards = creditCards;

		options = ImageDisplayUtil.getOptions();
	}

	@Override
	public int getCount()
	{
		return creditCards.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return creditCards.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2)
	{
		ViewHolder holder;
		
		CreditInfo.CreditCardInfo info = creditCards.get(arg0);

		if (arg1 == null)
		{
			holder = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.list_item_added_credit, null);

			holder.icon = (ImageView)arg1.findViewById(R.id.iv_list_added_credit_icon);
			holder.bankName = (TextView)arg1.findViewById(R.id.tv_list_added_credit_bankname);
			holder.cardNo = (TextView)arg1.findViewById(R.id.tv_list_added_credit_no);
			holder.remindTime = (TextView)arg1.findViewById(R.id.tv_credit_remind_time);
			holder.repayLayout = (LinearLayout)arg1.findViewById(R.id.ll_credit_repay);

			arg1.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)arg1.getTag();
		}
		

		
		String []pingyin = PinyinUtils.toPinyinParts(info.getIssuingBank());
		
		String iconBase = RegexUtil.getCreditIconName(pingyin[0], pingyin[1]);
		ImageDisplayer.getInstance().display(ImageDisplayUtil.getBankUrl(iconBase), holder.icon, options);
		holder.bankName.setText(info.getIssuingBank());
		holder.cardNo.setText(maskCardNumber(info.getCreditCardNumber()));
		
		// A repayment day of "0" hides the reminder, and INVISIBLE keeps its space. Both branches
		// set visibility because a recycled row may carry the other state.
		if("0".equals(info.getRepaymentDay()))
		{
			holder.repayLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			holder.repayLayout.setVisibility(View.VISIBLE);
			holder.remindTime.setText(formatRepayDate(info.getRepaymentDay(), info.getSystemDay()));
		}
		
		return arg1;
	}

	static final class ViewHolder
	{
		ImageView icon;
		TextView bankName;
		TextView cardNo;
		TextView remindTime;
		LinearLayout repayLayout;
	}
	
	/**
	 * systemDate must hold the day at indexes 8–9 and the month plus one separator at 5–7. Days
	 * left wrap on a 28-day span: repay day 3 on day 30 gives 3 + 28 − 30 = 1, shown as one day
	 * left, and 0 shows today. Beyond 4 days the text is the month, the separator and the
	 * two-digit repay day. Any parse or substring failure returns "".
	 */
	private String formatRepayDate(String repayDate, String systemDate)
	{
		String time = "";
		try
		{
			int currentDay = Integer.parseInt(systemDate.substring(8,10));
			int repayDay = Integer.parseInt(repayDate);
			
			int lastDay = repayDay >= currentDay ? repayDay - currentDay : repayDay + 28 - currentDay;
			
			if(lastDay <= 4)
			{
				time = (lastDay == 0 ? "今天" : "还有" + lastDay + "天");
			}
			else
			{
				time = systemDate.substring(5, 8) + String.format("%02d", repayDay);
			}
		}
		catch(Exception e)
		{
		}
		

		
		return time;
	}
	
	/**
	 * Only numbers longer than four characters are masked, keeping the last four after the label.
	 * Null, or four characters or fewer, gives "".
	 */
	private String maskCardNumber(String cardno)
	{
		String mask = "";
		if(cardno != null && cardno.length() > 4)
		{
			mask = "尾号：" + cardno.substring(cardno.length() - 4, cardno.length());
		}
		
		return mask;
	}
}
