/*
 * Adds a delivery address, or edits the one passed as the serialized "data" extra, and saves it
 * with a POST to the shop API. Six parallel arrays tie each input box to its request field and its
 * "please enter" message by index. doClick checks that every field is filled, sends "add" or
 * "edit" with the stored login sign, and on an error code of "0" broadcasts "update_address" and
 * closes. The save button stays disabled while a request is in flight.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.AddressEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增或编辑收货地址，带"data"时为编辑
 */
public class EditPersonAddressActivity extends Activity {
	/**
	 * FIELDS, EMPTY_MSG, editTexts and the ids array in onCreate all share one index order;
	 * reordering one of them without the others would send values under the wrong field names.
	 */
	private static final String[] FIELDS = { "receiver", "receiver_phone", "province", "city", "district", "detail_address" };
	private static final String[] EMPTY_MSG = { "请输入收货人\n", "请输入手机号\n", "请输入省份\n", "请输入城市\n", "请输入区县\n", "请输入详细地址" };
	private EditText[] editTexts = new EditText[6];
	private Button btnSave;
	AddressEntity addressEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_edit_person_address);
		int[] ids = { R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5, R.id.editText6 };
		for (int i = 0; i < ids.length; i++) {
			editTexts[i] = (EditText) findViewById(ids[i]);
		}
		btnSave = (Button) findViewById(R.id.button1);
		// Add mode when the "data" extra is absent (null); edit mode otherwise, with every box
		// prefilled and the title changed.
		addressEntity = (AddressEntity) getIntent().getSerializableExtra("data");
		if (addressEntity != null) {
			((TextView) findViewById(R.id.textView1)).setText("编辑收货地址");
			String[] values = { addressEntity.getReceiver(), addressEntity.getReceiver_phone(), addressEntity.getProvince(),
					addressEntity.getCity(), addressEntity.getDistrict(), addressEntity.getDetail_address() };
			for (int i = 0; i < values.length; i++) {
				editTexts[i].setText(values[i]);
			}
		}
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		case R.id.button1:
			StringBuilder builder = new StringBuilder();
			RequestParams params = new RequestParams();
			// Every box is checked before any message is shown. For example, if the receiver and
			// the city are both empty, the toast lists both prompts, each on its own line.
			for (int i = 0; i < FIELDS.length; i++) {
				String value = editTexts[i].getText().toString().trim();
				if (value.isEmpty()) {
					builder.append(EMPTY_MSG[i]);
				}
				params.addBodyParameter(FIELDS[i], value);
			}
			// Any empty field stops the save before a request is sent; the partly built params are
			// discarded.
			if (builder.length() > 0) {
				Toast.makeText(this, builder.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			// Disabled until either callback runs, so repeated taps cannot send duplicate saves.
			btnSave.setEnabled(false);
			params.addBodyParameter("name", "address");
			// Only edits carry the address "id"; adds let the server assign one.
			params.addBodyParameter("action", addressEntity == null ? "add" : "edit");
			if (addressEntity != null) {
				params.addBodyParameter("id", addressEntity.getId());
			}
			// The login secret is the request's sign; it is null if the user never logged in.
			params.addBodyParameter("sign", getSharedPreferences("userInfo", MODE_PRIVATE).getString("appSecret", null));
			params.addBodyParameter("token", "123");
			new HttpUtils(3000).send(HttpRequest.HttpMethod.POST, "https://api.shop.example/index.php?p=api", params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							btnSave.setEnabled(true);
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								Toast.makeText(EditPersonAddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
								// Only the string "0" counts as success; any other code leaves the
								// screen open with the server's message shown. A missing "msg" or
								// "error" throws and is only printed.
								if ("0".equals(jsonObject.getString("error"))) {
									// 通知地址列表刷新
									Intent intent = new Intent("update_address");
									// Tells any registered address list to refresh; this screen
									// then closes.
									intent.putExtra("error", 0);
									sendBroadcast(intent);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							btnSave.setEnabled(true);
							Toast.makeText(EditPersonAddressActivity.this, "网络好像出现问题了,请稍后重试", Toast.LENGTH_SHORT).show();
						}
					});
			break;
		}
	}
}
