/*
 * Lists the user's balance log. onCreate styles the status bar, binds the pull-to-refresh list and
 * posts a "moneylog" request for page 1, signed with the "appSecret" stored in the "userInfo"
 * preferences. The success callback turns the "data" array into BalanceEntity objects and passes
 * the finished list to update(), which puts a new MyBalanceAdapter on the list. The adapter shows
 * each entry's event, date and available amount, colouring the amount by its sign.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.entity.BalanceEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceDetailActivity extends Activity {
	/**
	 * Assigned in onCreate before LoadDetail, because update() calls setAdapter on it when the
	 * reply arrives.
	 */
	PullToRefreshListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_balance_detail);
		listView = (PullToRefreshListView) findViewById(R.id.listView1);
		LoadDetail();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.balance_detail, menu);
		return true;
	}
	/**
	 * Only the back arrow is handled; taps on any other view with this handler do nothing.
	 */
	public void doClick(View view){
		switch (view.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;

		}
	}

	/**
	 * Fetches the first page of the log and hands the parsed entries to update(); failures leave
	 * the list empty.
	 */
	private void LoadDetail() {
		HttpUtils httpUtils = new HttpUtils();
		String url ="https://api.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "money");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "moneylog");
		// Only page 1 is ever requested, so the list shows just the entries the server returns for
		// that page.
		params.addBodyParameter("page", "1");
		SharedPreferences preferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String appSecret = preferences.getString("appSecret", null);
		params.addBodyParameter("sign", appSecret);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					// "data" must be a JSON array. A missing key in any element aborts the whole
					// parse, so a single bad entry leaves the list empty instead of partly filled.
					JSONArray arydata =jsonObject.getJSONArray("data");
					List<BalanceEntity> balanceEntities=new ArrayList<BalanceEntity>();
					for (int i = 0; i < arydata.length(); i++) {
						JSONObject jsondata = arydata.getJSONObject(i);
						String logid = jsondata.getString("logid");
						String type = jsondata.getString("type");
						String event =jsondata.getString("event");
						String money = jsondata.getString("money");
						String useid = jsondata.getString("useid");
						String available = jsondata.getString("available");
						String date_time = jsondata.getString("date_time");
						BalanceEntity balanceEntity = new BalanceEntity();
						balanceEntity.setLogid(logid);
						balanceEntity.setType(type);
						balanceEntity.setEvent(event);
						balanceEntity.setMoney(money);
						balanceEntity.setUseid(useid);
						balanceEntity.setAvailable(available);
						balanceEntity.setDate_time(date_time);
						balanceEntities.add(balanceEntity);
					}
					// Runs only after every element has parsed, so the adapter never sees a
					// partial list.
					update(balanceEntities);
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}

	/**
	 * Each call builds a fresh adapter around the given list, replacing any adapter set earlier.
	 */
	protected void update(List<BalanceEntity> balanceEntities) {
		MyBalanceAdapter adapter = new MyBalanceAdapter(balanceEntities);
		listView.setAdapter(adapter);
	}
	/**
	 * Read-only adapter over the list reference it was given: count comes from the list size and
	 * the item id is simply the position.
	 */
	class MyBalanceAdapter extends BaseAdapter{
		List<BalanceEntity> balanceEntities;

		public MyBalanceAdapter(List<BalanceEntity> balanceEntities) {
			super();
			this.balanceEntities = balanceEntities;
		}

		@Override
		public int getCount() {
			
			return balanceEntities.size();
		}

		@Override
		public Object getItem(int position) {
			
			return balanceEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			// View-holder reuse: a new row is inflated only when no recycled view is passed in,
			// and the found TextViews are cached in its tag so later binds skip findViewById.
			ViewHolder holder;
			if (contentView==null) {
				holder = new ViewHolder();
				contentView=View.inflate(BalanceDetailActivity.this, R.layout.balance_detail_item, null);
				holder.orderTv=(TextView) contentView.findViewById(R.id.textView1);
				holder.dateTv=(TextView) contentView.findViewById(R.id.textView3);
				holder.moneyTv=(TextView) contentView.findViewById(R.id.textView4);
				contentView.setTag(holder);
			}else {
				holder = (ViewHolder) contentView.getTag();
			}
			BalanceEntity balanceEntity =balanceEntities.get(position);
			holder.orderTv.setText("说明:"+balanceEntity.getEvent());
			holder.dateTv.setText("日期:"+balanceEntity.getDate_time());
			// The row shows the "available" field rather than "money". A leading "-" gives red
			// text with the sign moved before ￥, so "-20.00" reads "-￥20.00"; anything else is
			// green with a "+", so "15" reads "+￥15". An empty string makes substring(0,1) throw
			// StringIndexOutOfBoundsException.
			String moneystr =balanceEntity.getAvailable();
			if (moneystr.substring(0,1).equals("-")) {
				holder.moneyTv.setTextColor(Color.RED);
				String money =moneystr.substring(1);
				holder.moneyTv.setText("-￥"+money);
			}else {
				holder.moneyTv.setTextColor(Color.GREEN);
				holder.moneyTv.setText("+￥"+moneystr);
			}
			
			return contentView;
		}
		/**
		 * Holds the three TextViews of one row and travels with the row view through
		 * setTag/getTag.
		 */
		class ViewHolder{
			TextView orderTv,dateTv,moneyTv;
		}
		
	}

}
