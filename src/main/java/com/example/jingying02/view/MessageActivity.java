/*
 * Shows the signed-in user's private-message conversations in a list and lets the user refresh,
 * open or delete them. onCreate styles the status bar, binds the views in setView, then calls
 * LoadMessageList, which posts a "Pmsglist" request and rebuilds messageListEntities from the JSON
 * reply. updateMessageList then attaches a fresh MessageListAdapter and switches between the list
 * and the empty-state views. Pull-to-refresh repeats the same request through LoadMoreMessageList.
 * Each row can be swiped open to reveal a delete button, and the shared set of open rows lets
 * opening or scrolling close the other open rows first.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.cusomview.CircleImageView;
import com.example.jingying02.cusomview.SwipeListLayout;
import com.example.jingying02.entity.MessageListEntity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity{

	private ListView listView;
	/**
	 * Shared by both loaders and the adapter: the loaders clear and refill it, and the adapter
	 * reads rows from it and removes a row after a delete succeeds.
	 */
	private List<MessageListEntity> messageListEntities = new ArrayList<MessageListEntity>();
	ImageView imageView;
	TextView textView;
	MessageListAdapter adapter;
	/**
	 * Swipe rows currently recorded as open; MyOnSlipStatusListener adds and removes entries, and
	 * scrolling or a delete closes and empties it.
	 */
	private Set<SwipeListLayout> sets = new HashSet();
	private SwipeRefreshLayout swipe;
	ImageView iv_loading;
	LinearLayout loading_layout;
	/**
	 * Started in setView and stopped by updateMessageList or by either error path of
	 * LoadMessageList, so the spinner only runs until the first load finishes.
	 */
	private AnimationDrawable loadingDrawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On Lollipop and later the layout draws behind a transparent status bar; older versions
		// only get a theme without an action bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			// Clear the translucent status flag
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Update the flag after the VSIBILITY_FLAG is active
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){

			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_message);
		// setView has to run before LoadMessageList, because the request callbacks use
		// loadingDrawable, loading_layout and the list views that setView looks up.
		setView();	
		LoadMessageList();
	}

	/**
	 * Fetches the full conversation list once at startup; the reply must hold data.list, an array
	 * of objects with every key read below.
	 */
	private void LoadMessageList(){
		//创建网络请求框架
		HttpUtils httpUtils = new HttpUtils();
		//请求地址
		String url = "https://api.shop.example/index.php?p=api";
		//请求参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "private_msg");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "Pmsglist");
		// The "sign" value is whatever string is stored under "appSecret" in the "userInfo"
		// preferences; if nothing is stored, getString returns null and that null is what gets
		// passed.
		SharedPreferences preferences = MessageActivity.this.getSharedPreferences("userInfo", MODE_PRIVATE);
		String appSecret = preferences.getString("appSecret", null);
		params.addBodyParameter("sign",appSecret);
		///发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				// The list is emptied before parsing, so a reply that fails to parse leaves no
				// stale rows behind.
				messageListEntities.clear();
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jsondata = jsonObject.getJSONObject("data");
					JSONArray arylist = jsondata.getJSONArray("list");
					for(int i = 0 ; i < arylist.length() ;i++){
						JSONObject jsonlist = arylist.getJSONObject(i);
						String id = jsonlist.getString("id");
						String fromid = jsonlist.getString("fromid");
						String toid = jsonlist.getString("send_toid");
						String from_uname = jsonlist.getString("from_uname");
						String to_uname = jsonlist.getString("show_name");
						String last_words = jsonlist.getString("last_words");
						String last_time = jsonlist.getString("last_time");
						String avatar = jsonlist.getString("avatar");
						String unread_num = jsonlist.getString("unread_num");
						// The value is thrown away, but getString still throws JSONException if
						// "type" is missing, which sends the whole load to the empty-state branch.
						jsonlist.getString("type");

						MessageListEntity messageListEntity = new MessageListEntity();
						messageListEntity.setId(id);
						messageListEntity.setFromid(fromid);
						messageListEntity.setToid(toid);
						messageListEntity.setFrom_uname(from_uname);
						messageListEntity.setTo_uname(to_uname);
						messageListEntity.setLast_words(last_words);
						messageListEntity.setLast_time(last_time);
						messageListEntity.setAvatar(avatar);
						messageListEntity.setUnread_num(unread_num);
						messageListEntities.add(messageListEntity);
					}

					// Only after every item has parsed is the adapter rebuilt; one bad item drops
					// the whole reply.
					updateMessageList();
				} catch (JSONException e) {
					// A parse error looks the same as an empty list to the user: the spinner is
					// hidden and the no-message image and text are shown instead of the list.
					e.printStackTrace();
					loadingDrawable.stop();
					loading_layout.setVisibility(View.GONE);
					MessageActivity.this.imageView.setVisibility(View.VISIBLE);
					MessageActivity.this.textView.setVisibility(View.VISIBLE);
					MessageActivity.this.listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure shows the same empty-state views as a parse error; there is no
				// retry.
				loadingDrawable.stop();
				loading_layout.setVisibility(View.GONE);
				MessageActivity.this.imageView.setVisibility(View.VISIBLE);
				MessageActivity.this.textView.setVisibility(View.VISIBLE);
				MessageActivity.this.listView.setVisibility(View.GONE);
			}
		});
	}

	//Dp转换为Px的函数
	public  int Dp2Px(Context context, float dp) {
		//0.5f为了四舍五入
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 17dp at density 1.5
		// gives 25.5 + 0.5 = 26, and at density 2.0 gives 34.5, which truncates to 34.
		return (int) (dp * scale + 0.5f);
	}

	//比较当前日期跟事件发生日期是否是同一天
	public static boolean inSameDay(Date date1, Date date2) {
		// The check uses the default time zone: two instants match only if both the year and the
		// day-of-year agree, so day 365 of one year and day 365 of the next are different days.
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(date1);
		int year1 = calendar.get(Calendar.YEAR);
		int day1 = calendar.get(Calendar.DAY_OF_YEAR);

		calendar.setTime(date2);
		int year2 = calendar.get(Calendar.YEAR);
		int day2 = calendar.get(Calendar.DAY_OF_YEAR);

		return year1 == year2 && day1 == day2;
	}

	protected void updateMessageList(){
		// A new adapter is attached on every load, not notified, so the list redraws from the
		// refilled messageListEntities.
		adapter = new MessageListAdapter();
		listView.setAdapter(adapter);
		loadingDrawable.stop();
		loading_layout.setVisibility(View.GONE);

		// An empty reply hides the list and shows the no-message image and text; otherwise the
		// reverse.
		if(messageListEntities.size()==0){
			imageView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			imageView.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}

	}

	private void setView(){
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		// The drawable of iv_loading must be an AnimationDrawable set in the layout, or this cast
		// throws.
		loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
		loadingDrawable.start();
		listView = (ListView) findViewById(R.id.listView1);
		imageView = (ImageView)findViewById(R.id.no_message);
		textView = (TextView)findViewById(R.id.textView2);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipe.setColorSchemeResources(android.R.color.holo_red_light);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				Intent intent = new Intent(MessageActivity.this,SendMessageActivity.class);
				// Passing the entity as an extra requires MessageListEntity to be Serializable or
				// Parcelable; SendMessageActivity reads it back under the key "messageListEntity".
				intent.putExtra("messageListEntity",messageListEntities.get(position));
				startActivity(intent);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Dragging the list closes every recorded open row and clears the set; opening a
				// row first closes and removes the recorded rows, so the set holds only the newest
				// open row.
				switch (scrollState) { // 开始拖动滚动时关闭已打开的条目
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						if (sets.size() > 0) {

							for (SwipeListLayout s : sets) {
								s.setStatus(SwipeListLayout.Status.Close, true);
								sets.remove(s);
							}
						}
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						break;
				}

			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

			}
		});

		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads the whole list rather than appending a page.
				LoadMoreMessageList();

			}
		});

	}

	/**
	 * Sends the same request as LoadMessageList and replaces the list with the reply; it differs
	 * only in stopping the refresh indicator instead of the startup spinner.
	 */
	private void LoadMoreMessageList(){
		//创建网络请求框架
		HttpUtils httpUtils = new HttpUtils();
		//请求地址
		String url = "https://api.shop.example/index.php?p=api";
		//请求参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "private_msg");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "Pmsglist");
		SharedPreferences preferences = MessageActivity.this.getSharedPreferences("userInfo", MODE_PRIVATE);
		String appSecret = preferences.getString("appSecret", null);
		params.addBodyParameter("sign",appSecret);
		///发送请求
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				messageListEntities.clear();
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject jsondata = jsonObject.getJSONObject("data");
					JSONArray arylist = jsondata.getJSONArray("list");
					for(int i = 0 ; i < arylist.length() ;i++){
						JSONObject jsonlist = arylist.getJSONObject(i);
						String id = jsonlist.getString("id");
						String fromid = jsonlist.getString("fromid");
						String toid = jsonlist.getString("send_toid");
						String from_uname = jsonlist.getString("from_uname");
						String to_uname = jsonlist.getString("show_name");
						String last_words = jsonlist.getString("last_words");
						String last_time = jsonlist.getString("last_time");
						String avatar = jsonlist.getString("avatar");
						String unread_num = jsonlist.getString("unread_num");
						jsonlist.getString("type");

						MessageListEntity messageListEntity = new MessageListEntity();
						messageListEntity.setId(id);
						messageListEntity.setFromid(fromid);
						messageListEntity.setToid(toid);
						messageListEntity.setFrom_uname(from_uname);
						messageListEntity.setTo_uname(to_uname);
						messageListEntity.setLast_words(last_words);
						messageListEntity.setLast_time(last_time);
						messageListEntity.setAvatar(avatar);
						messageListEntity.setUnread_num(unread_num);
						messageListEntities.add(messageListEntity);
					}
					// The refresh indicator is cleared before updateMessageList swaps in the new
					// adapter; every path here clears it, so the pull gesture never stays stuck.
					swipe.setRefreshing(false);
					updateMessageList();

				} catch (JSONException e) {
					e.printStackTrace();
					swipe.setRefreshing(false);
					imageView.setVisibility(View.VISIBLE);
					textView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				swipe.setRefreshing(false);
				imageView.setVisibility(View.VISIBLE);
				textView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		});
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
	 * Binds each conversation to a swipeable row with avatar, title, last message, time and unread
	 * badge, and carries the per-row delete request.
	 */
	class MessageListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return messageListEntities.size();
		}

		@Override
		public Object getItem(int position) {
			return messageListEntities.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position is used as the id, so ids shift after a row is deleted.
			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup arg2) {

			final ViewHolder finalHolder;
			ViewHolder holder;
			// Views are inflated only when no recycled row is offered; the holder kept in the
			// row's tag then spares repeated findViewById calls.
			if(contentView==null){
				holder = new ViewHolder();
				contentView = View.inflate(MessageActivity.this, R.layout.message_list_item,null);
				holder.imageView = (CircleImageView) contentView.findViewById(R.id.imageView1);
				holder.imageView.setBorderWidth(1);
				holder.titleTv = (TextView) contentView.findViewById(R.id.textView1);
				holder.timeTv = (TextView) contentView.findViewById(R.id.textView3);
				holder.contentTv = (TextView) contentView.findViewById(R.id.textView2);
				// The badge is attached to the avatar once per inflated row and then shown or
				// hidden on each bind.
				holder.badgeView = new BadgeView(MessageActivity.this,holder.imageView);
				holder.badgeView.setHeight(Dp2Px(MessageActivity.this,17));
				holder.sll_main=(SwipeListLayout) contentView.findViewById(R.id.sll_main);
				holder.tv_delete=(TextView) contentView.findViewById(R.id.tv_delete);
				contentView.setTag(holder);
			}
			holder = (ViewHolder) contentView.getTag();
			final MessageListEntity messageListEntity = messageListEntities.get(position);

			String avatar = messageListEntity.getAvatar();
			// An empty avatar URL uses the bundled head1 image; otherwise Glide loads the URL into
			// the round image view.
			if(avatar.equals("")){
				holder.imageView.setImageResource(R.drawable.head1);
			}else{
				Glide.with(MessageActivity.this).load(avatar).into(holder.imageView);
			}

			finalHolder=holder;
			// The swipe listener and delete handler are replaced on every bind, so a recycled row
			// always acts on the entity now at this position.
			holder.sll_main.setOnSwipeStatusListener(new MyOnSlipStatusListener(holder.sll_main));
			// Posts a "delPmsg" request with this conversation's id; on success the row closes and
			// the entity at the position captured when the row was bound is removed from the list.
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HttpUtils httpUtils = new HttpUtils();
					//请求地址
					String url = "https://api.shop.example/index.php?p=api";
					//请求参数
					RequestParams params = new RequestParams();
					params.addBodyParameter("name", "private_msg");
					params.addBodyParameter("token", "1");
					params.addBodyParameter("action", "delPmsg");
					params.addBodyParameter("id", messageListEntity.getId());
					SharedPreferences preferences = MessageActivity.this.getSharedPreferences("userInfo", MODE_PRIVATE);
					String appSecret = preferences.getString("appSecret", null);
					params.addBodyParameter("sign", appSecret);
					///发送请求
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String json = responseInfo.result;
							try {
								JSONObject jsonObject = new JSONObject(json);
								int error= jsonObject.getInt("error");
								String msg = jsonObject.getString("msg");
								// An error value of 0 counts as success; only then does the local
								// list change, so a refused delete keeps the row.
								if(error==0){
									finalHolder.sll_main.setStatus(SwipeListLayout.Status.Close, true);
									messageListEntities.remove(position);
									MessageListAdapter.this.notifyDataSetChanged();
									if (sets.size() > 0) {
										for (SwipeListLayout s : sets) {
											s.setStatus(SwipeListLayout.Status.Close, true);
											sets.remove(s);
										}
									}
								}
								// The server's message is shown whether or not the delete
								// succeeded.
								Toast.makeText(MessageActivity.this, msg, Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {

						}
					});
				}
			});

			holder.titleTv.setText(messageListEntity.getTo_uname());
			holder.contentTv.setText(messageListEntity.getLast_words());

			//时间戳处理
			String timestr = messageListEntity.getLast_time();
			// last_time is read as seconds since the epoch and multiplied by 1000 to get
			// milliseconds; a non-numeric value makes Long.valueOf throw NumberFormatException out
			// of getView.
			long time = Long.valueOf(timestr);
			// The single space in the pattern splits the text into the date part and a time part
			// such as "3:05PM", which are indexes 0 and 1.
			String[] dateAndTime= DateFormat.format("yyyy-MM-dd h:mmaa",1000*time).toString().split(" ");

			//比较当前日期跟事件发生日期是否是同一天
			boolean result = inSameDay(new Date(System.currentTimeMillis()),new Date(1000*time));

			//当天时间,当天只显示时间，否则只显示日期
			if (result == true){
				holder.timeTv.setText(dateAndTime[1]);
			}else{
				holder.timeTv.setText(dateAndTime[0]);
			}
			String unread_num = messageListEntity.getUnread_num();
			// The unread count is compared as text, so only the exact string "0" hides the badge.
			if(!unread_num.equals("0")){
				holder.badgeView.setVisibility(View.VISIBLE);
				holder.badgeView.setText(unread_num);
				holder.badgeView.setTextColor(Color.WHITE);
				holder.badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				holder.badgeView.setAlpha(1.0F);
				holder.badgeView.setBadgeMargin(0, 0);
				holder.badgeView.show();
			}else {
				holder.badgeView.setVisibility(View.GONE);
			}
			return contentView;
		}

		/**
		 * Row views cached in the row's tag between binds.
		 */
		class ViewHolder{
			CircleImageView imageView;
			TextView titleTv,timeTv,contentTv;
			BadgeView badgeView;
			SwipeListLayout sll_main;
			TextView tv_delete;
		}
	}

	//侧滑删除状态监听
	class MyOnSlipStatusListener implements SwipeListLayout.OnSwipeStatusListener {
		/**
		 * The row this listener reports on, so an open event can record it and a close event can
		 * drop it from the set.
		 */
		private SwipeListLayout slipListLayout;
		public MyOnSlipStatusListener(SwipeListLayout slipListLayout) {
			super();
			this.slipListLayout = slipListLayout;
		}
		@Override
		public void onStatusChanged(SwipeListLayout.Status status) {
			// Opening closes and removes the other recorded rows before recording this one; any
			// other status only drops this row if it was recorded.
			if (status == SwipeListLayout.Status.Open) {
				// 打开新条目前先关闭其他已打开的条目
				if (sets.size() > 0) {
					for (SwipeListLayout s : sets) {
						s.setStatus(SwipeListLayout.Status.Close, true);
						sets.remove(s);
					}
				}
				sets.add(slipListLayout);
			} else {
				if (sets.contains(slipListLayout))
					sets.remove(slipListLayout);
			}
		}
		@Override
		public void onStartOpenAnimation() {
		}

		@Override
		public void onStartCloseAnimation() {
		}

	}
}
