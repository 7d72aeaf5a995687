/*
 * Shows the logged-in user on the profile tab and sends each tap on its entries to the matching
 * screen. showUser runs on every resume and each time the fragment is shown again, reading
 * appSecret and the Base64 user from the "userInfo" preferences. onClick then decides login state
 * from the appSecret value that showUser last stored.
 */
package com.example.jingying02.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.entity.UserInfoEntity;
import com.example.jingying02.view.BalanceActivity;
import com.example.jingying02.view.LoginActivity;
import com.example.jingying02.view.ManagerAddressActivity;
import com.example.jingying02.view.MessageActivity;
import com.example.jingying02.view.MyCollectionActivity;
import com.example.jingying02.view.MyOrderActivity;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * 我的：登录的用户，订单、收藏、余额、地址、消息的入口
 */
public class MeFragment extends Fragment implements View.OnClickListener {
	View view;
	ImageView avatarIv;
	TextView nameTv, phoneTv;
	String appSecret;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.me_fragment, null);
		avatarIv = (ImageView) view.findViewById(R.id.imageView1);
		nameTv = (TextView) view.findViewById(R.id.textView1);
		phoneTv = (TextView) view.findViewById(R.id.textView2);
		// The header and all entries share this fragment as listener and are told apart by id in
		// onClick; each id must exist in the layout, or setOnClickListener is called on null.
		int[] ids = { R.id.headLayout, R.id.tv_all_order, R.id.tv_status1, R.id.tv_status2, R.id.tv_status3,
				R.id.tv_status4, R.id.tv_collection, R.id.tv_balance, R.id.tv_address, R.id.tv_message };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showUser();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			showUser();
		}
	}

	// 显示登录的用户，未登录时显示登录入口
	private void showUser() {
		SharedPreferences preferences = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		appSecret = preferences.getString("appSecret", null);
		UserInfoEntity userInfoEntity = null;
		String product = preferences.getString("product", null);
		// Both values must be present; if either is null or decoding fails, userInfoEntity stays
		// null and the logged-out header is shown.
		if (appSecret != null && product != null) {
			try {
				// Reverses the stored form: Base64 text to bytes, then Java deserialization back
				// into a UserInfoEntity; any failure is only printed.
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decodeBase64(product.getBytes())));
				userInfoEntity = (UserInfoEntity) ois.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (userInfoEntity == null) {
			nameTv.setText("登录/注册");
			phoneTv.setText("");
			avatarIv.setImageResource(R.drawable.head1);
			return;
		}
		nameTv.setText(userInfoEntity.getNickname());
		phoneTv.setText(userInfoEntity.getPhone());
		if (TextUtils.isEmpty(userInfoEntity.getAvatar())) {
			avatarIv.setImageResource(R.drawable.head1);
		} else {
			Glide.with(this).load(userInfoEntity.getAvatar()).into(avatarIv);
		}
	}

	@Override
	public void onClick(View v) {
		// Without an appSecret every tap opens login; the toast is skipped for the header, whose
		// tap is itself the login entry.
		if (appSecret == null) {
			if (v.getId() != R.id.headLayout) {
				Toast.makeText(getActivity(), "请先登录", Toast.LENGTH_SHORT).show();
			}
			startActivity(new Intent(getActivity(), LoginActivity.class));
			return;
		}
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_all_order:
			intent = new Intent(getActivity(), MyOrderActivity.class);
			break;
		case R.id.tv_status1:
		case R.id.tv_status2:
		case R.id.tv_status3:
		case R.id.tv_status4:
			// 按订单状态查看："1".."4"
			intent = new Intent(getActivity(), MyOrderActivity.class);
			// The status comes from each view's tag, so the layout must set a String tag on these
			// four views, or the cast throws.
			intent.putExtra("status", (String) v.getTag());
			break;
		case R.id.tv_collection:
			intent = new Intent(getActivity(), MyCollectionActivity.class);
			break;
		case R.id.tv_balance:
			intent = new Intent(getActivity(), BalanceActivity.class);
			break;
		case R.id.tv_address:
			intent = new Intent(getActivity(), ManagerAddressActivity.class);
			break;
		case R.id.tv_message:
			intent = new Intent(getActivity(), MessageActivity.class);
			break;
		}
		// For a logged-in user, headLayout matches no case, so intent stays null and the tap does
		// nothing.
		if (intent != null) {
			startActivity(intent);
		}
	}
}
