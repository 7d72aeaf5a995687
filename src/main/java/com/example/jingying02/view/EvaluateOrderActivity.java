/*
 * Lets the user review every item of one order and post a written review, three star ratings per
 * item and up to five photos. On create it restores the photo list from SharedPreferences, appends
 * any list passed in the Intent, then asks the server for the order's items and inflates one card
 * per item into the layout. The static mDataList is the single photo list behind every card's
 * grid; it is saved to preferences on each pause and rebuilt on the next create. Photos come from
 * the camera through onActivityResult, or from a gallery screen that this activity finishes itself
 * to open. Submitting reads each card's inputs by position, encodes all photos as Base64 PNG and
 * posts everything in one request.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.example.jingying02.R;
import com.example.jingying02.adapter.ImagePublishAdapter;
import com.example.jingying02.biz.ImageItem;
import com.example.jingying02.entity.EvaluateEntity;
import com.example.jingying02.util.ImageDisplayer;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.wevey.selector.dialog.DialogOnItemClickListener;
import com.wevey.selector.dialog.NormalSelectionDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateOrderActivity extends Activity {
	/**
	 * Request code for the camera Intent, checked again in onActivityResult.
	 */
	private static final int TAKE_PICTURE = 0x000000;

	/**
	 * Static, so it outlives this instance and is the same list every card grid and
	 * ImageZoomActivity see; getTempFromPref may swap in a new list object.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	/**
	 * Base64 text of each photo, cleared and rebuilt on every submit tap.
	 */
	List<String> strings = new ArrayList<String>();
	private ImagePublishAdapter mAdapter;
	/**
	 * File path of the last camera shot, set in takePhoto and read back in onActivityResult.
	 */
	private String path = "";
	private Button button;
	LinearLayout linearLayout;
	/**
	 * Stays null until the order request succeeds, so the submit listener can only exist after
	 * that.
	 */
	List<EvaluateEntity> evaluateEntities;
	NormalSelectionDialog bottomDialog;
	String ordersid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// 取消设置Window半透明的Flag
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 设置Window为全透明
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			// 添加Flag把状态栏设为可绘制模式
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// 设置状态栏为透明
			window.setStatusBarColor(Color.TRANSPARENT);
		}else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_evaluate_order);
		// initData runs first so mDataList is filled before updateEvaluate builds adapters on it,
		// and the dialog exists before any card grid can call show on it.
		initData();
		setView();
		initBottomDialog();
		ordersid=getIntent().getStringExtra("ordersid");
		LoadOrderEvaluate(ordersid);
	}

	private void initBottomDialog() {
		final ArrayList<String> s = new ArrayList<>();
		s.add("拍照");
		s.add("从相册选择");
		bottomDialog = new NormalSelectionDialog.Builder(EvaluateOrderActivity.this)
				.setlTitleVisible(true).setTitleHeight(65).setTitleText("请选择")
				.setTitleTextSize(14).setTitleTextColor(R.color.colorPrimary)
				.setItemHeight(40).setItemWidth(0.9f)
				.setItemTextColor(R.color.colorPrimary).setItemTextSize(14)
				.setCancleButtonText("取消")
				.setOnItemListener(new DialogOnItemClickListener() {
					@Override
					public void onItemClick(Button button, int position) {
						// Choices are matched by their label text, so the checks must stay in step
						// with the strings added above.
						if (s.get(position).equals("拍照")) {
							takePhoto();
							bottomDialog.dismiss();
						} else if (s.get(position).equals("从相册选择")) {
							Intent intent = new Intent(
									EvaluateOrderActivity.this,
									ImageBucketChooseActivity.class);
							// Passes the remaining photo slots, for example 5 minus 3 chosen gives
							// 2.
							intent.putExtra("can_add_image_size",
									getAvailableSize());
							intent.putExtra("ordersid", ordersid);
							EvaluateOrderActivity.this.startActivity(intent);
							// This activity closes here; the photos chosen so far survive only
							// through the preference write done in onPause.
							EvaluateOrderActivity.this.finish();
							bottomDialog.dismiss();
						}
					}
				}).setCanceledOnTouchOutside(true).build();
		bottomDialog.setDataList(s);
	}

	private void setView() {
		linearLayout = (LinearLayout) findViewById(R.id.evaluateLayout);
		button = (Button) findViewById(R.id.button1);
	}

	private void initData() {
		// 读取缓存里的选中图片
		getTempFromPref();

		// 接收从上一个界面点击预览是传递过来的数据集合
		List<ImageItem> incomingDataList = (List<ImageItem>) getIntent()
				.getSerializableExtra("image_list");

		// Intent photos are appended after the restored ones, so the list is restored list plus
		// incoming list.
		if (incomingDataList != null) {
			mDataList.addAll(incomingDataList);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause keeps the preference copy current before the gallery or camera
		// screens take over.
		saveTempToPref();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveTempToPref();
	}

	/**
	 * 保存最新已经选中的图片
	 */
	private void saveTempToPref() {
		SharedPreferences sp = getSharedPreferences("myApp", MODE_PRIVATE);
		// fastjson turns the whole list into one JSON array string stored under pref_temp_images.
		String prefStr = JSON.toJSONString(mDataList);
		sp.edit().putString("pref_temp_images", prefStr).commit();
	}

	/**
	 * 从缓存中提取最新已经选择的图片
	 */
	private void getTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp", MODE_PRIVATE);
		String prefStr = sp.getString("pref_temp_images", null);
		if (!TextUtils.isEmpty(prefStr)) {
			List<ImageItem> tempImages = JSON.parseArray(prefStr,
					ImageItem.class);
			// Replaces the static list object outright rather than merging, so any earlier content
			// is dropped.
			mDataList = tempImages;
		}
	}

	private void removeTempFromPref() {
		SharedPreferences sp = getSharedPreferences("myApp", MODE_PRIVATE);
		sp.edit().remove("pref_temp_images").commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 更新界面
		notifyDataChanged();
	}

	@Override
	public void onBackPressed() {
		// Emptying the list here means the onPause save that follows writes an empty list.
		mDataList.clear();
		super.onBackPressed();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			mDataList.clear();
			finish();
			// Runs after finish, and onPause will still save the now-empty list, so the next
			// create starts with no photos.
			removeTempFromPref();
			break;
		default:
			break;
		}
	}

	private void LoadOrderEvaluate(final String ordersid) {
		// 3000 ms connection timeout; the sign is the appSecret from userInfo, null if it was
		// never stored.
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://shop.example/index.php?p=api";
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		String appSecret = sp.getString("appSecret", null);
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "orderEvaluation");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("ordersid", ordersid);
		params.addBodyParameter("sign", appSecret);
		httpUtils.send(HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONArray arydata = jsonObject
									.getJSONArray("data");
							// A fresh list each success, so a repeated response does not add
							// duplicate entities.
							evaluateEntities = new ArrayList<EvaluateEntity>();
							for (int i = 0; i < arydata.length(); i++) {
								JSONObject datajson = arydata
										.getJSONObject(i);
								String ordersid = datajson.getString("ordersid");
								String saleid = datajson.getString("saleid");
								String title = datajson.getString("title");
								String pic = datajson.getString("pic");
								String num = datajson.getString("num");
								String price = datajson.getString("price");
								EvaluateEntity evaluateEntity = new EvaluateEntity();
								evaluateEntity.setOrdersid(ordersid);
								evaluateEntity.setSaleid(saleid);
								evaluateEntity.setTitle(title);
								evaluateEntity.setPrice(price);
								evaluateEntity.setNum(num);
								evaluateEntity.setPic(pic);
								evaluateEntities.add(evaluateEntity);
							}
							// Cards are built only after the whole array parses; a JSONException
							// leaves no cards and only prints the trace.
							updateEvaluate(evaluateEntities);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A network failure is ignored silently, leaving the screen with no item
					// cards.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}

	protected void updateEvaluate(final List<EvaluateEntity> evaluateEntities) {
		for (int i = 0; i < evaluateEntities.size(); i++) {
			View view = View.inflate(EvaluateOrderActivity.this,
					R.layout.evaluate_item, null);
			ImageView picIv = (ImageView) view.findViewById(R.id.imageView1);
			TextView titleTv = (TextView) view.findViewById(R.id.textView1);
			TextView moneyTv = (TextView) view.findViewById(R.id.textView2);
			GridView gridView = (GridView) view.findViewById(R.id.gridView1);
			final EditText editText = (EditText) view.findViewById(R.id.editText1);
			final RatingBar ratingBar1 = (RatingBar) view.findViewById(R.id.ratingBar1);
			final RatingBar ratingBar2 = (RatingBar) view.findViewById(R.id.ratingBar2);
			final RatingBar ratingBar3 = (RatingBar) view.findViewById(R.id.ratingBar3);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Every card gets its own adapter over the same shared list, and mAdapter ends up
			// holding only the last card's adapter, which is the one notifyDataChanged refreshes.
			mAdapter = new ImagePublishAdapter(EvaluateOrderActivity.this,
					mDataList);
			gridView.setAdapter(mAdapter);
			BitmapUtils bitmapUtils = new BitmapUtils(EvaluateOrderActivity.this);
			bitmapUtils.display(picIv, evaluateEntities.get(i).getPic());
			titleTv.setText(evaluateEntities.get(i).getTitle());
			// Price, the 元 sign and quantity are joined with no separator, for example price
			// "12.5" and num "2" give "12.5元2".
			moneyTv.setText(evaluateEntities.get(i).getPrice()+"元"+evaluateEntities.get(i).getNum());
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A position equal to the photo count, one past the last photo, opens the
					// picker dialog; with 2 photos, position 2 opens it and 0 or 1 open the zoom
					// screen.
					if (position == getDataSize()) {
						bottomDialog.show();
					} else {
						Intent intent = new Intent(
								EvaluateOrderActivity.this,
								com.example.jingying02.view.ImageZoomActivity.class);
						intent.putExtra("image_list",
								(Serializable) EvaluateOrderActivity.mDataList);
						intent.putExtra("current_img_position", position);
						EvaluateOrderActivity.this.startActivity(intent);
					}
				}
			});
			// Each pass sets the listener again on the same button, so the one set for the last
			// card is active and its captured editText is the last card's field.
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					try {
						strings.clear();
						for (int i = 0; i < EvaluateOrderActivity.mDataList
								.size(); i++) {
							ByteArrayOutputStream bos = new ByteArrayOutputStream();

							Bitmap bitmap = ImageDisplayer.getInstance(EvaluateOrderActivity.this)
									.compressImg(
											mDataList.get(i).sourcePath,true);
							// PNG is lossless, so the quality value 100 has no effect on the
							// output.
							bitmap.compress(Bitmap.CompressFormat.PNG, 100,
									bos);
							String string = Base64.encodeToString(
									bos.toByteArray(), Base64.DEFAULT);
							strings.add(string);
						}
						SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
						String appSecret = sp.getString("appSecret", null);
						// All photos are sent under the first item's saleid, whichever card they
						// were picked on.
						String saleid=evaluateEntities.get(0).getSaleid();
						String content=editText.getText().toString();
						// This check reads only the captured field; the loop below repeats it for
						// every card.
						if(TextUtils.isEmpty(content)){
							Toast.makeText(EvaluateOrderActivity.this, "请输入评价内容", Toast.LENGTH_SHORT).show();
						}else {
							HttpUtils httpUtils = new HttpUtils(3000);
							String url = "https://shop.example/index.php?p=api";
							RequestParams params = new RequestParams();
							params.addBodyParameter("name",
									"orderEvaluation");
							params.addBodyParameter("token", "123");
							params.addBodyParameter("action", "saveEvaluate");
							params.addBodyParameter("ordersid", ordersid);
							for (int k = 0; k < evaluateEntities.size(); k++) {
								// Card k is taken by position, matching the order in which
								// updateEvaluate appended cards for the entities.
								View item = linearLayout.getChildAt(k);
								String itemSaleid = evaluateEntities.get(k).getSaleid();
								String itemContent = ((EditText) item.findViewById(R.id.editText1)).getText().toString();
								// One empty review aborts the whole submit before any request is
								// sent.
								if (TextUtils.isEmpty(itemContent)) {
									Toast.makeText(EvaluateOrderActivity.this, "请输入评价内容", Toast.LENGTH_SHORT).show();
									return;
								}
								params.addBodyParameter("post["+itemSaleid+"][content]", itemContent);
								// Stars are scaled by 20 to a 0 to 100 score, for example 4 stars
								// gives String.valueOf(80.0f), which is "80.0".
								params.addBodyParameter("post["+itemSaleid+"][product_score]", String.valueOf(((RatingBar) item.findViewById(R.id.ratingBar1)).getRating()*20));
								params.addBodyParameter("post["+itemSaleid+"][service_score]", String.valueOf(((RatingBar) item.findViewById(R.id.ratingBar2)).getRating()*20));
								params.addBodyParameter("post["+itemSaleid+"][logistics_score]", String.valueOf(((RatingBar) item.findViewById(R.id.ratingBar3)).getRating()*20));
							}
							for (int i = 0; i < strings.size(); i++) {
								// Each photo is sent as a data URI under the same array key, so
								// order follows mDataList.
								params.addBodyParameter("s_pic["+saleid+"][]", "data:image/png;base64,"+strings.get(i));
							}
							params.addBodyParameter("sign", appSecret);
							httpUtils.send(HttpMethod.POST, url, params,
									new RequestCallBack<String>() {
										@Override
										public void onSuccess(
												ResponseInfo<String> responseInfo) {
											String json = responseInfo.result;
											try {
												JSONObject jsonObject = new JSONObject(json);
												String error = jsonObject.getString("error");
												String msg=jsonObject.getString("msg");
												// The server signals success with error "0"; any
												// other value just shows its msg and keeps the
												// screen open.
												if (error.equals("0")) {
													Toast.makeText(EvaluateOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
													mDataList.clear();
													Intent intent=new Intent(EvaluateOrderActivity.this,MyOrderActivity.class);
													startActivity(intent);
													EvaluateOrderActivity.this.finish();
												}else {
													Toast.makeText(EvaluateOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {

										}
									});
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			linearLayout.addView(view);
		}
	}

	private int getAvailableSize() {
		// Remaining photo slots out of 5, floored at 0: 3 chosen gives 2, 7 chosen gives 0.
		int availSize = 5 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}

	public void takePhoto() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the current time in milliseconds, under a myimage folder of external
		// storage.
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/myimage/" + String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		// Creates the folder if the file is new; a name that already exists is deleted so the
		// camera writes a fresh file.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// Remembered so onActivityResult can add this file once the camera returns.
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_PICTURE:
			// The photo is added only if the camera reported success and fewer than 5 photos are
			// already held.
			if (EvaluateOrderActivity.mDataList.size() < 5
					&& resultCode == RESULT_OK) {
				if (!TextUtils.isEmpty(path)) {
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					EvaluateOrderActivity.mDataList.add(item);
				}
			}
			break;
		}
	}

	private void notifyDataChanged() {
		// Null until the first card is built, so a resume before the order loads does nothing.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
