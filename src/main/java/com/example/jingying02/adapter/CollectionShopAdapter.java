/*
 * A ListView adapter for collected shops; each row shows a ShopEntity's thumbnail, name and
 * address. The constructor also installs an item click listener on the given ListView that opens
 * ShopDetailActivity with the shop's id and name, so that ListView should be the one using this
 * adapter. Rows are recycled through a ViewHolder kept in the view's tag.
 */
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
import com.example.jingying02.entity.ShopEntity;
import com.example.jingying02.view.ShopDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 收藏的店铺
 */
public class CollectionShopAdapter extends BaseAdapter {
	private List<ShopEntity> shopEntities;
	private Context context;

	public CollectionShopAdapter(List<ShopEntity> shopEntities,
			final Context context, ListView listView) {
		this.shopEntities = shopEntities;
		this.context = context;
		// 点击店铺进入店铺页面
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks the shop up in the list at tap time, so it follows later changes to the
				// same list object.
				ShopEntity shopEntity = CollectionShopAdapter.this.shopEntities.get(position);
				Intent intent = new Intent(context, ShopDetailActivity.class);
				intent.putExtra("shopid", shopEntity.getShopid());
				intent.putExtra("shopname", shopEntity.getName());
				context.startActivity(intent);
			}
		});
	}

	@Override
	public int getCount() {
		return shopEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return shopEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		// Views are inflated and their children looked up only once; recycled rows reuse the
		// holder from the tag.
		if (contentView == null) {
			ViewHolder holder = new ViewHolder();
			contentView = View.inflate(context, R.layout.collection_shop_item, null);
			holder.thumbIv = (ImageView) contentView.findViewById(R.id.imageView1);
			holder.nameTv = (TextView) contentView.findViewById(R.id.textView1);
			holder.addressTv = (TextView) contentView.findViewById(R.id.textView2);
			contentView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) contentView.getTag();
		ShopEntity shopEntity = shopEntities.get(position);
		// The xUtils loader fetches the thumbnail asynchronously into the recycled image view.
		new BitmapUtils(context).display(holder.thumbIv, shopEntity.getThumb());
		holder.nameTv.setText(shopEntity.getName());
		holder.addressTv.setText(shopEntity.getAddress());
		return contentView;
	}

	class ViewHolder {
		ImageView thumbIv;
		TextView nameTv, addressTv;
	}
}
