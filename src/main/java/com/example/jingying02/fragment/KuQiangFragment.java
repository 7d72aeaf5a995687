/*
 * Shows one day's flash-sale list together with a status line for that day. The day string given
 * to the constructor drives both parts. setView compares it with today and either shows a fixed
 * message or, for today, starts a one-second countdown to the next local midnight. LoadKuqianggou
 * posts the day to the sale API, turns the returned list into LimitBuyEntity objects and hands
 * them to updateListView, which binds them through KuQiangAdapter. The timer in mc is cancelled in
 * onDestroyView.
 */
package com.example.jingying02.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jingying02.R;
import com.example.jingying02.adapter.KuQiangAdapter;
import com.example.jingying02.entity.LimitBuyEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment") 
public class KuQiangFragment extends Fragment {
	View view;
	// 刷新listview
	PullToRefreshListView listView;
	private MyCountDownTimer mc;
	TextView timeTv;
	
	String day;

	/**
	 * The digits of day, once dashes, spaces and colons are removed, must parse as a long or
	 * setView throws NumberFormatException; the same text is sent unchanged as the request's time
	 * value.
	 */
	public KuQiangFragment(String day) {
		this.day = day;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.kuqing_fragment, null);
		// setView has to run before the load so that listView is assigned by the time the network
		// callback passes data to updateListView.
		setView();
		LoadKuqianggou();
		return view;
	}

	private void setView() {
		listView = (PullToRefreshListView) view.findViewById(R.id.listView1);
		timeTv = (TextView) view.findViewById(R.id.textView2);
		
		Calendar rightNow = Calendar.getInstance();
		// Today is formatted as yyyy-MM-dd and stripped to the eight digits yyyyMMdd, so comparing
		// the two longs orders days as the calendar does, provided day reduces to the same
		// eight-digit form.
		long nowdaylong = Long.valueOf(new SimpleDateFormat("yyyy-MM-dd")
		   	.format(getNowDay(rightNow.getTime())).replaceAll("[-\\s:]", ""));  
		long daylong = Long.valueOf(day.replaceAll("[-\\s:]", ""));  
		
			// A past day shows that goods remain and a future day shows a waiting notice; only an
			// equal day starts the countdown, so mc stays null in the other two cases.
			if(nowdaylong > daylong){
				timeTv.setText("本场还有宝贝可以抢购");
		    	  }else if(nowdaylong < daylong){
		    		  timeTv.setText("即将开抢敬请期待!");
		    	  }else{
		    	
				
		    		  Calendar cal = Calendar.getInstance();// 当前日期
		    		  // Calendar is lenient by default, so adding one to the day of month on a
		    		  // month's last day rolls over into the next month; zeroing the time fields
		    		  // then gives the coming local midnight.
		    		  cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + 1);// 天数加1天
		    		  cal.set(Calendar.HOUR_OF_DAY, 0);// 时
		    		  cal.set(Calendar.MINUTE, 0);// 分
		    		  cal.set(Calendar.SECOND, 0);// 秒
		    		  cal.set(Calendar.MILLISECOND, 0);
		    		  // diff is the time left until that midnight; at 23:00:00 local time it is
		    		  // 3,600,000 ms, so the timer runs for one hour and ticks every 1000 ms.
		    		  long diff=cal.getTimeInMillis()-System.currentTimeMillis();
		    		  mc = new MyCountDownTimer(diff, 1000);
		    			mc.start();   }
			
	
	}   
	/**
	 * Adding zero days leaves the calendar unchanged, so the result is a Date for the same instant
	 * as the argument.
	 */
	public static Date getNowDay(Date date) {    
        Calendar calendar = Calendar.getInstance();    
        calendar.setTime(date);    
        calendar.add(Calendar.DATE, 0); 
        return calendar.getTime();    
    }
	/**
	 * Declared as an inner class so that onTick can write to the enclosing fragment's timeTv.
	 */
	class MyCountDownTimer extends CountDownTimer{

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			 SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			 // 剩余毫秒数按UTC格式化，避免本地时区偏移
			 formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			 // The remaining milliseconds are formatted as an instant after the epoch; for
			 // 3,600,000 ms the UTC clock reads 01:00:00, which is the time left in hours, minutes
			 // and seconds.
			 String hms = formatter.format(Long.valueOf(millisUntilFinished));
			 timeTv.setText("距离本场结束时间:" + hms);
			
		}
	   }
	
	/**
	 * 抢购信息
	 */
	private void LoadKuqianggou() {
		// Each call builds a new HttpUtils and posts a form body in which name selects the
		// group-buy data and time carries this fragment's day.
		HttpUtils httpUtils = new HttpUtils();
		String url = "https://fs.shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "groupbuy");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("time", day);

		// The response arrives asynchronously after onCreateView has already returned, and only a
		// successful response is acted on.
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String json = responseInfo.result;
						// Expects a top-level object whose data.list is an array; a missing key or
						// a wrong type throws JSONException, which aborts the whole parse so that
						// no entity reaches the list view.
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONObject jsondata = jsonObject
									.getJSONObject("data");
							JSONArray arylist = jsondata.getJSONArray("list");
							// 创建集合
							List<LimitBuyEntity> limitBuyEntities = new ArrayList<LimitBuyEntity>();

							// Each array element becomes one LimitBuyEntity in server order; every
							// field is required, so a single incomplete element drops the entire
							// batch.
							for (int i = 0; i < arylist.length(); i++) {
								// 获取每一项
								JSONObject jsonlist = arylist.getJSONObject(i);
								// 获取每一项的键值对
								String gid = jsonlist.getString("gid");
								String goodsid = jsonlist.getString("goodsid");
								String shopid = jsonlist.getString("shopid");
								String status = jsonlist.getString("status");
								String pub_time = jsonlist.getString("pub_time");
								String start_time = jsonlist.getString("start_time");
								String end_time = jsonlist.getString("end_time");
								String quantity = jsonlist.getString("quantity");
								String init_sell = jsonlist.getString("init_sell");
								String auto_end = jsonlist.getString("auto_end");
								String preferential = jsonlist.getString("preferential");
								String mode = jsonlist.getString("mode");
								String limit = jsonlist.getString("limit");
								String sale_status = jsonlist.getString("sale_status");
								String title = jsonlist.getString("title");
								String oldprice = jsonlist.getString("oldprice");
								String price = jsonlist.getString("price");
								String pic = jsonlist.getString("pic");
								// perc is the only field read as an int; a value that cannot be
								// coerced to a number throws JSONException.
								int perc = jsonlist.getInt("perc");
								String description = jsonlist.getString("description");
								LimitBuyEntity limitBuyEntity = new LimitBuyEntity();
								limitBuyEntity.setGid(gid);
								limitBuyEntity.setGoodsid(goodsid);
								limitBuyEntity.setShopid(shopid);
								limitBuyEntity.setStatus(status);
								limitBuyEntity.setPub_time(pub_time);
								limitBuyEntity.setStart_time(start_time);
								limitBuyEntity.setEnd_time(end_time);
								limitBuyEntity.setQuantity(quantity);
								limitBuyEntity.setInit_sell(init_sell);
								limitBuyEntity.setAuto_end(auto_end);
								limitBuyEntity.setPreferential(preferential);
								limitBuyEntity.setMode(mode);
								limitBuyEntity.setLimit(limit);
								limitBuyEntity.setSale_status(sale_status);
								limitBuyEntity.setTitle(title);
								limitBuyEntity.setOldprice(oldprice);
								limitBuyEntity.setPrice(price);
								limitBuyEntity.setPic(pic);
								limitBuyEntity.setPerc(perc);
								limitBuyEntity.setDescription(description);

								limitBuyEntities.add(limitBuyEntity);
							}
							// Runs only after the whole array has parsed; an empty array still
							// installs an adapter with no rows.
							updateListView(limitBuyEntities);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	protected void updateListView(List<LimitBuyEntity> limitBuyEntities) {
		// Every load creates a fresh adapter that replaces any previous one rather than updating
		// its data; the adapter also receives listView itself.
		KuQiangAdapter adapter = new KuQiangAdapter(getActivity(), listView,limitBuyEntities);
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// mc is set only when day equals today; cancelling it stops onTick from writing into the
		// text view of a destroyed view hierarchy.
		if (mc != null) {
			mc.cancel();
		}
	}
}
