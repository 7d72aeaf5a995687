/*
 * Shows the user's collected shops in a pull-to-refresh list, following the same flow as the goods
 * screen. onCreateView registers a receiver, sets up views and the adapter in initView, and
 * fetches data in initData; a swipe repeats the fetch. A successful response refills shopEntities
 * in place, and loadData chooses between the list and the placeholder layout. Registration in
 * onCreateView is undone in onDestroyView.
 */
package com.example.jingying02.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.adapter.CollectionShopAdapter;
import com.example.jingying02.entity.ShopEntity;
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

public class CollectionShopFragment extends Fragment {
    private View view;
    private ListView listView;
    private RelativeLayout relativeLayout;
    private String sign;
    /**
     * Handed to the adapter once in initView and only ever cleared and refilled afterwards;
     * reassigning it would detach it from the adapter.
     */
    private List<ShopEntity> shopEntities=new ArrayList<>();
    CollectionShopAdapter adapter;
    private SwipeRefreshLayout swipe;
    /**
     * Kept in a field so onDestroyView can unregister the exact instance registered in
     * onCreateView.
     */
    private MyClearShopsReceiver receiver;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.collection_shop_fragment,null);
        receiver=new MyClearShopsReceiver();
        // The filter only matches the collectionshops action, so goods broadcasts do not reach
        // this screen.
        getActivity().registerReceiver(receiver,new IntentFilter("collectionshops"));
        // initView has to come first: it reads sign and creates the adapter, swipe and placeholder
        // references that the request callback uses.
        initView();
        initData();

        return view;
    }

    private void initView() {
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        //设置进度条颜色
        swipe.setColorSchemeResources(android.R.color.holo_red_light);
        listView = (ListView) view.findViewById(R.id.listView);
        // Null when no appSecret is saved; the value is still sent as the sign parameter.
        sign = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).
                getString("appSecret", null);
        adapter = new CollectionShopAdapter(shopEntities,getActivity(),listView);
        listView.setAdapter(adapter);
        //设置swipe刷新
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
    }

    private void initData() {
        //获取服务器收藏店铺数据
        HttpUtils httpUtils = new HttpUtils();
        String url = "https://api.shop.example/index.php?p=api";
        RequestParams params = new RequestParams();
        params.addBodyParameter("name","good_collect");
        params.addBodyParameter("token","1");
        params.addBodyParameter("action","list");
        params.addBodyParameter("sign",sign);
        // Same endpoint and parameters as the goods list apart from this type value, which selects
        // what the server returns.
        params.addBodyParameter("type","2");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                // Emptied before parsing so each refresh replaces the old shops; a parse error
                // partway leaves only the shops read before it.
                shopEntities.clear();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Each data element must hold id, shopid, name, thumb, recommend and address;
                    // any missing key throws JSONException and jumps to the catch block.
                    JSONArray arraydata = jsonObject.getJSONArray("data");
                    for (int i=0;i<arraydata.length();i++){
                        JSONObject jsondata = arraydata.getJSONObject(i);
                        String id = jsondata.getString("id");
                        String shopid = jsondata.getString("shopid");
                        String name = jsondata.getString("name");
                        String thumb = jsondata.getString("thumb");
                        String recommend = jsondata.getString("recommend");
                        String address = jsondata.getString("address");
                        ShopEntity shopEntity = new ShopEntity();
                        shopEntity.setId(id);
                        shopEntity.setName(name);
                        shopEntity.setShopid(shopid);
                        shopEntity.setRecommend(recommend);
                        shopEntity.setThumb(thumb);
                        shopEntity.setAddress(address);
                        shopEntities.add(shopEntity);
                    }
                    loadData();
                } catch (JSONException e) {
                    // Parsing failure shows the placeholder and stops the spinner, matching the
                    // empty-list outcome of loadData.
                    relativeLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    swipe.setRefreshing(false);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On network failure the shown shops are kept; the spinner stops and a
                // network-disconnected toast appears.
                swipe.setRefreshing(false);
                Toast.makeText(view.getContext(), "网络好像断开了哟", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * With 0 shops the placeholder is shown, with 2 it is hidden; the adapter refresh and spinner
     * stop run in both cases.
     */
    private void loadData() {
        if(shopEntities.size() == 0){
            relativeLayout.setVisibility(View.VISIBLE);
        }else {
            relativeLayout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        swipe.setRefreshing(false);
    }
    private class MyClearShopsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is absent, so only error equal to 0 reveals the
            // placeholder, without touching shopEntities.
            int error = intent.getIntExtra("error",-1);
            if(error==0){
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(receiver);
    }
}
