/*
 * List adapter for the address management screen. Each row shows the receiver, phone and full
 * address, a radio button marking the default address, and edit and delete buttons. Rows are bound
 * in getView from the shared addressEntities list, which the adapter changes on delete and on a
 * default change before calling notifyDataSetChanged. Checking a radio button posts a setdefault
 * request and updates the is_default flags locally. Delete posts deladdress and removes the row
 * once the server answers with error 0. The checkedId and binding fields coordinate the radio
 * buttons across rows so that only one appears checked.
 */
package com.example.jingying02.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.entity.AddressEntity;
import com.example.jingying02.view.EditPersonAddressActivity;
import com.example.jingying02.view.ManagerAddressActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Hosting activity. It is the context for inflation, toasts and shared preferences, the place
	 * where the previous radio button is found by id, and the launcher of the edit screen.
	 */
	ManagerAddressActivity activity;
	private List<AddressEntity> addressEntities;
	private ListView listView;
	/**
	 * Position of the row whose radio button was last checked, or -1 before any. It is also used
	 * as a view id to look that button up again.
	 */
	private int checkedId=-1;
	private boolean binding;// 绑定数据时的选中变化不是用户的选择
	
	/**
	 * The list is held by reference, so the caller and this adapter see the same removals and flag
	 * changes.
	 */
	public AddressAdapter(ListView listView,List<AddressEntity> addressEntities,ManagerAddressActivity activity) {
		inflater=LayoutInflater.from(activity);
		this.listView=listView;
		this.addressEntities=addressEntities;
		this.activity=activity;
		
	}

	@Override
	public int getCount() {
		return addressEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return addressEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.address_item, null);
			viewHolder.nameTv=(TextView)convertView.findViewById(R.id.textView2);
			viewHolder.phoneTv=(TextView)convertView.findViewById(R.id.textView3);
			viewHolder.addreTv=(TextView)convertView.findViewById(R.id.textView4);
			viewHolder.checkBox=(RadioButton)convertView.findViewById(R.id.checkBox1);
			viewHolder.editBtn=(Button)convertView.findViewById(R.id.button1);
			viewHolder.deleteBtn=(Button)convertView.findViewById(R.id.button2);
			viewHolder.setTv=(TextView)convertView.findViewById(R.id.textView5);
			convertView.setTag(viewHolder);
		}
		
		// New and recycled rows both take their holder from the tag, so the view lookups above run
		// only once per inflated view.
		viewHolder=(ViewHolder)convertView.getTag();
		
		final AddressEntity addressEntity=addressEntities.get(position);
		
		final String name=addressEntity.getReceiver();
		final String phone=addressEntity.getReceiver_phone();
		final String address=addressEntity.getFull_address();
		
		viewHolder.nameTv.setText("联系人:"+name);
		viewHolder.addreTv.setText("收货地址:"+address);
		viewHolder.phoneTv.setText("手机:"+phone);
		
		// the view id doubles as the row position so the previous default can be found again
		viewHolder.checkBox.setId(position);
		
		// The listener is replaced before the checked state is set below. A recycled button's
		// setChecked call therefore reaches this row's listener, not the one from the row it
		// showed before.
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// Unchecking is ignored; only a button becoming checked changes state.
				if (isChecked) {
					if(!binding){
						// This is read before checkedId is updated at the end, so it is the button
						// of the former default row. It is null when no view with that id is
						// found.
						RadioButton previousButton=(RadioButton)activity.findViewById(checkedId);
						
						AddressEntity addressEntity2=addressEntities.get(position);
						String id=addressEntity2.getId();
						HttpUtils hu=new HttpUtils(2000);
						String url="https://fs.mall.example/index.php?p=api";
						RequestParams params=new RequestParams();
						params.addBodyParameter("name", "address");
						// The sign parameter is the appSecret string saved in the userInfo
						// preferences, or null if none is stored.
						String sign = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("appSecret", null);
						params.addBodyParameter("sign",sign);
						params.addBodyParameter("token", "123");
						params.addBodyParameter("action", "setdefault");
						params.addBodyParameter("id",id);
						
						hu.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {
							
							@Override
							public void onFailure(HttpException error, String msg) {
								
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								
								
								String result=responseInfo.result;
								
								try {									
									// The reply is a JSON object whose error field is read as a
									// string and parsed. Only 0 shows the success toast; any other
									// value shows no message.
									String error = new JSONObject(result).getString("error");
									if (Integer.parseInt(error)==0) {
										
										
										Toast.makeText(activity, "设置成功", Toast.LENGTH_SHORT).show();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								
								
							}
						});
						// The local flags change right after the request is queued, without
						// waiting for the reply, so the screen shows the new default whatever the
						// reply turns out to be.
						if (previousButton!=null) {
							previousButton.setChecked(false);
						}
						for (AddressEntity entity : addressEntities) {
							// The comparison is by reference, so exactly the tapped entity gets
							// "1" and every other entry gets "0". notifyDataSetChanged then
							// redraws the labels.
							entity.setIs_default(entity==addressEntity2?"1":"0");
						}
						notifyDataSetChanged();
						
					}
					
					// This runs during binding too, so the row drawn as default becomes the
					// previous button for the next user tap.
					checkedId=buttonView.getId();
				}
				
			}
		});
		
		
		// Example: binding a row whose is_default is "1" sets checkedId to its position and checks
		// the button. The listener sees binding as true, so it only records checkedId and sends no
		// request.
		binding=true;
		if("1".equals(addressEntity.getIs_default())){
			checkedId=position;
			viewHolder.checkBox.setChecked(true);
			viewHolder.setTv.setText("默认地址");
		}else {
			viewHolder.checkBox.setChecked(false);
			viewHolder.setTv.setText("设为默认");
		}
		binding=false;
		
		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The position is the one captured when this row was last bound.
				final AddressEntity addressEntity=addressEntities.get(position);
				String id=addressEntity.getId();
				String sign = activity.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("appSecret", null);
				
				HttpUtils hu=new HttpUtils(2000);
				String url="https://fs.mall.example/index.php?p=api";
				
				RequestParams params=new RequestParams();
				params.addBodyParameter("name", "address");
				params.addBodyParameter("sign",sign);
				params.addBodyParameter("token", "123");
				params.addBodyParameter("action", "deladdress");
				params.addBodyParameter("id", id);
				
				hu.send(HttpRequest.HttpMethod.POST, url,params,new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {

								

							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								
								String result=responseInfo.result;
								
								try {
									
									String error = new JSONObject(result).getString("error");
									// On error 0 the entry is removed from the shared list, and
									// notifyDataSetChanged rebinds the remaining rows with their
									// new positions. Other replies and failures leave the list as
									// it is.
									if (Integer.parseInt(error)==0) {

										Toast.makeText(activity, "删除成功",  Toast.LENGTH_SHORT).show();
										addressEntities.remove(position);
										
										

										notifyDataSetChanged();
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});

			}
		});
		
		
		viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,EditPersonAddressActivity.class);
				// Passing the entity as an extra compiles only because AddressEntity is
				// Serializable or Parcelable. The edit screen receives it under the key data.
				intent.putExtra("data", addressEntity);
				activity.startActivity(intent);
			}
		});
		
		
		return convertView;
	}
	public class ViewHolder{
		public RadioButton checkBox;
		public TextView nameTv;
		public TextView addreTv;
		public TextView phoneTv;
		public Button editBtn;
		public Button deleteBtn;
		public TextView setTv;
		
	}
	

}
