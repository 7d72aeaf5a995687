/*
 * Shows a full-screen splash screen, starts an asynchronous POST request for advertisement data,
 * and moves on after 1.5 seconds. The request callback stores the first data entry's pic in the
 * field pic, which startNextActivity reads later. If the response has not arrived by then, pic is
 * still null and the advertisement screen is skipped. On first launch the guide screen opens and a
 * preference flag records this; later launches open the advertisement or main screen.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.WindowManager;

import com.example.jingying02.R;
import com.jaeger.library.StatusBarUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	Handler handler;
	String pic;
	
	public WelcomeActivity() {
		handler = new Handler();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏布局
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// These flags let the layout extend under the status bar on KitKat and later, which
			// works with the translucent status bar set below.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}           
		setContentView(R.layout.activity_welcome);
		//状态栏透明
		StatusBarUtil.setTranslucent(this);
		/*
		 * 【目的】向服务器发送请求，广告内容
		 * 【注意】请求服务器的时间
		 * 【过程】异步请求
		 * */
		//请求广告的数据
		LoadAdvertise();
		
		Uri uridata = getIntent().getData();
		//判断webview地址是否传值进来
		if(uridata != null){
			uridata.getQueryParameter("data");
		}
		
		// The 1500 ms delay is the only time the advertisement response has to fill pic before
		// navigation.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startNextActivity();
			}
		}, 1500);
	}
	private void LoadAdvertise(){
		HttpUtils httpUtils = new HttpUtils();
		String url = "https://api.app.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "advertise");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "index");
		params.addBodyParameter("pid", "22");
		
		// The send call is asynchronous, so onCreate does not wait for this result.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				try {
					JSONObject jsonObj = new JSONObject(json);
					// The response must look like {"data":[{"pic":...}]}, and only element 0 is
					// used; an empty array or a missing key throws JSONException, which leaves pic
					// null.
					JSONObject datajson = jsonObj.getJSONArray("data").getJSONObject(0);
					pic = datajson.getString("pic");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//离开闪屏后不再跳转
		handler.removeCallbacksAndMessages(null);
	}
	//过渡
	protected void startNextActivity() {
		//SharedPreferences也是直接获取数据
		SharedPreferences sp = getSharedPreferences("tvku", MODE_PRIVATE);
		//判断用户有没有用过导航界面
		boolean flag = sp.getBoolean("isUsed",true); 
		//没用过
		if(flag){
			//如果用户没有使用过就跳转到GuideAcivity
			Intent intent = new Intent(WelcomeActivity.this,GuideActivity.class);
			startActivity(intent);
			//存入这条数据
			SharedPreferences.Editor et = sp.edit();
			// Storing false means the guide screen opens only once; commit writes the value
			// synchronously before finish.
			et.putBoolean("isUsed", false);
			et.commit();
		}
		else{
			//使用过
			//判断pic是否有图片
			if(pic != null){
				//跳转到广告业
				Intent intent = new Intent(WelcomeActivity.this,AdvertiseActivity.class);
				intent.putExtra("pic", pic);
				startActivity(intent);
			}
			else{
				//没有图片跳转到主页
				Intent intent = new Intent(WelcomeActivity.this,MainFragmentActivity.class);
				startActivity(intent);
			}
			
		}
		// Finishing removes the splash screen from the back stack, so pressing back does not
		// return to it.
		finish();	
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
