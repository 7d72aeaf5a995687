/*
 * Shows the shopping cart as a list with a check box and minus and plus buttons per row, and
 * reports totals to the owning screen through a Handler. Message what 10 carries the total price
 * of the chosen items as a Float, and what 11 carries a Boolean telling whether every row is
 * checked. Selection state lives in a static, position-keyed map that each new adapter replaces,
 * while the total reads the choosed flag on each ShoppingCart; the check box listener updates
 * both. Decrementing below one asks whether to delete, and a confirmed delete posts to the server.
 * On success it removes the row locally and shifts the map.
 */
package com.example.jingying02.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.entity.ShoppingCart;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartAdapter extends BaseAdapter {

	private List<ShoppingCart> shoppingCarts;
	private Context context;
	private int resourceId;
	private LayoutInflater inflater;
	/**
	 * Shared by the minus and plus listeners of every row and by the dialog's cancel button, which
	 * adds one back to whatever value the field holds when pressed.
	 */
	private int number = 0;
	/**
	 * Static, so it is shared by all instances and replaced in the constructor. getView requires a
	 * key for every position, since unboxing a missing entry throws.
	 */
	private static HashMap<Integer,Boolean> isSelected;//用于控制checkBox的选择，HashMap的键值为position，值为boolean
	/**
	 * Overwritten with the price of whichever row was bound last.
	 */
	private String price ;
	private Handler mHandler;

	public ShopCartAdapter(Handler mHandler,int resourceId, List<ShoppingCart> shoppingCarts,Context context) {
		this.mHandler=mHandler;
		this.resourceId = resourceId;
		this.shoppingCarts = shoppingCarts;
		this.context = context;
		inflater = LayoutInflater.from(context);
		//初始化数据  
		isSelected = new HashMap<Integer, Boolean>();  
		// Runs after shoppingCarts is assigned and the map is created, since initData reads both.
		initData();
	}
	/** 
	 * 初始化isSelected的数据 
	 */ 
	public void initData(){
		for(int i=0; i<shoppingCarts.size();i++) {  
			getIsSelected().put(i,false);  
		}  
		// Reports a starting total of 0 because every row begins unchecked.
		mHandler.sendMessage(mHandler.obtainMessage(10, 0f));
	}
	public static HashMap<Integer,Boolean> getIsSelected() {
		return isSelected;
	}
	public static void setIsSelected(HashMap<Integer,Boolean> isSelected) {
		ShopCartAdapter.isSelected = isSelected;
	}
	@Override
	public int getCount() {

		return shoppingCarts.size();
	}

	@Override
	public Object getItem(int position) {

		return shoppingCarts.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		if (contentView == null) {
			ViewHolder holder = new ViewHolder();
			contentView = inflater.inflate(resourceId, null);

			holder.titleTv = (TextView) contentView.findViewById(R.id.textView1);
			holder.picIv = (ImageView) contentView.findViewById(R.id.imageView1);
			holder.checkBox = (CheckBox) contentView.findViewById(R.id.checkBox1);
			holder.typeTv = (TextView)contentView.findViewById(R.id.textView3);
			holder.priceTv = (TextView)contentView.findViewById(R.id.textView5);
			holder.subBtn = (ImageView) contentView.findViewById(R.id.button1);
			holder.addBtn = (ImageView)contentView.findViewById(R.id.button2);
			holder.countTv = (TextView)contentView.findViewById(R.id.textView6);
			contentView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) contentView.getTag();
		final ShoppingCart shoppingCart = shoppingCarts.get(position);

		String title = shoppingCart.getTitle();
		String pic = shoppingCart.getPic();
		price = shoppingCart.getPrice();
		String type = shoppingCart.getType();
		String count =shoppingCart.getCount();

		holder.titleTv.setText(title);
		Glide.with(context).load(pic).into(holder.picIv);
		// Position tags on the price, count and button views are refreshed on each bind; the check
		// box tag is the one CheckBoxChangedListener reads to find its row.
		holder.priceTv.setTag(position);
		holder.priceTv.setText(price);
		holder.typeTv.setText(type);
		holder.countTv.setTag(position);
		holder.countTv.setText(count);
		final TextView countTv = holder.countTv;
		
		//减按钮
		holder.subBtn.setTag(position);
		holder.subBtn.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				String countstr = countTv.getText().toString();
				if (countstr==null||countstr.equals("")) {
					countstr=0+"";
				} 
				// An empty count is taken as 0, so pressing minus on it gives -1 and opens the
				// delete prompt.
				number = Integer.valueOf(countstr);
				--number;
				String numberstr = String.valueOf(number);
				shoppingCart.setCount(numberstr);
				// The prompt does not block. The lines after this block therefore already display
				// 0 or less and send the total before the user answers.
				if(number<1){
					new AlertDialog.Builder(context)
					.setMessage("是否删除该商品")
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface arg0,
								int arg1) {
							// Uses a 3000 ms timeout. The request carries the row's saleid and, as
							// its sign, the appSecret saved in the userInfo preferences, which is
							// null when it was never saved.
							HttpUtils httpUtils = new HttpUtils(3000);
							String url = "https://fs.shop.example/index.php?p=api";
							RequestParams params = new RequestParams();
							params.addBodyParameter("name", "cart");
							params.addBodyParameter("token", "123");
							params.addBodyParameter("action", "delete");
							params.addBodyParameter("saleid", shoppingCart.getSaleid());
							SharedPreferences sp=context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
							String appSecret=sp.getString("appSecret", null);
							params.addBodyParameter("sign", appSecret);
							httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>(){
								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									String json = responseInfo.result;
									try {
										JSONObject jsonObject=new JSONObject(json);
										String error=jsonObject.getString("error");
										// Only an error field of "0" counts as success. Any other
										// value, or a body without that field, which raises
										// JSONException, leaves the list unchanged.
										if (error.equals("0")) {
											Toast.makeText(context,
													"删除成功", Toast.LENGTH_SHORT)
													.show();
											int index = shoppingCarts.indexOf(shoppingCart);
											if (index >= 0) {
												shoppingCarts.remove(index);
												// Each later selection entry moves down one key.
												// With three rows {0:a,1:b,2:c}, deleting row 0
												// leaves two rows, copies b to key 0 and c to key 1,
												// then removes key 2.
												for (int i = index; i < shoppingCarts.size(); i++) {
													getIsSelected().put(i, getIsSelected().get(i + 1));
												}
												getIsSelected().remove(shoppingCarts.size());
											}
											ShopCartAdapter.this.notifyDataSetChanged();
											//购物车为空时发送广播，通知刷新界面
											if (shoppingCarts.size()==0) {
												Intent intent=new Intent("update_shopcart");
												intent.putExtra("update_error", 1);
												context.sendBroadcast(intent);
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								@Override
								public void onFailure(HttpException arg0, String arg1) {	
								}
							});

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0,
								int arg1) {
							// Adds one back to the shared counter, shows it, stores it on the
							// entry and resends the total.
							number++;
							countTv.setText(""+number);
							String numberstr = String.valueOf(number);
							shoppingCart.setCount(numberstr);
							mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));												
						}
					}).create().show();
				}
				countTv.setText(""+number);
				mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));									
			}
		});
		//加按钮
		holder.addBtn.setTag(position);
		holder.addBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				String countstr = countTv.getText().toString();
				if (countstr==null||countstr.equals("")) {
					countstr=0+"";
				} 
				number = Integer.valueOf(countstr);
				++number;
				countTv.setText(""+number);
				String numberstr = String.valueOf(number);
				shoppingCart.setCount(numberstr);
				mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));									
			}
		});
		// The tag is set before setChecked because a recycled box still has its previous listener.
		// That listener fires on setChecked and reads this tag, so the callback writes this row's
		// own value back.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(getIsSelected().get(position));
		holder.checkBox.setOnCheckedChangeListener(new CheckBoxChangedListener());

		return contentView;

	}
	
	/**
	 * Sums price times count over entries whose choosed flag is set. For example, prices "12.5"
	 * with count "2" and "3" with count "1" give 28.0. Non-numeric strings throw
	 * NumberFormatException.
	 */
	private float getTotalPrice() {  
	    float totalPrice = 0;
	    for (int i = 0; i < shoppingCarts.size(); i++) {  	   
			ShoppingCart shoppingCart = shoppingCarts.get(i); 
			if(shoppingCart.isChoosed()){
			float shopPrice=  Float.valueOf(shoppingCart.getPrice());
			int num = Integer.valueOf(shoppingCart.getCount());
			totalPrice +=num * shopPrice;	
			}
	    }  
	    return totalPrice;  
	 } 
	
	/**
	 * Checks the map rather than the entities' choosed flags, and returns true for an empty cart.
	 */
	private boolean isAllSelected(){
		boolean isAllSelected=true;
		for (int i=0;i<shoppingCarts.size();i++) {
			if(!getIsSelected().get(i)){
				isAllSelected=false;
				break;
			}
		}
		return isAllSelected;
		
	}
    //checkBox的监听器
	private final class CheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener {  
		  
        @Override  
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  

            // Updates the map and the entity together so isAllSelected and getTotalPrice agree,
            // then sends both results.
            getIsSelected().put((Integer) buttonView.getTag(), isChecked); 
            int position = (Integer) buttonView.getTag();
    		ShoppingCart shoppingCart = shoppingCarts.get(position);
    		shoppingCart.setChoosed(isChecked);
    		mHandler.sendMessage(mHandler.obtainMessage(10, getTotalPrice()));
    		mHandler.sendMessage(mHandler.obtainMessage(11, isAllSelected()));  
        }  
    }  

	// 定义一个ViewHolder对象，初始化控件
	class ViewHolder {

		TextView titleTv;
		ImageView picIv;			
		CheckBox checkBox;
		TextView typeTv;
		TextView priceTv;
		ImageView subBtn;
		ImageView addBtn;
		TextView countTv;

	}
}
