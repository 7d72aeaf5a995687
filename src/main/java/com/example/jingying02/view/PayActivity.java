/*
 * Payment screen for a PayEntity passed as the "payEntity" extra. onCreate shows the amount, fare
 * and order number. The pay button POSTs the order fields to the entity's url and shows the
 * server's "msg" both in resultTv and as a toast, or a fixed failure text when the request fails.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.PayEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

//支付：显示应付金额、运费、订单号，把支付交给支付地址 payEntity.url
public class PayActivity extends Activity {
	PayEntity payEntity;
	TextView resultTv;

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
		setContentView(R.layout.activity_pay);
		// The extra is required: the lines after it call the entity's getters right away.
		payEntity = (PayEntity) getIntent().getSerializableExtra("payEntity");
		((TextView) findViewById(R.id.textView1)).setText("￥" + payEntity.getCur_money());
		((TextView) findViewById(R.id.textView2)).setText("运费：" + payEntity.getFare() + "元");
		((TextView) findViewById(R.id.textView3)).setText("订单号：" + payEntity.getOrder_id());
		// Result label, written by the pay request's callbacks.
		resultTv = (TextView) findViewById(R.id.textView5);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			String url = payEntity.getUrl();
			// A url not starting with "http" is taken as relative and joined to the shop's base
			// address; full http or https urls are used as given.
			if (!url.startsWith("http")) {
				url = "https://shop.example/" + url;
			}
			SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
			RequestParams params = new RequestParams();
			params.addBodyParameter("token", "123");
			params.addBodyParameter("order_id", payEntity.getOrder_id());
			params.addBodyParameter("ordersid", payEntity.getOrdersid());
			params.addBodyParameter("cur_money", payEntity.getCur_money());
			// The sign is the "appSecret" saved in "userInfo" preferences, null if none is stored.
			params.addBodyParameter("sign", sp.getString("appSecret", null));
			// Timeout of 3000 ms; each tap sends a new request.
			new HttpUtils(3000).send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// Only "msg" is read; a reply without it throws, is caught below, and
						// leaves resultTv as it was.
						String msg = jsonObject.getString("msg");
						resultTv.setText(msg);
						Toast.makeText(PayActivity.this, msg, Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// Network or HTTP failure shows the same retry text in the label and the
					// toast.
					resultTv.setText("支付失败，请稍后重试");
					Toast.makeText(PayActivity.this, "支付失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}
}
