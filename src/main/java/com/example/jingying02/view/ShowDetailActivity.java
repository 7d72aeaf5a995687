/*
 * Shows one activity's details and the first few of its comments, for the id passed in the
 * launching Intent's "aid" extra. onCreate reads that id, builds the list view with its header and
 * footer, then sends two POST requests. One fills the header fields through updateShow, and the
 * other fills the comment list through upDateComment. Both requests carry this activity as their
 * tag so onDestroy can cancel them, and doClick handles going back, opening the map for the shown
 * address, and opening the add-comment screen.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.jingying02.R;
import com.example.jingying02.adapter.ShowCommentAdapter;
import com.example.jingying02.entity.CommentItemEntity;
import com.example.jingying02.entity.ShowDetalEntity;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.zzhoujay.richtext.RichText;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowDetailActivity extends Activity {
    private ImageView picIv;
    private TextView titleTv;
    private TextView creat_timeTv;
    private TextView show_timeTv;
    private TextView deadlineTv;
    private TextView addressTv;
    private TextView feeTv;
    private RelativeLayout nocommentLayout;
    private TextView showdetailTv;
    private RelativeLayout checkmoreLayout;
    private ListView listView;
    String aid;
    /**
     * Backing list for the comment ListView; it is handed to the adapter in initView and is only
     * ever added to, never cleared.
     */
    List<CommentItemEntity> commentItemEntities = new ArrayList<CommentItemEntity>();
    ShowCommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From Lollipop on, the layout extends under a transparent status bar; on older versions a
        // no-action-bar theme is set instead, which must happen before setContentView to take
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw behind the status bar, and
            // DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to apply.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色为透明
            window.setStatusBarColor(Color.TRANSPARENT);
        }else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            setTheme(R.style.AppTheme_NoActionBar);
        }

        setContentView(R.layout.activity_show_detail);

        // aid must be read before initData and initComment, which both send it; initView must run
        // before them because their callbacks write into its views and adapter.
        aid=getIntent().getStringExtra("aid");
        initView();
        initData();
        initComment();
    }

    /**
     * Requests the first page of comments and keeps at most three: with 0 to 3 results all are
     * added, and with more, only the first three are added and the footer's check-more layout is
     * shown. For example, with 5 results, items 0, 1 and 2 are added.
     */
    private void initComment() {
        OkHttpUtils.post("https://api.example/index.php?p=api")//
                .tag(this)//
                .params("name","activityComment")
                .params("token","1")
                .params("action","list")
                .params("aid",aid)
                .params("page","1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            // A missing "data" array, or any missing field in an item, throws
                            // JSONException, which is only printed, so nothing is shown and the
                            // no-comment layout stays hidden.
                            JSONArray arydata=jsonObject.getJSONArray("data");
                            if (arydata.length()<=3){
                                for (int i=0;i<arydata.length();i++){
                                    //评论实体对象
                                    JSONObject datajson=arydata.getJSONObject(i);
                                    String id=datajson.getString("id");
                                    String pid=datajson.getString("pid");
                                    String content=datajson.getString("content");
                                    String uid=datajson.getString("uid");
                                    String uname=datajson.getString("uname");
                                    String creat_time=datajson.getString("create_time");
                                    String avatar=datajson.getString("avatar");
                                    String datediff=datajson.getString("datediff");
                                    CommentItemEntity commentItemEntity=new CommentItemEntity();
                                    commentItemEntity.setId(id);
                                    commentItemEntity.setPid(pid);
                                    commentItemEntity.setContent(content);
                                    commentItemEntity.setUid(uid);
                                    commentItemEntity.setUname(uname);
                                    commentItemEntity.setCreat_time(creat_time);
                                    commentItemEntity.setAvatar(avatar);
                                    commentItemEntity.setDatediff(datediff);
                                    commentItemEntities.add(commentItemEntity);
                                }
                                // An empty array skips the loop, so the list stays empty and
                                // upDateComment shows the no-comment layout.
                                upDateComment(commentItemEntities);
                            }else {
                                checkmoreLayout.setVisibility(View.VISIBLE);
                                for (int i=0;i<3;i++){
                                    //评论实体对象
                                    JSONObject datajson=arydata.getJSONObject(i);
                                    String id=datajson.getString("id");
                                    String pid=datajson.getString("pid");
                                    String content=datajson.getString("content");
                                    String uid=datajson.getString("uid");
                                    String uname=datajson.getString("uname");
                                    String creat_time=datajson.getString("create_time");
                                    String avatar=datajson.getString("avatar");
                                    String datediff=datajson.getString("datediff");
                                    CommentItemEntity commentItemEntity=new CommentItemEntity();
                                    commentItemEntity.setId(id);
                                    commentItemEntity.setPid(pid);
                                    commentItemEntity.setContent(content);
                                    commentItemEntity.setUid(uid);
                                    commentItemEntity.setUname(uname);
                                    commentItemEntity.setCreat_time(creat_time);
                                    commentItemEntity.setAvatar(avatar);
                                    commentItemEntity.setDatediff(datediff);
                                    commentItemEntities.add(commentItemEntity);
                                }
                                upDateComment(commentItemEntities);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * With entries, the adapter is told to redraw from the list it was given; with none, the
     * header's no-comment layout is made visible instead.
     */
    private void upDateComment(List<CommentItemEntity> commentItemEntities) {
        if (commentItemEntities.size()!=0){
            adapter.notifyDataSetChanged();
        }else {
            nocommentLayout.setVisibility(View.VISIBLE);
        }

    }

    private void initView() {
        listView= (ListView) findViewById(R.id.listView);

        // Both extra views are attached to the ListView before setAdapter, so the activity details
        // scroll above the comments and the check-more footer below them.
        View headerView=View.inflate(this,R.layout.showdetail_headerview,null);
        View bottomView=View.inflate(this,R.layout.showdetail_bottomview,null);
        listView.addHeaderView(headerView);
        listView.addFooterView(bottomView);
        checkmoreLayout= (RelativeLayout) bottomView.findViewById(R.id.checkmoreLayout);

        picIv= (ImageView) headerView.findViewById(R.id.picIv);
        titleTv= (TextView) headerView.findViewById(R.id.textView27);
        creat_timeTv= (TextView) headerView.findViewById(R.id.textView34);
        show_timeTv= (TextView) headerView.findViewById(R.id.textView28);
        deadlineTv= (TextView) headerView.findViewById(R.id.textView29);
        addressTv= (TextView) headerView.findViewById(R.id.textView30);
        feeTv= (TextView) headerView.findViewById(R.id.textView32);
        showdetailTv= (TextView) headerView.findViewById(R.id.showdetailTv);
        nocommentLayout= (RelativeLayout) headerView.findViewById(R.id.nocommentLayout);

        adapter=new ShowCommentAdapter(this,commentItemEntities);
        listView.setAdapter(adapter);
    }

    /**
     * Fetches the activity's detail record, copies each string field of "data" into a
     * ShowDetalEntity, and hands it to updateShow; any missing field throws and leaves the header
     * unfilled.
     */
    private void initData() {
        OkHttpUtils.post("https://api.example/index.php?p=api")//
                .tag(this)//
                .params("name","activityDetail")
                .params("token","1")
                .params("action","index")
                .params("aid",aid)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            JSONObject jsonObject=new JSONObject(json);
                            JSONObject datajson=jsonObject.getJSONObject("data");
                            // Local variable that shadows the aid field; the field keeps the value
                            // from the Intent.
                            String aid=datajson.getString("aid");
                            String title=datajson.getString("title");
                            String pic=datajson.getString("pic");
                            String address=datajson.getString("address");
                            String fee=datajson.getString("fee");
                            String content=datajson.getString("content");
                            String create_time_str=datajson.getString("create_time_str");
                            String startline_str=datajson.getString("startline_str");
                            String deadline_str=datajson.getString("deadline_str");
                            String start_str=datajson.getString("start_str");
                            String end_str=datajson.getString("end_str");
                            String status_str=datajson.getString("status_str");
                            ShowDetalEntity showDetailEntity=new ShowDetalEntity();
                            showDetailEntity.setAid(aid);
                            showDetailEntity.setTitle(title);
                            showDetailEntity.setPic(pic);
                            showDetailEntity.setAddress(address);
                            showDetailEntity.setFee(fee);
                            showDetailEntity.setContent(content);
                            showDetailEntity.setCreate_time_str(create_time_str);
                            showDetailEntity.setStartline_strl(startline_str);
                            showDetailEntity.setDeadline_str(deadline_str);
                            showDetailEntity.setStart_str(start_str);
                            showDetailEntity.setEnd_str(end_str);
                            showDetailEntity.setStatus_str(status_str);
                            updateShow(showDetailEntity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Fills the header views: image via Glide, times cut to minutes by minute, fee and HTML body.
     */
    private void updateShow(ShowDetalEntity showDetailEntity) {
        Glide.with(this).load(showDetailEntity.getPic()).into(picIv);
        titleTv.setText(showDetailEntity.getTitle());
        creat_timeTv.setText(showDetailEntity.getCreate_time_str()+"发布");
        show_timeTv.setText(minute(showDetailEntity.getStart_str())+"至"+minute(showDetailEntity.getEnd_str()));
        String deadline=minute(showDetailEntity.getDeadline_str());
        // When minute returns an empty string, the deadline line is blank instead of showing the
        // deadline suffix alone.
        deadlineTv.setText(deadline.isEmpty() ? "" : deadline+"报名截止");
        addressTv.setText(showDetailEntity.getAddress());
        // JSONObject.getString returns the text "null" for a JSON null, so that value is treated
        // as free; any other fee is shown with a yuan suffix, for example 30 becomes "30元".
        if (showDetailEntity.getFee().equals("null")){
            feeTv.setText("免费");
        }else {
            feeTv.setText(showDetailEntity.getFee()+"元");
        }

        // Renders the content field as HTML, so markup in it is formatted rather than shown as raw
        // tags.
        RichText.fromHtml(showDetailEntity.getContent()).into(showdetailTv);
    }

    //时间取到分钟(前16位)，较短的原样显示；没有时间(null)时为空
    static String minute(String time) {
        // Example: a 19-character value is cut to its first 16 characters, a 10-character value is
        // shown whole, and null or "null" gives "".
        return time == null || time.equals("null") ? "" : time.substring(0, Math.min(16, time.length()));
    }

    /**
     * Click handler chosen by view id; other ids do nothing.
     */
    public void doClick(View view){
        switch (view.getId()) {
            case R.id.imageView1:
                onBackPressed();
                break;
            case R.id.mapLayout:       //地图
                Intent  intent=new Intent(this,MyMapActivity.class);
                // Passes whatever address text is on screen, so before the detail request finishes
                // it is the layout's initial text.
                intent.putExtra("address",addressTv.getText().toString());
                startActivity(intent);
                break;
            case R.id.commentBtn:    //添加评论
                // Sends the same aid this screen was opened with, so the comment is attached to
                // this activity.
                Intent intent1=new Intent(this,AddCommentActivity.class);
                intent1.putExtra("aid",aid);
                startActivity(intent1);

        }

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both tagged requests so their callbacks do not write into the views of a
        // destroyed activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
