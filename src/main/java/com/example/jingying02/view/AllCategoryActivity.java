/*
 * Shows a grid of top-level category pictures fetched with one POST to the shop API, and opens the
 * goods list for the tapped category's "cateid". It follows the same sequence as the brand screen:
 * style the status bar, attach the click listener, send the request, then build the grid when the
 * response arrives. The nested picture adapter is shared with the brand screen. Each caller passes
 * the JSON field that holds the image URL, so one adapter serves both lists.
 */
package com.example.jingying02.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.jingying02.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//全部分类：点击分类进入该分类的商品列表
public class AllCategoryActivity extends Activity {

	/**
	 * Item clicks index into ary, which is the same array the adapter shows, so a tap can only
	 * occur after the response has filled it.
	 */
	GridView gridView;
	JSONArray ary;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_all_category);
		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent intent = new Intent(AllCategoryActivity.this, GoodsListActivity.class);
				// The category id is sent as the "id" extra; optString returns an empty string if
				// "cateid" is absent.
				intent.putExtra("id", ary.optJSONObject(position).optString("cateid"));
				startActivity(intent);
			}
		});
		HttpUtils httpUtils = new HttpUtils(3000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "appCategory");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "index");
		params.addBodyParameter("cateid", "0");
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.shop.example/index.php?p=api", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ary = new JSONObject(responseInfo.result).getJSONArray("data");
					// "rootPic" names the field in each category object that holds its picture
					// URL.
					gridView.setAdapter(new PicAdapter(ary, "rootPic"));
				} catch (JSONException e) {
					// A malformed body or missing "data" array only prints the exception; the grid
					// stays empty.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		}
	}

	//一格一张图：pic为图片字段名
	static class PicAdapter extends BaseAdapter {
		/**
		 * The array is held by reference, not copied, and every element must be a JSON object,
		 * because getView calls optString on optJSONObject's result.
		 */
		JSONArray ary;
		/**
		 * Name of the JSON field that holds the image URL, for example "rootPic" for categories or
		 * "logo" for brands.
		 */
		String pic;

		/**
		 * Both arguments must be non-null: getCount reads ary's length and getView looks up pic in
		 * each element.
		 */
		PicAdapter(JSONArray ary, String pic) {
			this.ary = ary;
			this.pic = pic;
		}

		@Override
		public int getCount() {
			return ary.length();
		}

		@Override
		public Object getItem(int position) {
			return ary.opt(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, because the JSON elements carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call and convertView is never reused, so scrolling
			// builds fresh views each time.
			View view = View.inflate(parent.getContext(), R.layout.category_brand_item, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.imageView1);
			// BitmapUtils loads the URL into the cell's image asynchronously; a missing field
			// gives an empty URL string.
			new BitmapUtils(parent.getContext()).display(imageView, ary.optJSONObject(position).optString(pic));
			return view;
		}
	}
}
