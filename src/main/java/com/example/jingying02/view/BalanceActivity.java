/*
 * Shows the signed-in user's balance and lets them top it up, withdraw from it or open the balance
 * log. onCreate styles the status bar, binds the balance label and then posts a balance request
 * whose reply fills that label. doClick routes taps by view id: recharge and withdrawal each open
 * an amount dialog whose confirm button posts its own request. Every request sends the "appSecret"
 * value from the "userInfo" preferences as "sign"; BindAccount2Activity writes that value after a
 * successful bind. Requests run asynchronously, and their replies are handled in the callbacks.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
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

public class BalanceActivity extends Activity {
	/**
	 * Balance label; setView assigns it before LoadBalance runs, so the reply callback can write
	 * into it.
	 */
	TextView balanceTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 21 on, the window draws behind a transparent status bar and the layout extends
		// under it; older devices get a no-action-bar theme, set before setContentView so the
		// inflated views use it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_balance);
		// Order matters: the view must be bound before the request starts, or a fast reply would
		// find balanceTv still null.
		setView();
		LoadBalance();
	}

	private void setView() {
		balanceTv = (TextView) findViewById(R.id.textView2);
		
	}

	/**
	 * Posts the balance query and, on a parsable reply, writes the "data" field into the label
	 * with a ￥ prefix.
	 */
	private void LoadBalance() {
		HttpUtils httpUtils = new HttpUtils();
		String url ="https://api.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "money");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "balance");
		SharedPreferences preferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Yields null when nothing has been stored under "appSecret" yet, for example before any
		// login or bind.
		String appSecret = preferences.getString("appSecret", null);
		params.addBodyParameter("sign", appSecret);
		httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObject = new JSONObject(json);
					// getString also turns a numeric error into text, so both "error":0 and
					// "error":"0" pass; for example, {"error":"0","data":"12.50"} shows "￥12.50".
					// Any other code leaves the label unchanged.
					if (jsonObject.getString("error").equals("0")) {
						String data = jsonObject.getString("data");
						balanceTv.setText("￥"+data);
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing key only logs a stack trace, and the label keeps
					// its layout text.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.balance, menu);
		return true;
	}
	
	/**
	 * Dispatches on the tapped view's id: back arrow, recharge, balance detail or withdrawal;
	 * other ids do nothing.
	 */
	public void doClick(View view){
		switch (view.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.imageView4://充值
			// The EditText is final so the dialog's click listener can read the typed amount when
			// confirm is pressed.
			final EditText editText = new EditText(this);
			editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			new AlertDialog.Builder(this).setTitle("充值").setView(editText).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String amount =editText.getText().toString();
					// Only emptiness is checked: any non-empty text is sent as the "money"
					// parameter exactly as typed.
					if (TextUtils.isEmpty(amount)) {
						Toast.makeText(BalanceActivity.this, "请输入充值金额", Toast.LENGTH_SHORT).show();
					}else {
						HttpUtils httpUtils = new HttpUtils();
						String url ="https://api.example/index.php?p=api";
						RequestParams params = new RequestParams();
						params.addBodyParameter("name", "memberBalance");
						params.addBodyParameter("token", "123");
						params.addBodyParameter("action", "recharge");
						params.addBodyParameter("payby", "alipay");
						params.addBodyParameter("money", amount);
						SharedPreferences preferences = getSharedPreferences("userInfo",
								Context.MODE_PRIVATE);
						String appSecret = preferences.getString("appSecret", null);
						params.addBodyParameter("sign", appSecret);
						httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								// Expects data.payment to hold order_id, ordersid, url and
								// def_pay.cur_money. These four values are copied into a
								// PayEntity, which PayActivity receives as the "payEntity" extra.
								String json = responseInfo.result;
								try {
									JSONObject jsonObject = new JSONObject(json);
									JSONObject jsondata = jsonObject.getJSONObject("data");
									JSONObject jsonpayment = jsondata.getJSONObject("payment");
									String order_id  =jsonpayment.getString("order_id");
									String ordersid = jsonpayment.getString("ordersid");
									JSONObject jsondef_pay= jsonpayment.getJSONObject("def_pay");
									String cur_money = jsondef_pay.getString("cur_money");
									String url = jsonpayment.getString("url");
									PayEntity payEntity = new PayEntity();
									payEntity.setOrder_id(order_id);
									payEntity.setOrdersid(ordersid);
									payEntity.setCur_money(cur_money);
									payEntity.setUrl(url);
									Intent intent = new Intent(BalanceActivity.this, PayActivity.class);
									intent.putExtra("payEntity", payEntity);
									startActivity(intent);
								} catch (JSONException e) {
									// If any of those keys is missing, parsing stops here and the
									// payment screen is never opened.
									e.printStackTrace();
								}
								
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
						});
					}
				}
			}).setNegativeButton("取消", null).create().show();
		
			break;
		case R.id.button1://查看余额明细
			// The balance log is a separate screen; nothing is passed to it, because it fetches
			// its own data.
			Intent intent = new Intent(this, BalanceDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.imageView5://提现
			// Withdrawal mirrors the recharge flow but sends the amount under the array-style key
			// "post[money]".
			final EditText editText1 = new EditText(this);
			editText1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			new AlertDialog.Builder(this).setTitle("提现").setView(editText1).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String amount =editText1.getText().toString();
					if (TextUtils.isEmpty(amount)) {
						Toast.makeText(BalanceActivity.this, "请输入提现金额", Toast.LENGTH_SHORT).show();
					}else {
						HttpUtils httpUtils = new HttpUtils();
						String url ="https://api.example/index.php?p=api";
						RequestParams params = new RequestParams();
						params.addBodyParameter("name", "memberwithdrawal");
						params.addBodyParameter("token", "123");
						params.addBodyParameter("action", "withdrawal");
						params.addBodyParameter("post[bankcard]", "123123213");
						params.addBodyParameter("post[money]", amount);
						SharedPreferences preferences = getSharedPreferences("userInfo",
								Context.MODE_PRIVATE);
						String appSecret = preferences.getString("appSecret", null);
						params.addBodyParameter("sign", appSecret);
						
						params.addBodyParameter("type", "0");
						httpUtils.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								try {
									JSONObject jsonObject = new JSONObject(json);
									// The server's "msg" is shown whatever the error code, so
									// success and failure are both reported only through this
									// toast.
									String msg=jsonObject.getString("msg");
									Toast.makeText(BalanceActivity.this,msg,Toast.LENGTH_SHORT).show();
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}
						});
					}
				}
			}).setNegativeButton("取消", null).create().show();
			break;
		}
	}

}
