/*
 * Binds payment records to reusable rows that show a time label, the bank name with card tail
 * digits, a status, the amount and a bank icon. A month header is shown at the first row and
 * wherever the month label changes from the previous row. currentMonth holds a full "now"
 * timestamp taken at construction. Month and day labels compare against it, so "this month" and
 * "today" are fixed until setCurrentMonth is called again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.PayRecordBean;
import com.calmeto.mpos.money.util.ImageDisplayUtil;
import com.calmeto.mpos.money.util.RegexUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PayRecordAdapter extends BaseAdapter {

    private Context context;

    private List<PayRecordBean.PayRecord> records = null;

    private DisplayOptions displayOptions;

    /**
     * Despite its name, holds a full timestamp. Its first 7 characters select the month label, and
     * its first 10 select the day label.
     */
    private String currentMonth;//"yyyy-MM-dd HH:mm:ss"

    public PayRecordAdapter(Context context,
                            List<PayRecordBean.PayRecord> records) {
        this.context = context;
        this.records = records;
        displayOptions = ImageDisplayUtil.getOptions();
        this.setCurrentMonth(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    public String getCurrentMonth() {
        return currentMonth;
    }

    public void setCurrentMonth(String currentMonth) {
        this.currentMonth = currentMonth;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup viewGroup) {

        PayRecordHolder holder = null;

        if (convertView == null) {
            holder = new PayRecordHolder();
            convertView = LayoutInflater.from(context).
                    inflate(R.layout.list_item_pay_record, null);


            holder.icon = (ImageView) convertView.
                    findViewById(R.id.iv_pay_record_icon);

            holder.time = (TextView) convertView.
                    findViewById(R.id.tv_pay_record_time);
            holder.nameNo = (TextView) convertView.
                    findViewById(R.id.tv_pay_record_name_no);
            holder.month = (TextView) convertView.
                    findViewById(R.id.tv_pay_record_month);
            holder.status = (TextView) convertView.
                    findViewById(R.id.tv_pay_record_status);
            holder.fee = (TextView) convertView.
                    findViewById(R.id.tv_pay_record_fee);

            convertView.setTag(holder);
        } else {
            holder = (PayRecordHolder) convertView.getTag();
        }

        // Every holder field is set on every bind because recycled rows still carry the last
        // record's values.
        PayRecordBean.PayRecord record = records.get(position);
        // 设置月份区间显示
        String str = formatMonth(record.getCreateTime(), this.getCurrentMonth());
        // formatMonth never returns null here. Two consecutive rows whose labels are both empty
        // are treated as the same month.
        if (str != null) {
            int position1 = position - 1;
            if (position1 > -1) {
                if (str.equals(formatMonth(
                        records.get(position1).getCreateTime(),
                        this.getCurrentMonth()))) {
                    holder.month.setVisibility(View.GONE);
                } else {
                    holder.month.setVisibility(View.VISIBLE);
                    holder.month.setText(str);
                }
            }
            // The first row always shows its month label.
            if (position == 0) {
                holder.month.setVisibility(View.VISIBLE);
                holder.month.setText(str);
            }
        }

        // 设置时间(截取时间字符串)
        holder.time.setText(formatTime(record.getCreateTime(), this.getCurrentMonth()));

        holder.nameNo.setText(record.getIssuingBank() +
                maskCardNumber(record.getCreditCardNumber()));

        setStatus(holder.status, record.getStatus());

        // The amount is shown as-is after a currency sign, with no formatting.
        holder.fee.setText("￥" + record.getAmount());

        // 设置信用卡图标
        String[] pinyinParts = PinyinUtils.
                toPinyinParts(record.getIssuingBank());
        String path = ImageDisplayUtil.
                getBankUrl(RegexUtil.
                        getCreditIconName(pinyinParts[0], pinyinParts[1]));

        ImageDisplayer.getInstance().displayImage(path, holder.icon, displayOptions);

        return convertView;
    }

    /**
     * Keeps the last 4 characters after the tail-number label. Strings of 4 or fewer characters
     * are appended whole. A null number appends the text "null" through string concatenation.
     */
    private String maskCardNumber(String str) {
        String maskedCard = "-尾号";
        if (str != null && str.length() > 4) {
            maskedCard += str.substring(str.length() - 4, str.length());
        } else {
            maskedCard += str;
        }
        return maskedCard;
    }

    /**
     * The timestamp is split on "-", which gives three parts for yyyy-MM-dd HH:mm:ss. A timestamp
     * in the current year and month yields "本月". Any other yields the parsed month number with
     * "月": month "03" becomes "3月", with no year. Null or another shape yields an empty string.
     */
    private String formatMonth(String create, String current) {
        String month = "";
        if (create != null) {
            String[] datePart = create.split("-");
            if (datePart.length != 3) {
                month = "";
            } else {
                month = current.substring(0, 7).
                        equals(create.substring(0, 7)) ? "本月" :
                        Integer.parseInt(datePart[1]) + "月";
            }
        }
        return month;
    }

    /**
     * SUCCESS, INIT and FAIL match case-insensitively and get a label in the medium gray colour.
     * Any other value, including null, clears the text and sets black, so a recycled row never
     * keeps an old status.
     */
    private void setStatus(TextView statusText, String status) {

        String str = "";
        int color = context.getResources().getColor(R.color.black);

        if ("SUCCESS".equalsIgnoreCase(status)) {
            str = "付款成功";
            color = context.getResources().getColor(R.color.gray_medium);
        } else if ("INIT".equalsIgnoreCase(status)) {
            str = "未付";
            color = context.getResources().getColor(R.color.gray_medium);
        } else if ("FAIL".equalsIgnoreCase(status)) {
            str = "付款失败";
            color = context.getResources().getColor(R.color.gray_medium);
        }

        statusText.setText(str);
        statusText.setTextColor(color);
    }

    /**
     * For a 19-character timestamp on the same day as currentMonth, gives "今天" plus HH:mm
     * (characters 11 to 15). For another day it gives MM-dd (characters 5 to 9). Other inputs are
     * returned unchanged.
     */
    private String formatTime(String time, String current) {
        String str = time;
        if (time != null && time.length() == 19) {
            if (current.substring(0, 10).equals(
                    time.substring(0, 10))) {
                str = "今天" + time.substring(11, 16);
            } else {
                str = time.substring(5, 10);
            }
        }
        return str;
    }

    static final class PayRecordHolder {

        ImageView icon;

        TextView time;

        TextView nameNo;

        TextView month;

        TextView status;

        TextView fee;
    }

}
