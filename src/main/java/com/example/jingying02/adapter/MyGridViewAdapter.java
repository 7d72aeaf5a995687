/*
 * Fills a goods grid with one cell per GoodsEntity, showing the picture, title, current price,
 * struck-through old price and a discount label computed from the two prices. getView reuses cells
 * through a ViewHolder kept in the view tag. It loads pictures asynchronously with Universal Image
 * Loader and skips the load when the cell already shows the same picture URL. Prices arrive as
 * strings and are parsed on every bind.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.GoodsEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.List;

public class MyGridViewAdapter extends BaseAdapter {
	List<GoodsEntity> goodsEntities;
	Context context;

	public MyGridViewAdapter(List<GoodsEntity> goodsEntities, Context context) {
		super();
		this.goodsEntities = goodsEntities;
		this.context = context;
	}

	@Override
	// 商品的个数
	public int getCount() {
		return goodsEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsEntities.get(position);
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
			convertView = View.inflate(context, R.layout.goods_gridview_item,
					null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.titleTv = (TextView) convertView.findViewById(R.id.textView2);
			holder.fareTv = (TextView) convertView.findViewById(R.id.textView1);
			holder.priceTv = (TextView) convertView.findViewById(R.id.textView3);
			holder.oldpriceTv = (TextView) convertView
					.findViewById(R.id.textView4);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GoodsEntity goodsEntity = goodsEntities.get(position);

		// The image view's tag records the URL last requested for it, so a recycled cell that
		// already shows this entry's picture is not reloaded. A different URL, or no tag yet,
		// triggers a new load and updates the tag.
		if (!goodsEntity.getPic().equals(holder.imageView.getTag())) {

			// 先要配置ImageLoader
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			// The same placeholder is shown while loading, for an empty URI and on failure.
			// resetViewBeforeLoading clears the previous cell's picture first, and RGB_565 uses
			// two bytes per pixel instead of four.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.tvkumore)
					.showImageOnFail(R.drawable.tvkumore).cacheInMemory(true)
					.cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.showImageOnLoading(R.drawable.tvkumore)
					.resetViewBeforeLoading(true)
					.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
					.displayer(new SimpleBitmapDisplayer()).build();

			imageLoader.displayImage(goodsEntity.getPic(), holder.imageView, options);
			holder.imageView.setTag(goodsEntity.getPic());

		}

		// 折扣值
		String oldpricestr = goodsEntities.get(position).getOldprice();
		String pricestr = goodsEntities.get(position).getPrice();
		double oldprice = Double.valueOf(oldpricestr);
		double price = Double.valueOf(pricestr);
		// The discount is expressed in tenths of the old price: a price of "8" over an old price
		// of "10" gives 8.0, shown as "[8.0折]  ". A non-numeric string makes Double.valueOf throw
		// NumberFormatException.
		double fare = price / oldprice * 10;

		// Equal prices give exactly 10; the label is then cleared so a recycled cell does not keep
		// an earlier discount.
		if (fare != 10) {
			DecimalFormat df = new DecimalFormat("0.0");

			holder.fareTv.setText("[" + df.format(fare) + "折]  ");

		} else {
			holder.fareTv.setText("");
		}

		holder.titleTv.setText(goodsEntity.getTitle());
		holder.priceTv.setText("￥" + goodsEntity.getPrice());
		holder.oldpriceTv.setText("￥" + goodsEntity.getOldprice());

		// setFlags replaces all of the paint's flags with the strike-through flag alone.
		holder.oldpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		return convertView;
	}

	// 定义一个ViewHolder对象，初始化控件
	class ViewHolder {
		ImageView imageView;
		TextView titleTv;
		TextView fareTv;
		TextView priceTv;
		TextView oldpriceTv;
	}

}
