/*
 * Screen where the user writes a comment for the activity id passed as the "aid" extra. The send
 * button posts the text, with the stored appSecret as sign; the reply's msg is shown, and an error
 * of "0" closes the screen. The back image just leaves.
 */
package com.example.jingying02.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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

//给活动写评论
public class AddCommentActivity extends Activity {

	String aid;
	EditText contentEt;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Lollipop on, the layout is drawn under a transparent status bar; older versions use
		// a no-action-bar theme, which must be set before setContentView to take effect.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else if (Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_add_comment);
		aid=getIntent().getStringExtra("aid");
		contentEt=(EditText) findViewById(R.id.editText1);
	}

	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			String content=contentEt.getText().toString();
			// Blank text stops before any request; break leaves the switch after only the toast.
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, "请输入评论内容", Toast.LENGTH_SHORT).show();
				break;
			}
			HttpUtils httpUtils=new HttpUtils();
			String url="https://api.example/index.php?p=api";
			RequestParams params=new RequestParams();
			params.addBodyParameter("name","activityComment");
			params.addBodyParameter("action","addComment");
			params.addBodyParameter("token","123");
			SharedPreferences preferences=this.getSharedPreferences("userInfo", MODE_PRIVATE);
			// sign is the appSecret saved in the "userInfo" preferences, the same value MeFragment
			// reads to decide login state.
			params.addBodyParameter("sign", preferences.getString("appSecret", null));
			params.addBodyParameter("aid",aid);
			params.addBodyParameter("content",content);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// msg is shown for success and failure alike; a reply that is not JSON or
					// lacks msg or error is only printed.
					try {
						JSONObject jsonObject=new JSONObject(responseInfo.result);
						Toast.makeText(AddCommentActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						if (jsonObject.getString("error").equals("0")) {
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// The screen stays open with the text kept, so the user can send again.
					Toast.makeText(AddCommentActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
				}
			});
			break;
		}
	}
}
