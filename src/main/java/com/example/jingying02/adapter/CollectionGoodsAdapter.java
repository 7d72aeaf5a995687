/*
 * Adds a tap action to a list of collected goods. It installs an item click listener on the given
 * ListView that opens GoodsDetailActivity, passing the tapped entry's goods id as the "id" extra.
 * Positions index into this adapter's items, so the ListView must be the one this adapter is set
 * on.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.jingying02.entity.CollectionEntity;
import com.example.jingying02.view.GoodsDetailActivity;

import java.util.List;

/**
 * 收藏的商品
 */
public class CollectionGoodsAdapter extends CollectionAdapter {

	public CollectionGoodsAdapter(List<CollectionEntity> collectionEntities,
			final Context context, ListView listView) {
		super(collectionEntities, null, context);
		// 点击商品进入商品详情
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("id", ((CollectionEntity) getItem(position)).getGoodsid());
				context.startActivity(intent);
			}
		});
	}
}
