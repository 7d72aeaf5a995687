/*
 * Lets the user pick up to a set number of phone images, grouped by album, and returns them with
 * the order id to the evaluate screen. loadBuckets queries MediaStore once, newest first, and
 * groups the rows into buckets by album name. The list shows buckets, and tapping one switches to
 * a grid of its images. Grid taps toggle each item's isSelected flag and the shared selected list,
 * within the "can_add_image_size" limit. Both the done button and backing out of the bucket list
 * start a new evaluate screen and close this one.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.biz.ImageBucket;
import com.example.jingying02.biz.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//相册选图：按相册列出手机里的图片，选好后带 "image_list"、"ordersid" 回到评价页
public class ImageBucketChooseActivity extends Activity {
	/**
	 * Albums appear in the order their newest image was met, because the map keeps insertion order
	 * and the query is sorted newest first.
	 */
	List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/**
	 * Points at the open bucket's own list, not a copy, so isSelected flags stay on the items when
	 * a bucket is reopened.
	 */
	List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Spans all buckets; its size is what the limit checks.
	 */
	ArrayList<ImageItem> selected = new ArrayList<ImageItem>();
	/**
	 * Defaults to 0 when the extra is missing, in which case every selection attempt is refused.
	 */
	int canAddSize;
	String ordersid;
	ListView listView;
	GridView gridView;
	TextView titleTv;
	Button doneBtn;
	ImageAdapter imageAdapter = new ImageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_image_bucket_choose);
		canAddSize = getIntent().getIntExtra("can_add_image_size", 0);
		ordersid = getIntent().getStringExtra("ordersid");
		titleTv = (TextView) findViewById(R.id.textView1);
		doneBtn = (Button) findViewById(R.id.button1);
		listView = (ListView) findViewById(R.id.listView1);
		gridView = (GridView) findViewById(R.id.gridView1);
		// Buckets are loaded before the list adapter is attached, so the first layout already has
		// them.
		loadBuckets();
		listView.setAdapter(new BucketAdapter());
		gridView.setAdapter(imageAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBucket bucket = buckets.get(position);
				images = bucket.imageList;
				titleTv.setText(bucket.bucketName);
				listView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				imageAdapter.notifyDataSetChanged();
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = images.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					selected.remove(item);
				} else if (selected.size() >= canAddSize) {
					Toast.makeText(ImageBucketChooseActivity.this, "最多只能再选" + canAddSize + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					item.isSelected = true;
					selected.add(item);
				}
				// The button shows the count against the limit, for example 完成(2/3).
				doneBtn.setText("完成(" + selected.size() + "/" + canAddSize + ")");
				imageAdapter.notifyDataSetChanged();
			}
		});
	}

	// 查询手机图片，按相册分组
	private void loadBuckets() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves the bucket list empty.
		if (cursor == null) {
			return;
		}
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		while (cursor.moveToNext()) {
			// Columns 0, 1 and 2 follow the projection order: id, file path, album name. Images
			// with a null album name share one bucket, since LinkedHashMap accepts a null key.
			String name = cursor.getString(2);
			ImageBucket bucket = map.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.sourcePath = cursor.getString(1);
			bucket.imageList.add(item);
			// count always equals the size of imageList, because both grow together.
			bucket.count++;
		}
		cursor.close();
		buckets.addAll(map.values());
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			backToEvaluate(selected);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back from the grid returns to the album list and keeps the current selections.
		if (gridView.getVisibility() == View.VISIBLE) {
			titleTv.setText("相册");
			gridView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			// 评价页已关闭，不选图片也要回到评价页
			backToEvaluate(new ArrayList<ImageItem>());
		}
	}

	/**
	 * Starts a new evaluate screen carrying the images and the order id, then finishes this one.
	 */
	private void backToEvaluate(ArrayList<ImageItem> list) {
		Intent intent = new Intent(this, EvaluateOrderActivity.class);
		intent.putExtra("image_list", list);
		intent.putExtra("ordersid", ordersid);
		startActivity(intent);
		finish();
	}

	class BucketAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when convertView is given; every field is reset below, so no stale
			// data carries over.
			if (convertView == null) {
				convertView = View.inflate(ImageBucketChooseActivity.this, R.layout.item_image_bucket, null);
			}
			ImageBucket bucket = buckets.get(position);
			// Each bucket is created only while adding an image, so index 0 always exists.
			Glide.with(ImageBucketChooseActivity.this).load(bucket.imageList.get(0).sourcePath)
					.into((ImageView) convertView.findViewById(R.id.imageView1));
			((TextView) convertView.findViewById(R.id.textView1)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.textView2)).setText(bucket.count + "张");
			return convertView;
		}
	}

	class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageItem item = images.get(position);
			Glide.with(ImageBucketChooseActivity.this).load(item.sourcePath)
					.into((ImageView) convertView.findViewById(R.id.imageView1));
			// The marker shows only for selected images and is reset each time, because cells are
			// reused.
			convertView.findViewById(R.id.textView1).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
