/*
 * Lists mall goods, each with a picture, name with description, price and buy button. Picture
 * views are created in code at the size passed to the constructor and inserted at the top of each
 * row's container. Stock decides whether a row shows a price and an enabled button or an
 * out-of-stock label. A tap reports position, stock and goods id to the purchase listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmeto.mpos.money.R;
import com.calmeto.mpos.money.bean.mall.MallGoods;

import java.util.List;

public class GoodsAdapter extends BaseAdapter
{

	private Context context;

	private List<MallGoods.Goods> goods = null;
	private PurchaseListener purchaseListener;
	private GoodsClickListener clickListener;

	private DisplayOptions options;
	
	private Pair<Integer, Integer> imageSize;
	private LinearLayout.LayoutParams layoutParams;

	public GoodsAdapter(Context context, Pair<Integer, Integer> appSize, List<MallGoods.Goods> goods, GoodsClickListener clickListener, PurchaseListener plisner)
	{
		this.context = context;
		this.imageSize = appSize;
		this.goods = goods;
		this.clickListener = clickListener;
		this.purchaseListener = plisner;
		
		options = new DisplayOptions.Builder().showImageOnLoading(R.drawable.pic_loading).showImageForEmptyUri(R.drawable.pic_loading)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// appSize.first is the width and appSize.second the height of every goods picture.
		layoutParams = new LinearLayout.LayoutParams(appSize.first, appSize.second);
	}

	@Override
	public int getCount()
	{
		return goods.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return goods.get(arg0);
	}

	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	@Override
	public View getView(final int arg0, View arg1, ViewGroup arg2)
	{
		ViewHolder holder;
		final MallGoods.Goods item = goods.get(arg0);

		if (arg1 == null)
		{
			holder = new ViewHolder();
			arg1 = LayoutInflater.from(context).inflate(R.layout.list_item_goods, null);
			holder.buyButton = (ImageButton) arg1.findViewById(R.id.ib_purchase_goods);
			holder.desc = (TextView) arg1.findViewById(R.id.tv_goods_des);
			holder.price = (TextView) arg1.findViewById(R.id.tv_goods_price);
			
			holder.image = new ImageView(context);
			holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout container = (LinearLayout) arg1.findViewById(R.id.ll_goods_container);
			// The picture is added only when a row is first inflated; adding it on each bind would
			// stack extra image views in recycled rows.
			container.addView(holder.image, 0, layoutParams);
			
			arg1.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) arg1.getTag();
		}

		// A stock that is null or not a whole number stays 0 and is treated as out of stock.
		int stock = 0;
		try
		{
			stock = Integer.parseInt(item.getStock());
		}
		catch (Exception e)
		{

		}

		holder.desc.setText(item.getName() + "  " + item.getDescription());
		holder.price.setText("￥" + item.getPrice());

		// The price text set just above is replaced by the out-of-stock label. A listener from an
		// earlier bind stays attached, but the disabled button gets no clicks.
		if (stock < 1)
		{
			holder.price.setText("无货");
			holder.buyButton.setEnabled(false);
		}
		else
		{
			holder.buyButton.setEnabled(true);
			// A new listener on each bind captures this row's position and item, so a recycled
			// view reports the goods it now shows.
			holder.buyButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					if (purchaseListener != null)
					{
						purchaseListener.onPurchase(arg0, Integer.parseInt(item.getStock()), item.getId());
					}
				}
			});
		}

		ImageDisplayer.getInstance().display(item.getImageURL1(), holder.image, options);

		return arg1;
	}
	
	/**
	 * Declares no methods; the constructor stores an instance.
	 */
	public interface GoodsClickListener
	{
		
	}
	
	public interface PurchaseListener
	{
		public void onPurchase(int position, int stock, String goodsId);
	}

	static final class ViewHolder
	{
		TextView desc;
		TextView price;
		ImageButton buyButton;
		ImageView image;
	}

}
