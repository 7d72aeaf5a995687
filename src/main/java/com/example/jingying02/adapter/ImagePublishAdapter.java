/*
 * A grid adapter for the images picked for a review. It shows one cell per picked image, loaded
 * with Glide from the image's source path. While fewer than five are picked, it adds a trailing
 * cell for adding another.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.biz.ImageItem;

import java.util.List;

//评价图片：已选图片缩略图，未满5张时最后一格为添加
public class ImagePublishAdapter extends BaseAdapter {
	private static final int MAX_IMAGE_SIZE = 5;
	private Context context;
	private List<ImageItem> dataList;

	public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		int size = dataList == null ? 0 : dataList.size();
		// Three images give four cells with the add cell last; five give five cells and no add
		// cell.
		return size < MAX_IMAGE_SIZE ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item and yields null.
		return position < dataList.size() ? dataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_publish_grid, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.item_grid_image);
		TextView addTv = (TextView) convertView.findViewById(R.id.item_grid_add);
		// The cell at index size is the add cell. Its image is cleared so a recycled view does not
		// show an old photo.
		if (dataList == null || position == dataList.size()) {
			imageView.setImageDrawable(null);
			addTv.setVisibility(View.VISIBLE);
		} else {
			addTv.setVisibility(View.GONE);
			Glide.with(context).load(dataList.get(position).sourcePath).into(imageView);
		}
		return convertView;
	}
}
