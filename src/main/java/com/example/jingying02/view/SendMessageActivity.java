/*
 * Shows a private-message conversation with one contact, passed in through the intent's
 * "messageListEntity" extra. onCreate sets up the window, the title bar and the input toolbox,
 * then LoadMessageList posts a MsgDetail request. On success it reads the current user's id and
 * avatar from data.myself and replaces the local database rows for this conversation with the
 * server's list; then initListView builds the screen from those rows. Failure or a JSON error
 * still calls initListView. Sending goes through the toolbox's send callback, which posts sendPmsg
 * and, on the success message, appends the message to the adapter and stores it locally; it relies
 * on myselfidstr, myselfavatar, adapter and listView, which exist only after the load path has
 * run.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.db.DatabaseUtil;
import com.example.jingying02.entity.MessageListEntity;
import com.jialin.chat.Message;
import com.jialin.chat.MessageAdapter;
import com.jialin.chat.MessageInputToolBox;
import com.jialin.chat.OnOperationListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageActivity extends FragmentActivity {
	/**
	 * The conversation handed in by the caller; its id, toid and names feed both requests, and the
	 * stored rows are matched on its toid.
	 */
	MessageListEntity messageListEntity;
	private ListView listView;
	private MessageAdapter adapter;
	private MessageInputToolBox box;
	private TextView titleTv;
	String title;
	private DatabaseUtil mDBUtil;
	/**
	 * Both stay null until the MsgDetail response has been parsed, so the send path and
	 * initListView see null before that.
	 */
	String myselfavatar;
	String myselfidstr;
	private RelativeLayout no_messageLayout;
	/**
	 * Starts as an empty list so initListView still has something to iterate when no user id was
	 * received and the database is not queried.
	 */
	private List<MessageListEntity> messageListEntities = new ArrayList<MessageListEntity>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which comes later in this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 透明状态栏
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21 and up, the content is laid out under the status bar, and the bar is drawn
			// transparent instead of being made translucent.
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_send_message);
		Intent myintent=getIntent();
		// The extra is required; without it the getId call below fails.
		messageListEntity=(MessageListEntity)myintent.getSerializableExtra("messageListEntity");
		String id=messageListEntity.getId();
		// The contact's name is the screen title and also decides, in LoadMessageList, which
		// stored rows count as the contact's messages.
		title=messageListEntity.getTo_uname();
		mDBUtil=new DatabaseUtil(SendMessageActivity.this);
		initView();
		initMessageInputToolBox();
		LoadMessageList(id);



	}
	private void initView(){
		no_messageLayout=(RelativeLayout)findViewById(R.id.no_messageLayout);
		titleTv=(TextView)findViewById(R.id.textView1);
		titleTv.setText(title);
		findViewById(R.id.imageView1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 初始化对话列表
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.messageListview);
		// With normal transcript mode the list follows new rows only when it is already scrolled
		// to the bottom.
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		List<Message> messageList = new ArrayList<Message>();
		String idstr=messageListEntity.getToid();
		// toid must be numeric, because the database lookup takes integer ids.
		int id=Integer.valueOf(idstr);
		// 对话没加载到（取不到自己的id）时，没有可查的本地记录，列表从空开始
		if(myselfidstr!=null){
			int myselfid=Integer.valueOf(myselfidstr);
			messageListEntities=mDBUtil.queryById(myselfid, id);
		}
		// The empty-conversation placeholder is hidden again only after a successful send.
		if(messageListEntities.size()==0){
			no_messageLayout.setVisibility(View.VISIBLE);
		}
		for(int i=0;i<messageListEntities.size();i++){
			String typestr=messageListEntities.get(i).getType();
			boolean type=false;
			// Rows stored with type "0" (own messages) become true here; type "1" rows, written
			// for messages authored by the contact, stay false.
			if(typestr.equals("0")){
				type=true;
			}
			long time;
			String timestr=messageListEntities.get(i).getLast_time();
			
			// A stored time of the literal text "null" falls back to the current time; any other
			// value is parsed as milliseconds, e.g. a create_time of 12 is stored as "12000".
			if(timestr.equals("null")){
				time=System.currentTimeMillis();
			}else{
				time=Long.valueOf(timestr);
			}

			Message dMessage = new Message(0, 1, title,
					messageListEntities.get(i).getAvatar(), messageListEntities.get(i).getFrom_uname(),
					myselfavatar, messageListEntities.get(i).getLast_words(), type, true, new Date(time));
			messageList.add(dMessage);

		}


		

		adapter = new MessageAdapter(SendMessageActivity.this, messageList);
		listView.setAdapter(adapter);
		// Jumps to the last row so the newest message is visible on open.
		listView.setSelection(listView.getCount() - 1);
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触碰ListView，隐藏表情和菜单
				box.hide();
				return false;
			}
		});
	}

	/**
	 * 初始化输入工具条
	 */
	private void initMessageInputToolBox() {

		box = (MessageInputToolBox) findViewById(R.id.messageInputToolBox);
		final EditText editText = (EditText) box
				.findViewById(R.id.messageEditText);

		box.setOnOperationListener(new OnOperationListener() {

			@Override
			public void send(final String content) {
				System.out.println("==============="+content);
				HttpUtils httpUtils=new HttpUtils();
				String pmurl="https://api.example/index.php?p=api";
				RequestParams params=new RequestParams();
				// Same fixed parameters as LoadMessageList except the action; sign carries the
				// appSecret from the "userInfo" preferences, which is null if none was saved.
				params.addBodyParameter("name", "private_msg");
				params.addBodyParameter("token", "123");
				params.addBodyParameter("action", "sendPmsg");
				params.addBodyParameter("content",content);
				params.addBodyParameter("is_ajax","1");
				params.addBodyParameter("toid", messageListEntity.getToid());
				SharedPreferences mySharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
				String appSecret= mySharedPreferences.getString("appSecret", null);
				params.addBodyParameter("sign", appSecret);
				httpUtils.send(HttpRequest.HttpMethod.POST,pmurl, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						 String json=responseInfo.result;
						try {
							JSONObject jsonObject=new JSONObject(json);
							String msg=jsonObject.getString("msg");
							// Only this exact reply text counts as sent; any other msg is ignored
							// without feedback, and a reply lacking "msg" ends in the catch below.
							if(msg.equals("发送成功啦")){
								Message sendMessage = new Message(0, 1, title, messageListEntity.getAvatar(), messageListEntity.getFrom_uname(),
										myselfavatar, content, true, true, new Date());
								// The message is added straight to the adapter's list, so it shows
								// up without reloading from the database.
								adapter.getData().add(sendMessage);
								adapter.notifyDataSetChanged();
								listView.setSelection(adapter.getCount() - 1);
								listView.setSelection(listView.getBottom());
								// Mirrors the sent message into the database as type "0" with the
								// current time in milliseconds, so the next initListView shows it
								// as the user's own message.
								MessageListEntity messageListEntity1=new MessageListEntity();
								messageListEntity1.setId(messageListEntity.getId());
								messageListEntity1.setFromid(myselfidstr);
								messageListEntity1.setToid(messageListEntity.getToid());
								messageListEntity1.setFrom_uname(messageListEntity.getFrom_uname());
								messageListEntity1.setTo_uname(messageListEntity.getTo_uname());
								messageListEntity1.setLast_words(content);
								messageListEntity1.setLast_time(String.valueOf(System.currentTimeMillis()));
								messageListEntity1.setAvatar(messageListEntity.getAvatar());
								messageListEntity1.setToavatar(myselfavatar);
								messageListEntity1.setUnread_num(messageListEntity.getUnread_num());
								messageListEntity1.setType("0");
								mDBUtil.Insert(messageListEntity1);
								no_messageLayout.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(SendMessageActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void selectedFuncation(int index) {
				System.out.println("==============="+index);
				// Only a default branch exists, so every function index just shows a toast.
				switch (index) {
				default:
					Toast.makeText(SendMessageActivity.this,
							"Do some thing here, index :" + index,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}

			@Override
			public void selectedFace(String content) {
				
			}

		});

		// Builds face name lists: big1 to big10 added twice (20 entries), cig1 to cig7 and dig1 to
		// dig24.
		List<String> faceNameList = new ArrayList<String>();
		for (int i = 1; i <= 10; i++) {
			faceNameList.add("big" + i);
		}
		for (int i = 1; i <= 10; i++) {
			faceNameList.add("big" + i);
		}
		List<String> faceNameList1 = new ArrayList<String>();
		for (int i = 1; i <= 7; i++) {
			faceNameList1.add("cig" + i);
		}
		List<String> faceNameList2 = new ArrayList<String>();
		for (int i = 1; i <= 24; i++) {
			faceNameList2.add("dig" + i);
		}
	}


	private void LoadMessageList(String id) {

		HttpUtils httpUtils=new HttpUtils();
		String url="https://api.example/index.php?p=api";
		RequestParams params=new RequestParams();
		params.addBodyParameter("name","private_msg");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("action", "MsgDetail");
		// from_actionid is the conversation id; page is fixed at 1, so only the first page of
		// history is requested.
		params.addBodyParameter("from_actionid",id);
		params.addBodyParameter("to_userid",messageListEntity.getToid());
		params.addBodyParameter("page","1");
		params.addBodyParameter("debug", "0");
		SharedPreferences mySharedPreferences = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		String appSecret= mySharedPreferences.getString("appSecret", null);
		params.addBodyParameter("sign", appSecret);
		httpUtils.send(HttpRequest.HttpMethod.POST,url,params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json=responseInfo.result;
				try {
					JSONObject jsonObject=new JSONObject(json);
					// A missing data, myself or list key throws JSONException, which the catch
					// below turns into a list built from whatever the database already holds.
					JSONObject jsondata=jsonObject.getJSONObject("data");
					JSONObject jsonmyself=jsondata.getJSONObject("myself");
					 myselfavatar=jsonmyself.getString("avatar");
					 myselfidstr=jsonmyself.getString("id");

					JSONArray arylist=jsondata.getJSONArray("list");
					// 本地记录以服务器返回的为准，先删除这个对话的旧记录，避免重复
					for(MessageListEntity old:mDBUtil.queryById(Integer.valueOf(myselfidstr),Integer.valueOf(messageListEntity.getToid()))){
						mDBUtil.Delete(old.get_id());
					}
					for(int i=0;i<arylist.length();i++){
						JSONObject jsonlist=arylist.getJSONObject(i);
						String id=jsonlist.getString("id");
						String from_uname=jsonlist.getString("from_author");
						String to_uname=jsonlist.getString("to_author");
						String content=jsonlist.getString("content");
						String last_timestr=jsonlist.getString("create_time");
						// Appending three zeros turns the server's seconds into milliseconds for
						// Date.
						String last_time=last_timestr+"000";
						String avatar=jsonlist.getString("form_avatar");
						MessageListEntity messageListEntity1=new MessageListEntity();
						messageListEntity1.setId(id);
						messageListEntity1.setFromid(myselfidstr);
						messageListEntity1.setToid(messageListEntity.getToid());
						messageListEntity1.setFrom_uname(to_uname);
						messageListEntity1.setLast_words(content);
						messageListEntity1.setAvatar(avatar);
						messageListEntity1.setToavatar(myselfavatar);
						messageListEntity1.setTo_uname(from_uname);
						messageListEntity1.setLast_time(last_time);
						// A message whose author matches the contact's name is stored as "1",
						// everything else as "0", which initListView later maps to the display
						// flag.
						messageListEntity1.setType(from_uname.equals(title)?"1":"0");
						mDBUtil.Insert(messageListEntity1);

					}
					// Runs only after all inserts, so the list reads the freshly stored rows.
					initListView();
				} catch (JSONException e) {
					e.printStackTrace();
					initListView();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Toast.makeText(SendMessageActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
				// The list is still built on network failure; with myselfidstr still null it
				// starts empty and shows the placeholder.
				initListView();
			}
		});
	}



}
