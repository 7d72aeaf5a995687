/*
 * Shows one comment and its replies for the id passed in the "id" intent extra. LoadCommentDetail
 * posts a GetDetail request with that id as cid. The callback fills the text views and avatar,
 * adds one 120×120 ImageView per picture to linearLayout1, and lists the replies through
 * CommentAdapter1. LoadCommentDetail runs before setView, so the code relies on the response
 * arriving after setView has assigned the view fields.
 */
package com.example.jingying02.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.adapter.CommentAdapter1;
import com.example.jingying02.entity.CommentEntity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailActivity extends Activity {
	
	ImageView imageView;
	TextView contentTv,timeTv,nameTv;
	private ListView listView;
	LinearLayout linearLayout1;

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
		setContentView(R.layout.activity_comment_detail);
		// getStringExtra returns null when the extra is absent, and that null is posted as cid.
		String id=getIntent().getStringExtra("id");
		LoadCommentDetail(id);
		setView();
	}
	private void setView() {
		imageView=(ImageView) findViewById(R.id.imageView2);
		contentTv=(TextView) findViewById(R.id.textView2);
		nameTv=(TextView) findViewById(R.id.textView4);
		timeTv=(TextView) findViewById(R.id.textView3);
		listView=(ListView) findViewById(R.id.listView1);
		linearLayout1=(LinearLayout) findViewById(R.id.linearLayout1);
	}
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The request is fire-and-forget; all view updates happen in its callback.
	 */
	private void LoadCommentDetail(String id){
		HttpUtils httpUtils=new HttpUtils();
		String url="https://backend.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name","goods_Evaluation");
		params.addBodyParameter("action","GetDetail");
		params.addBodyParameter("token","123");
		params.addBodyParameter("cid",id);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json=responseInfo.result;
				try {
					JSONObject jsonObject=new JSONObject(json);
					// A missing key throws and ends the parse at that point. Views already set
					// keep their values, and the reply list is never built.
					JSONObject datajson=jsonObject.getJSONObject("data");
					String content=datajson.getString("content");
					// Read only to require the key; the value is discarded.
					datajson.getString("cid");
					String timeStr=datajson.getString("timeStr");
					List<CommentEntity> commentEntities=new ArrayList<CommentEntity>();
					// Picture paths are collected first, so a missing "pic" array aborts before
					// any header view is filled.
					JSONArray arypic=datajson.getJSONArray("pic");
					List<String> pics=new ArrayList<String>();
					for (int j = 0; j < arypic.length(); j++) {
						String pic=arypic.getString(j);
						pics.add(pic);
					}
					JSONObject postUserjson=datajson.getJSONObject("postUser");
					String nickname=postUserjson.getString("nickname");
					String avatar=postUserjson.getString("avatar");
					contentTv.setText(content);
					timeTv.setText(timeStr);
					nameTv.setText(nickname);
					BitmapUtils bitmapUtils=new BitmapUtils(CommentDetailActivity.this);
					bitmapUtils.display(imageView, avatar);
					if (!pics.equals("[]")) {
						for (int j = 0; j < pics.size(); j++) {
							ImageView imageView2=new ImageView(CommentDetailActivity.this);
							// Sized in pixels: 120×120 with 10 px of right padding to separate
							// thumbnails. Each picture gets its own BitmapUtils.
							LinearLayout.LayoutParams laParams=new LinearLayout.LayoutParams(120,120);
							imageView2.setLayoutParams(laParams);
							imageView2.setPadding(0, 0, 10, 0);
							imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
							BitmapUtils bu=new BitmapUtils(CommentDetailActivity.this);
							// Picture entries are relative paths, prefixed here with the host.
							bu.display(imageView2, "http://backend.example/"+pics.get(j));
							linearLayout1.addView(imageView2);
						}
						
					}

					JSONArray arypost=datajson.getJSONArray("post");
					for (int i = 0; i < arypost.length(); i++) {
						JSONObject jsonObject2=arypost.getJSONObject(i);
						String ccontent=jsonObject2.getString("content");
						String cnickname=jsonObject2.getString("nickname");
						// Replies use the lowercase key "timestr", unlike the top-level "timeStr";
						// both are read as written.
						String timestr=jsonObject2.getString("timestr");
						
						JSONObject jsonObject3=jsonObject2.getJSONObject("postUser");
						String cavatar=jsonObject3.getString("avatar");
						CommentEntity commentEntity=new CommentEntity();
						commentEntity.setTimeStr(timestr);
						commentEntity.setContent(ccontent);
						commentEntity.setNickname(cnickname);
						commentEntity.setAvatar(cavatar);
						commentEntities.add(commentEntity);
					}
					// A new adapter replaces any previous one each time a load finishes.
					updateListView(commentEntities);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failures leave the screen empty with no message.
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	protected void updateListView(List<CommentEntity> commentEntities) {
		CommentAdapter1 adapter=new CommentAdapter1(commentEntities, this);
		listView.setAdapter(adapter);
	}
}
