/*
 * Renders BrandChildEntity items as sub-category cells for a SampleAdapter. Each cell shows the
 * entity's name and its app icon, loaded with Glide, or a default drawable when the icon string is
 * empty. Tapping a cell opens GoodsListActivity with the sub-category's cateid as the "id" extra.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.entity.BrandChildEntity;
import com.example.jingying02.view.GoodsListActivity;

/**
 * 分类格子: a sub-category cell (icon and name); a tap opens the goods list of that sub-category.
 */
public class TextItemAdapterDelegate implements AdapterDelegate<Object> {
	private Context context;

	public TextItemAdapterDelegate(Context context) {
		this.context = context;
	}

	@Override
	public boolean isForViewType(Object item) {
		return item instanceof BrandChildEntity;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.child_brand_item, parent, false));
	}

	@Override
	public void onBindViewHolder(Object item, RecyclerView.ViewHolder holder) {
		// The cast holds because SampleAdapter sends this delegate only items that isForViewType
		// accepted.
		final BrandChildEntity brandChildEntity = (BrandChildEntity) item;
		ViewHolder viewHolder = (ViewHolder) holder;
		viewHolder.nameTv.setText(brandChildEntity.getName());
		// An empty icon string falls back to the bundled default image; any other value goes
		// through the Glide branch.
		if (!"".equals(brandChildEntity.getAppico())) {
			Glide.with(context).load(brandChildEntity.getAppico()).into(viewHolder.picIv);
		} else {
			viewHolder.picIv.setImageResource(R.drawable.default_priview);
		}
		// Rebound on each bind so a recycled cell opens the sub-category it now shows.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoodsListActivity.class);
				intent.putExtra("id", brandChildEntity.getCateid());
				context.startActivity(intent);
			}
		});
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		ImageView picIv;
		TextView nameTv;

		ViewHolder(View itemView) {
			super(itemView);
			picIv = (ImageView) itemView.findViewById(R.id.imageView1);
			nameTv = (TextView) itemView.findViewById(R.id.textView1);
		}
	}
}
