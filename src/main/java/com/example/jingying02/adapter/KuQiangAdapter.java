/*
 * Binds limited-time sale entries to rows of a pull-to-refresh list and opens a goods detail
 * screen when a row is tapped. getView inflates kuqiang_item only for a fresh row and caches its
 * widgets in a ViewHolder stored as the view tag. It then fills the image, texts, styled price,
 * progress bar and a status-dependent button from the entry at that position. The click listener
 * reads the same list that backs getCount and getItem, at click time, so the caller must keep that
 * list in step with what the list view shows.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.LimitBuyEntity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 限时抢购适配器
 */
public class KuQiangAdapter extends BaseAdapter {
	Context context;
	private List<LimitBuyEntity> limitBuyEntities;
	/**
	 * Held only so getView can install the item click listener on it.
	 */
	private PullToRefreshListView listView;

	public KuQiangAdapter(Context context, PullToRefreshListView listView,
			List<LimitBuyEntity> limitBuyEntities) {
		super();
		this.context = context;
		this.listView = listView;
		this.limitBuyEntities = limitBuyEntities;
	}

	@Override
	public int getCount() {
		return limitBuyEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return limitBuyEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an id no longer matches the same entry once the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a fresh view gets a holder; a recycled view already carries its holder in the tag
		// read below.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.kuqiang_item, null);

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.titleTv = (TextView) convertView.findViewById(R.id.textView1);
			holder.descriptionTv = (TextView) convertView
					.findViewById(R.id.textView2);
			holder.priceTv = (TextView) convertView.findViewById(R.id.textView3);
			holder.oldpriceTv = (TextView) convertView
					.findViewById(R.id.textView4);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.progressBar1);
			holder.button = (Button) convertView.findViewById(R.id.button1);
			holder.countTv = (TextView) convertView.findViewById(R.id.textView5);
			holder.percentTv = (TextView) convertView
					.findViewById(R.id.textView6);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		LimitBuyEntity limitBuyEntity = limitBuyEntities.get(position);

		//通过BitmapUtils框架绑定图片
		BitmapUtils bitmapUtils = new BitmapUtils(context);
		bitmapUtils.display(holder.imageView, limitBuyEntity.getPic());

		holder.titleTv.setText(limitBuyEntity.getTitle());
		holder.descriptionTv.setText(limitBuyEntity.getDescription());
		SpannableString str = new SpannableString("￥"
				+ limitBuyEntity.getPrice());
		// 设置字体大小
		str.setSpan(new AbsoluteSizeSpan(20), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Enlarges the last three characters as well as the currency sign. For a price of "12.50",
		// the string "￥12.50" has length 6, so the spans cover 0–1 ("￥") and 3–6 (".50"). A price
		// under two characters makes the start negative, which setSpan rejects.
		str.setSpan(new AbsoluteSizeSpan(20), str.length() - 3, str.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		holder.priceTv.setText(str);
		// The strike-through set below applies to the paint of a recycled view too, and setFlags
		// replaces the paint's whole flag set with that one flag.
		holder.oldpriceTv.setText(limitBuyEntity.getOldprice());

		//设置删除线
		holder.oldpriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

		// 进度条
		holder.progressBar.setProgress(limitBuyEntity.getPerc());

		// The button text and background are reset to the defaults first, because a recycled row
		// may still show the ended style of an earlier entry. Only the two exact status strings
		// change them, so any other status keeps "马上抢".
		String status = limitBuyEntity.getSale_status();
		//根据抢购状态设置button的文字和背景
		holder.button.setText("马上抢");
		holder.button.setBackgroundResource(R.drawable.kuqiang_button);
		if (status.equals("正在抢购")) {
			holder.button.setText(limitBuyEntity.getSale_status()+" >");
		} else if (status.equals("已结束")) {
			holder.button.setText("已经结束");
			holder.button.setBackgroundResource(R.drawable.ended_button);

		}

		// Quantity and percentage are shown as given; the same getPerc value also drives the
		// progress bar above.
		holder.countTv.setText("已抢" + limitBuyEntity.getQuantity() + "件");
		holder.percentTv.setText(limitBuyEntity.getPerc() + "%");
		
		//给listView中的Item加上一个点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// 列表带有下拉刷新头部，位置需减一
				Intent intent = new Intent(context,GoodsDetailActivity.class);
				// Every getView call replaces the list's single click listener. Because position
				// counts the refresh header, tapping the first entry passes 1 and reads index 0.
				intent.putExtra("id", limitBuyEntities.get(position-1).getGoodsid());
                context.startActivity(intent);
			}
		});

		return convertView;

	}

	// 定义一个ViewHolder对象，初始化控件
	class ViewHolder {

		ImageView imageView;
		TextView titleTv;
		TextView descriptionTv;
		TextView priceTv;
		TextView oldpriceTv;
		ProgressBar progressBar;
		Button button;
		TextView countTv;// 已抢数量
		TextView percentTv;// 已抢的百分比
	}

}
