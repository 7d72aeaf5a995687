/*
 * Adapter that binds collection entries into rows. Each row shows a title, an image loaded from
 * the entry's pic URL through xUtils BitmapUtils, and a minimum price prefixed with a yen sign.
 * Row views are recycled, with a ViewHolder stored in each row's tag.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.CollectionEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CollectionAdapter extends BaseAdapter {

	private List<CollectionEntity> collectionEntities;
	private GridView gridView;
	private Context context;

	public CollectionAdapter(List<CollectionEntity> collectionEntities, GridView gridView, Context context) {
		this.collectionEntities = collectionEntities;
		this.gridView = gridView;
		this.context = context;
	}

	@Override
	public int getCount() {
		return collectionEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return collectionEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = View.inflate(context, R.layout.collection_item, null);
			holder.titleTv = (TextView) contentView.findViewById(R.id.textView2);
			holder.picIv = (ImageView) contentView.findViewById(R.id.imageView1);
			holder.minpriceTv = (TextView) contentView.findViewById(R.id.textView3);

			contentView.setTag(holder);
		}

		// The holder is taken from the tag for new and recycled rows alike, so the three view
		// lookups run only when a row is first inflated.
		holder = (ViewHolder) contentView.getTag();

		CollectionEntity collectionEntity = collectionEntities.get(position);
		String title = collectionEntity.getTitle();
		String pic = collectionEntity.getPic();
		String price = collectionEntity.getMinprice();

		holder.titleTv.setText(title);
		// A BitmapUtils instance is created on each bind and displays the pic URL in the holder's
		// image view.
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.picIv, pic);
		// The price string is shown as given after the sign; for example, a minprice of 12.5
		// appears as ￥12.5.
		holder.minpriceTv.setText("￥" + price);

		return contentView;
	}

	class ViewHolder {
		TextView titleTv;
		ImageView picIv;
		TextView minpriceTv;
	}
}
