/*
 * Shows the list of ordered goods passed in through the launching Intent under the "orderlist"
 * extra, with a header count and one row per entry. onCreate styles the status bar, stores the
 * list in goodsOrderEntities, then attaches a MyOrderAdapter whose every count and row reads that
 * same field. The field must therefore be set before the adapter is attached. doClick goes back
 * when the clicked view has id imageView1.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.GoodsOrderEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

public class OrderListActivity extends Activity {
	/**
	 * Set once in onCreate from the Intent extra; if the extra is missing it stays null and the
	 * size call in onCreate throws.
	 */
	ArrayList<GoodsOrderEntity> goodsOrderEntities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Transparent status bar with the content laid out behind it
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// setTheme runs before setContentView so that the layout is inflated with this theme.
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_order_list);
		TextView totalTv = (TextView) findViewById(R.id.textView2);
		ListView listView = (ListView) findViewById(R.id.listView1);
		goodsOrderEntities = (ArrayList<GoodsOrderEntity>) getIntent().getSerializableExtra("orderlist");
		// The header shows the entry count, for example 共3件 for three entries, not the sum of the
		// quantities.
		totalTv.setText("共" + goodsOrderEntities.size() + "件");
		MyOrderAdapter adapter = new MyOrderAdapter();
		listView.setAdapter(adapter);
	}

	class MyOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return goodsOrderEntities.size();
		}

		@Override
		public Object getItem(int position) {

			return goodsOrderEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids are not stable if the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated and looked up only when no recycled row is given. Both paths then
			// read the holder back from the tag on the next statement.
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(OrderListActivity.this, R.layout.order_list_item, null);
				holder.goodsIv = (ImageView) convertView.findViewById(R.id.imageView1);
				holder.titleTv = (TextView) convertView.findViewById(R.id.textView1);
				holder.typeTv = (TextView) convertView.findViewById(R.id.textView2);
				holder.priceTv = (TextView) convertView.findViewById(R.id.textView3);
				holder.fareTv = (TextView) convertView.findViewById(R.id.textView4);
				convertView.setTag(holder);
			}
			holder = (ViewHolder) convertView.getTag();
			GoodsOrderEntity goodsOrderEntity=goodsOrderEntities.get(position);
			String pic=goodsOrderEntity.getPic();
			String title=goodsOrderEntity.getTitle();
			String type=goodsOrderEntity.getCatename();
			String price=goodsOrderEntity.getPrice();
			String count=goodsOrderEntity.getNum();
			String fare=goodsOrderEntity.getFare();
			BitmapUtils bitmapUtils = new BitmapUtils(OrderListActivity.this);
			bitmapUtils.display(holder.goodsIv, pic);
			holder.titleTv.setText(title);
			holder.typeTv.setText("类型:" + type);
			// Price and quantity are joined as text, so "12.5" and "2" show as "12.5x2".
			holder.priceTv.setText(price+"x"+count);
			holder.fareTv.setText(fare);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView goodsIv;
		TextView titleTv;
		TextView typeTv;
		TextView priceTv;
		TextView fareTv;
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		default:
			break;
		}
	}

}
