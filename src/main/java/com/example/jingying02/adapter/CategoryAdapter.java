/*
 * A RecyclerView adapter that shows each BrandEntity's name in a row. A row is drawn selected with
 * red text when the entity's selected flag is set, and with dark gray text otherwise. Taps go to
 * one listener as an adapter position. The adapter never changes the flag itself, so whoever
 * handles the click must update the entities and notify the adapter for the highlight to move.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.BrandEntity;

import java.util.List;

/**
 * 左侧分类列表: one row per category; the selected one is highlighted.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
	/**
	 * Held by reference, so changes the caller makes show up after a notify call.
	 */
	private List<BrandEntity> brandEntities;
	private Context context;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public CategoryAdapter(List<BrandEntity> brandEntities, Context context) {
		this.brandEntities = brandEntities;
		this.context = context;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.category_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		BrandEntity brandEntity = brandEntities.get(position);
		holder.nameTv.setText(brandEntity.getName());
		holder.itemView.setSelected(brandEntity.isSeleted());
		holder.nameTv.setTextColor(brandEntity.isSeleted() ? Color.RED : Color.DKGRAY);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// Reads the position at tap time rather than at bind time, so rows that moved
					// since binding report their current place. It is NO_POSITION (-1) while a row
					// is being removed.
					onItemClickListener.onItemClick(holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return brandEntities.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		TextView nameTv;

		ViewHolder(View itemView) {
			super(itemView);
			nameTv = (TextView) itemView.findViewById(R.id.textView1);
		}
	}
}
