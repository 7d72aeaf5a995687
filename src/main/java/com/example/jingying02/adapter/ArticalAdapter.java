/*
 * List adapter for article rows. Each row shows a title image and title, plus an optional
 * horizontal strip of thumbnail images built from the article's page modules. Tapping the title
 * image or any thumbnail opens ArticalWebViewActivity with the article's url and title. The row
 * height depends on whether thumbnails exist, and every size is given in dp and converted with
 * Dp2Px.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.entity.ArticalEntity;
import com.example.jingying02.entity.PageModule;
import com.example.jingying02.view.ArticalWebViewActivity;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

public class ArticalAdapter extends BaseAdapter {

	private List<ArticalEntity> articalEntities;
	private Context context;
	

	public ArticalAdapter(List<ArticalEntity> articalEntities, Context context) {
		this.articalEntities = articalEntities;
		this.context = context;
	}

	@Override
	public int getCount() {
		return articalEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return articalEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.artical_item, null);
			holder.titleIv = (ImageView) view.findViewById(R.id.imageView13);
			holder.trangleIv = (ImageView) view.findViewById(R.id.imageView14);
			holder.titleTv = (TextView) view.findViewById(R.id.textView);
			holder.picLayout = (LinearLayout) view.findViewById(R.id.picitemLayout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final ArticalEntity articalEntity = articalEntities.get(position);
		Picasso.with(context).load(articalEntity.getPic()).into(holder.titleIv);
		holder.titleTv.setText(articalEntity.getTitle());
		List<PageModule> pageModules = articalEntity.getPageModules();

		holder.titleIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ArticalWebViewActivity.class);
				intent.putExtra("link", articalEntity.getUrl());
				intent.putExtra("title",articalEntity.getTitle());
				context.startActivity(intent);

			}
		});

		// With no page modules, the strip and the triangle image are hidden. Otherwise both are
		// shown again, which a recycled row that was hidden before needs.
		if (pageModules.size() == 0) {
			holder.picLayout.setVisibility(View.GONE);
			holder.trangleIv.setVisibility(View.GONE);
		} else {
			holder.picLayout.setVisibility(View.VISIBLE);
			holder.trangleIv.setVisibility(View.VISIBLE);
		}
		// a recycled row still holds the previous article's thumbnails
		holder.picLayout.removeAllViews();
		// Each module gets a new 80 dp square, center-cropped image with a 10 dp left margin. Its
		// link is appended to the site root to form the Glide URL.
		for (int j = 0; j < pageModules.size(); j++) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Dp2Px(context, 80), Dp2Px(context, 80));
			lp.setMargins(Dp2Px(context, 10), 0, 0, 0);
			imageView.setLayoutParams(lp);
			Glide.with(context).load("http://www.mall.example/" + pageModules.get(j).getLink()).into(imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ArticalWebViewActivity.class);
					intent.putExtra("link", articalEntity.getUrl());
					intent.putExtra("title",articalEntity.getTitle());
					context.startActivity(intent);

				}
			});
			holder.picLayout.addView(imageView);

		}
		LinearLayout.LayoutParams lp1;
		// Rows without thumbnails are 200 dp tall and rows with them are 300 dp, each with a 10 dp
		// top margin. The params are set on every bind, so a recycled row takes the height of its
		// new article.
		if (pageModules.size() == 0) {
			lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					Dp2Px(context, 200));
		} else {
			lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					Dp2Px(context, 300));
		}
		lp1.setMargins(0, Dp2Px(context, 10), 0, 0);
		view.setLayoutParams(lp1);
		return view;
	}

	class ViewHolder {
		ImageView titleIv;
		ImageView trangleIv;
		TextView titleTv;
		LinearLayout picLayout;
	}

	/**
	 * Converts dp to pixels by multiplying by the screen density and rounding half up. At density
	 * 1.5, 80 dp gives 120.5, which the cast turns into 120 px; 10 dp gives 15.5, which becomes 15
	 * px.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

}
