/*
 * Confirms receipt of the order whose id arrives as the "ordersid" extra, after the user enters a
 * payment password. The confirm image posts the order id and password, signed with the appSecret
 * stored in the "userInfo" preferences at login. It always toasts the server's message and closes
 * the screen only when "error" is "0". button1 opens FindPaypwActivity instead.
 */
package com.example.jingying02.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.example.jingying02.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmReceiveActivity extends Activity {
	
	String ordersid;
	EditText pwet;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Transparent status bar from Lollipop on
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) { 
    		Window window = this.getWindow(); 
    	    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
    	    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE); 
    	    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); 
    	    window. setStatusBarColor(Color.TRANSPARENT);
        }else if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar); 
		}
		setContentView(R.layout.activity_confirm_receive);
		ordersid=getIntent().getStringExtra("ordersid");
		pwet=(EditText) findViewById(R.id.editText1);
	}
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.imageView2:
			String password=pwet.getText().toString();
			// An empty password stops here with a toast, and nothing is sent.
			if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
			}else {
				HttpUtils httpUtils=new HttpUtils();
				String url="https://backend.example/index.php?p=api";
				RequestParams params=new RequestParams();
				params.addBodyParameter("name","order");
				params.addBodyParameter("token","123");
				params.addBodyParameter("action","confirm_receipt");
				params.addBodyParameter("ordersid",ordersid);
				params.addBodyParameter("paypass", password);
				SharedPreferences preferences=this.getSharedPreferences("userInfo", MODE_PRIVATE);
				// Null when nothing was stored under "appSecret", and that null is sent as the
				// sign.
				String appSecret=preferences.getString("appSecret", null);
				params.addBodyParameter("sign", appSecret);
				httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json=responseInfo.result;
						try {
							JSONObject jsonObject=new JSONObject(json);
							// The message is shown for success and failure alike. A missing
							// "error" key then throws after the toast, so the screen stays open.
							String msg=jsonObject.getString("msg");
							Toast.makeText(ConfirmReceiveActivity.this, msg, Toast.LENGTH_SHORT).show();
							if (jsonObject.getString("error").equals("0")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Network failures give no feedback, and the user can tap again.
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
			}
			break;
		case R.id.button1:
			Intent intent=new Intent(this, FindPaypwActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
