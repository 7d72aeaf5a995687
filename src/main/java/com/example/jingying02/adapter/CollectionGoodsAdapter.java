package com.example.jingying02.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.CollectionEntity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 收藏的商品
 */
public class CollectionGoodsAdapter extends BaseAdapter {
	private List<CollectionEntity> collectionEntities;
	private Context context;

	public CollectionGoodsAdapter(List<CollectionEntity> collectionEntities,
			final Context context, ListView listView) {
		this.collectionEntities = collectionEntities;
		this.context = context;
		// 点击商品进入商品详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("id", CollectionGoodsAdapter.this.collectionEntities.get(position).getGoodsid());
				context.startActivity(intent);
			}
		});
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
		if (contentView == null) {
			ViewHolder holder = new ViewHolder();
			contentView = View.inflate(context, R.layout.collection_goods_item, null);
			holder.picIv = (ImageView) contentView.findViewById(R.id.imageView1);
			holder.titleTv = (TextView) contentView.findViewById(R.id.textView1);
			holder.priceTv = (TextView) contentView.findViewById(R.id.textView2);
			contentView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) contentView.getTag();
		CollectionEntity collectionEntity = collectionEntities.get(position);
		new BitmapUtils(context).display(holder.picIv, collectionEntity.getPic());
		holder.titleTv.setText(collectionEntity.getTitle());
		holder.priceTv.setText("￥" + collectionEntity.getMinprice());
		return contentView;
	}

	class ViewHolder {
		ImageView picIv;
		TextView titleTv, priceTv;
	}
}
