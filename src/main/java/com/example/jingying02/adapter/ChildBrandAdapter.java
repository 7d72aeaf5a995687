/*
 * Grid adapter for child brands that shows each brand's app icon as a square a quarter of the
 * screen wide, together with the brand name. A new row view is inflated on every getView call, so
 * no view state carries over between positions.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.entity.BrandChildEntity;

import java.util.List;

public class ChildBrandAdapter extends BaseAdapter {

	private Context context;
	List<BrandChildEntity> brandChildEntities;

	public ChildBrandAdapter(List<BrandChildEntity> brandChildEntities, Context context) {
		this.brandChildEntities = brandChildEntities;
		this.context = context;
	}

	@Override
	public int getCount() {
		return brandChildEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return brandChildEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		View view = View.inflate(context, R.layout.child_brand_item, null);
		ImageView picIv = (ImageView) view.findViewById(R.id.imageView1);
		// Example: on a display 1080 px wide, each icon becomes 270 by 270 px. The cast of the
		// layout params holds because the image sits in a RelativeLayout.
		int picwidth = width / 4;
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) picIv.getLayoutParams();
		rl.width = picwidth;
		rl.height = picwidth;
		picIv.setLayoutParams(rl);

		TextView titleTv = (TextView) view.findViewById(R.id.textView1);
		final String pic = brandChildEntities.get(position).getAppico();
		// An empty icon string falls back to the bundled default preview image instead of a Glide
		// load.
		if (!pic.equals("")) {
			Glide.with(context).load(pic).into(picIv);
		} else {
			picIv.setImageResource(R.drawable.default_priview);
		}
		titleTv.setText(brandChildEntities.get(position).getName());
		return view;
	}
}
