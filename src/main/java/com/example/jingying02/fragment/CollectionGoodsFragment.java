/*
 * Shows the user's collected goods in a pull-to-refresh list filled from a server query.
 * onCreateView inflates the layout, registers a broadcast receiver, wires the views and adapter in
 * initView, then starts the first fetch in initData; a swipe gesture repeats that fetch. Each
 * successful response refills collectionEntities, the one list the adapter was built around, and
 * loadData then toggles the placeholder layout and refreshes the adapter. The receiver registered
 * in onCreateView is removed in onDestroyView, so those two calls must stay paired.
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
import com.example.jingying02.adapter.CollectionGoodsAdapter;
import com.example.jingying02.entity.CollectionEntity;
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

public class CollectionGoodsFragment extends Fragment{
    private View view;
    private ListView listView;
    /**
     * Shared with the adapter: the list object is handed over once in initView and later refilled
     * in place, so it must be cleared and added to, never reassigned, or the adapter would keep
     * showing the old list.
     */
    private List<CollectionEntity> collectionEntities =new ArrayList<>();
    /**
     * Value stored under appSecret in the userInfo preferences and sent as the sign parameter;
     * null when that preference is absent.
     */
    private String sign;
    /**
     * Placeholder layout, made visible when there are no goods to show and hidden otherwise.
     */
    private RelativeLayout relativeLayout;
    CollectionGoodsAdapter adapter ;
    private SwipeRefreshLayout swipe;
    MyClearGoodsReceiver receiver;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.collection_goods_fragment,null);
        receiver=new MyClearGoodsReceiver();
        // Listens for the collectiongoods action for as long as this view exists; it is
        // unregistered in onDestroyView.
        getActivity().registerReceiver(receiver,new IntentFilter("collectiongoods"));
        // initView must run before initData, because the request reads sign and its callback uses
        // adapter, swipe and relativeLayout.
        initView();
        initData();
        return view;
    }

    private void initView() {
        relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout2);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        listView = (ListView) view.findViewById(R.id.listView);
        swipe.setColorSchemeResources(android.R.color.holo_red_light);
        sign = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).
                getString("appSecret", null);
        adapter = new CollectionGoodsAdapter(collectionEntities,getActivity(),listView);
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
        //获取服务器收藏商品数据
        HttpUtils httpUtils = new HttpUtils();
        String url = "https://api.shop.example/index.php?p=api";
        RequestParams params = new RequestParams();
        params.addBodyParameter("name","good_collect");
        // token and type are fixed literals; only sign differs between users.
        params.addBodyParameter("token","1");
        params.addBodyParameter("action","list");
        params.addBodyParameter("sign",sign);
        params.addBodyParameter("type","3");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                // Cleared before parsing so a refresh replaces rather than appends; if parsing
                // fails partway, only the entries read before the failure remain.
                collectionEntities.clear();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Expects a top-level data array whose elements each carry all nine keys read
                    // below; getString throws JSONException on a missing key, which sends control
                    // to the catch block.
                    JSONArray arydata = jsonObject.getJSONArray("data");
                    for (int i=0;i<arydata.length();i++){
                        JSONObject datajson = arydata.getJSONObject(i);
                        String collectionId = datajson.getString("collectionId");
                        String title = datajson.getString("title");
                        String goodsid = datajson.getString("goodsid");
                        String pic = datajson.getString("pic");
                        String quantity = datajson.getString("quantity");
                        String oldprice = datajson.getString("oldprice");
                        String cateid = datajson.getString("cateid");
                        String shopid = datajson.getString("shopid");
                        String minprice = datajson.getString("minprice");
                        CollectionEntity collectionEntity = new CollectionEntity();
                        collectionEntity.setCollectionId(collectionId);
                        collectionEntity.setTitle(title);
                        collectionEntity.setGoodsid(goodsid);
                        collectionEntity.setPic(pic);
                        collectionEntity.setQuantity(quantity);
                        collectionEntity.setOldprice(oldprice);
                        collectionEntity.setCateid(cateid);
                        collectionEntity.setShopid(shopid);
                        collectionEntity.setMinprice(minprice);
                        collectionEntities.add(collectionEntity);
                    }
                    // Reached only when every element parsed.
                    loadData();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON is handled like an empty result: placeholder shown, adapter
                    // notified, spinner stopped.
                    setGoodsGone();
                    adapter.notifyDataSetChanged();
                    swipe.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure leaves collectionEntities untouched, so the last loaded goods
                // stay on screen; only the spinner stops and a short network-disconnected toast
                // appears.
                swipe.setRefreshing(false);
                Toast.makeText(view.getContext(), "网络好像断开了哟", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses the visible state from the list size: with 0 entries the placeholder is shown, with,
     * say, 3 entries it is hidden; both branches then notify the adapter and stop the spinner.
     */
    private void loadData() {
        if(collectionEntities.size() == 0){
            setGoodsGone();
            adapter.notifyDataSetChanged();
            swipe.setRefreshing(false);
        }else {
            relativeLayout.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            swipe.setRefreshing(false);
        }
    }

    private void setGoodsGone() {

        relativeLayout.setVisibility(View.VISIBLE);
    }
    private class MyClearGoodsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing error extra reads as -1, so only an explicit 0 shows the placeholder; the
            // list itself is not cleared here.
            int error = intent.getIntExtra("error",-1);
            if(error==0){
                setGoodsGone();
            }
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the same activity that registered the receiver in onCreateView,
        // balancing each view creation.
        getActivity().unregisterReceiver(receiver);
    }
}
