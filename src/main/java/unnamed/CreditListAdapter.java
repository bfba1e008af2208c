/*
 * Binds a bank-card list grouped by sort letter, showing each row's name and bank icon and, when
 * showLetters is set, a letter header above the first row of each group. Groups are keyed by the
 * character code of a row's first sort letter. getSectionForPosition gives a row's key,
 * getPositionForSection finds the first row with that key, and a row gets a header only when the
 * two agree. A group gets a single header only if rows with the same letter are adjacent, so the
 * list is expected to be pre-sorted.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.SortModel;
import com.calmeto.mpos.money.util.Constants;
import com.calmeto.mpos.money.util.ImageDisplayUtil;

import java.util.List;

/**
 * 信用卡列表数据适配器
 *
 */
public class CreditListAdapter extends BaseAdapter implements SectionIndexer,
        Constants {

    private Context context;

    /**
     * Defaults to true through the two-argument constructor.
     */
    private boolean showLetters;

    private List<SortModel> sortModels = null;

    private DisplayOptions imageOptions;

    /**
     * 银行列表项显示控件
     *
     */
    static final class CreditViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView letterView;
    }

    /**
     * 参数构造方法
     *
     * @param context 资源访问器
     * @param sortModels 信用卡排序信息类对象
     */
    public CreditListAdapter(Context context, List<SortModel> sortModels) {
        this(context, sortModels, true);
    }

    /**
     * 参数构造方法
     *
     * @param context 资源访问器
     * @param sortModels 信用卡排序信息类对象
     * @param showLetters 是否显示字母列
     */
    public CreditListAdapter(Context context, List<SortModel> sortModels,
            boolean showLetters) {
        this.context = context;
        this.showLetters = showLetters;
        this.sortModels = sortModels;
        imageOptions = new DisplayOptions.Builder()
                .showImageOnLoading(R.drawable.pic_loading)
                .showImageOnFail(R.drawable.pic_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public int getCount() {
        return this.sortModels.size();
    }

    public Object getItem(int position) {
        return sortModels.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        SortModel model = sortModels.get(position);

        CreditViewHolder holder;
        if (convertView == null) {
            holder = new CreditViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_credit,
                    null);

            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_credit_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_credit_name);
            holder.letterView = (TextView) convertView.findViewById(R.id.tv_letter);

            convertView.setTag(holder);
        } else {
            holder = (CreditViewHolder) convertView.getTag();
        }

        // Every branch sets the header's visibility, since a recycled row may still carry a
        // previous row's header state.
        if (showLetters) {
            // 根据position获取分类的首字母的Char ascii值
            int section = getSectionForPosition(position);

            // 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                holder.letterView.setVisibility(View.VISIBLE);
                String character = model.getSortLetters();
                // The "#" group is labelled with a hot-banks heading instead of the symbol.
                if (character.equals("#")) {
                    character = "热门银行";
                }

                holder.letterView.setText(character);
            } else {
                holder.letterView.setVisibility(View.GONE);
            }
        } else {
            holder.letterView.setVisibility(View.GONE);
        }

        holder.nameView.setText(this.sortModels.get(position).getName());

        // The icon name is turned into a URL by ImageDisplayUtil before loading.
        ImageDisplayer.getInstance().displayImage(ImageDisplayUtil.getBankUrl(model.getIconName()),
                holder.iconView, imageOptions);

        return convertView;
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     *
     * @param section 列表项下标
     * @return 该位置项分类的首字符的ASCII值
     */
    public int getSectionForPosition(int section) {
        // Despite the parameter name, this takes a row position and returns the code of its first
        // sort character; for example, sort letters "A" give 65. Sort letters must be non-empty.
        return sortModels.get(section).getSortLetters().charAt(0);
    }

    /**
     * 根据分类首字母的Char ascii值获取该分类第一次出现的位置
     *
     * @param section 分类首字母的ASCII值
     * @return 对应分类的列表项起始下标，没有时返回-1
     */
    public int getPositionForSection(int section) {
        // Linear scan from the top, so the first match wins; for 65 and rows "#", "A", "A", "B" it
        // returns 1. It returns -1 when no row starts with that code.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = sortModels.get(i).getSortLetters();
            char firstChar = sortStr.charAt(0);

            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        // Returns null, so indexing here rests only on the two position methods.
        return null;
    }

}
