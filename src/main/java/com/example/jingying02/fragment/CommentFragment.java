/*
 * Loads the comments for one goods item and shows them in a list. The item id travels in the
 * fragment's argument Bundle, is read back in onCreateView and posted to the server by
 * LoadComments. A successful response is parsed into CommentEntity objects and passed to
 * updateListView, which installs a fresh adapter. There is no refresh path, so comments load once
 * per view creation.
 */
package com.example.jingying02.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.jingying02.R;
import com.example.jingying02.adapter.CommentAdapter;
import com.example.jingying02.entity.CommentEntity;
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

/**
 * Suppresses the lint check that objects to the extra goodsid constructor.
 */
@SuppressLint("ValidFragment")
public class CommentFragment extends Fragment {
    View view;
    private ListView listView;
    private String goodsid;

    /**
     * Used when the framework re-creates the fragment; goodsid then comes only from the saved
     * arguments.
     */
    public CommentFragment(){
    }

    public CommentFragment(String goodsid){
        Bundle args=new Bundle();
        // Kept in the arguments Bundle rather than the field, so the id survives re-creation
        // through the no-argument constructor.
        args.putString("goodsid",goodsid);
        setArguments(args);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set; when the no-argument constructor is used without setArguments,
        // getArguments returns null here.
        goodsid=getArguments().getString("goodsid");
        view = View.inflate(getActivity(), R.layout.comment_item_layout,null);
        listView = (ListView) view.findViewById(R.id.listView1);
        LoadComments();
        return view;
    }

    private void LoadComments() {
        // 3000 is passed as the connection timeout in milliseconds.
        HttpUtils httpUtils = new HttpUtils(3000);
        String url = "https://api.shop.example/index.php?p=api";
        RequestParams params = new RequestParams();
        params.addBodyParameter("name","goods_Evaluation");
        params.addBodyParameter("token","123");
        params.addBodyParameter("goodsid",goodsid);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject datajson = jsonObject.getJSONObject("data");
                    // Response shape: data.list is an array of comments, each with cid, timeStr,
                    // content, a pic string array and a postUser object holding nickname and
                    // avatar; any missing key raises JSONException.
                    JSONArray arylist = datajson.getJSONArray("list");
                    // Built locally, so a parse error discards the partial results and the list
                    // keeps whatever it showed before.
                    List<CommentEntity> commentEntities=new ArrayList<CommentEntity>();
                    for (int i=0;i<arylist.length();i++){
                        JSONObject jsonlist = arylist.getJSONObject(i);
                        String cid = jsonlist.getString("cid");
                        String timeStr = jsonlist.getString("timeStr");
                        String content = jsonlist.getString("content");
                        JSONArray arypic = jsonlist.getJSONArray("pic");
                        List<String> pics=new ArrayList<String>();
                        // An empty pic array gives an empty pics list, never null.
                        for (int j=0;j<arypic.length();j++){
                            String pic = arypic.getString(j);
                            pics.add(pic);
                        }
                        JSONObject postjson = jsonlist.getJSONObject("postUser");
                        String nickname = postjson.getString("nickname");
                        String avatar = postjson.getString("avatar");
                        CommentEntity commentEntity=new CommentEntity();
                        commentEntity.setCid(cid);
                        commentEntity.setTimeStr(timeStr);
                        commentEntity.setContent(content);
                        commentEntity.setPics(pics);
                        commentEntity.setNickname(nickname);
                        commentEntity.setAvatar(avatar);
                        commentEntities.add(commentEntity);
                    }
                    updateListView(commentEntities);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Builds a new adapter on every call and replaces the current one, rather than updating an
     * existing list.
     */
    protected void updateListView(List<CommentEntity> commentEntities) {
        CommentAdapter adapter = new CommentAdapter(commentEntities,getActivity());
        listView.setAdapter(adapter);
    }
}
