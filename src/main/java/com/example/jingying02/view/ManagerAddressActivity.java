/*
 * Shows the user's saved addresses: it posts to the server with the "appSecret" kept in the
 * "userInfo" preferences as sign, turns each element of the reply's "data" array into an
 * AddressEntity, and binds the list to an AddressAdapter. A broadcast "update_address" carrying
 * error 0 makes it fetch again, refilling the same list in place and notifying the adapter.
 * addressEntities is the single list shared by both loaders and the adapter.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.example.jingying02.R;
import com.example.jingying02.adapter.AddressAdapter;
import com.example.jingying02.entity.AddressEntity;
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

public class ManagerAddressActivity extends Activity {

    ListView listView;
    AddressAdapter adapter;
    String sign;
    /**
     * This one list instance is handed to the adapter, so updateAddressList clears and refills it
     * rather than replacing it.
     */
    List<AddressEntity> addressEntities=new ArrayList<>();
    MyUpdateAddressReceiver receiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same status bar handling as the other screens: transparent bar on Lollipop and later, a
        // theme without an action bar before.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setTheme(R.style.AppTheme_NoActionBar);
        }

        setContentView(R.layout.activity_manager_address);

        receiver = new MyUpdateAddressReceiver();
        // Registered before the first load so later update broadcasts are caught; unregistered in
        // onDestroy.
        registerReceiver(receiver,new IntentFilter("update_address"));

        setView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }


    /**
     * The request starts before listView is assigned; the field is read only in the response
     * callback, not while starting the request.
     */
    private void setView() {
        //加载地址列表
        loadAddressList();
        listView=(ListView)findViewById(R.id.listView1);
    }

    public void loadAddressList(){
        //获取sign
        SharedPreferences pref=getSharedPreferences("userInfo",MODE_PRIVATE);
        // sign is null when no appSecret has been stored.
        sign=pref.getString("appSecret",null);

        HttpUtils httpUtils=new HttpUtils(3000);
        String url="https://api.shop.example/index.php?p=api";

        RequestParams params=new RequestParams();
        params.addBodyParameter("name","address");
        params.addBodyParameter("sign",sign);
        params.addBodyParameter("token","123");
        params.addBodyParameter("action","list");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json=responseInfo.result;
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    // A reply without a "data" array throws here; the catch below still builds the
                    // adapter, then over an empty list.
                    JSONArray aryaddress=jsonObject.getJSONArray("data");
                    // Every element needs all ten string fields; a missing one throws, ends the
                    // loop, and keeps only the entries parsed before it.
                    for(int i=0;i<aryaddress.length();i++){

                        //提取地址信息
                        JSONObject jsonaddress=aryaddress.getJSONObject(i);
                        String id=jsonaddress.getString("id");
                        String province=jsonaddress.getString("province");
                        String city=jsonaddress.getString("city");
                        String district=jsonaddress.getString("district");
                        String detail_address=jsonaddress.getString("detail_address");
                        String uid=jsonaddress.getString("uid");
                        String is_default=jsonaddress.getString("is_default");
                        String receiver=jsonaddress.getString("receiver");
                        String receiver_phone=jsonaddress.getString("receiver_phone");
                        String full_address=jsonaddress.getString("full_address");

                        AddressEntity addressEntity=new AddressEntity();
                        addressEntity.setId(id);
                        addressEntity.setProvince(province);
                        addressEntity.setCity(city);
                        addressEntity.setDistrict(district);
                        addressEntity.setDetail_address(detail_address);
                        addressEntity.setUid(uid);
                        addressEntity.setIs_default(is_default);
                        addressEntity.setReceiver(receiver);
                        addressEntity.setReceiver_phone(receiver_phone);
                        addressEntity.setFull_address(full_address);

                        addressEntities.add(addressEntity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Built after the try, so the list is bound even when parsing failed part way.
                adapter=new AddressAdapter(listView,addressEntities,ManagerAddressActivity.this);
                listView.setAdapter(adapter);

            }

            // On failure no adapter is set and the list stays empty; updateAddressList creates the
            // adapter later if it is still null.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });

    }

    /**
     * imageView1 goes back and button3 opens the address editor; any other id does nothing.
     */
    public void doClick(View v){
        Intent intent;
        switch (v.getId()){
            case R.id.imageView1:
                onBackPressed();
                break;
            case R.id.button3:
                intent=new Intent(this,EditPersonAddressActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Sends the same request as loadAddressList, but empties the shared list first and reuses the
     * adapter when one exists.
     */
    private void updateAddressList(){
        //获取sign
        SharedPreferences pref=getSharedPreferences("userInfo",MODE_PRIVATE);
        sign=pref.getString("appSecret",null);

        HttpUtils httpUtils=new HttpUtils(3000);
        String url="https://api.shop.example/index.php?p=api";

        RequestParams params=new RequestParams();
        params.addBodyParameter("name","address");
        params.addBodyParameter("sign",sign);
        params.addBodyParameter("token","123");
        params.addBodyParameter("action","list");

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Clearing here keeps entries from being listed twice; since it happens only on
                // success, a failed request leaves the old list on screen.
                addressEntities.clear();//必须清除
                String json=responseInfo.result;
                try {
                    JSONObject jsonObject=new JSONObject(json);
                    JSONArray aryaddress=jsonObject.getJSONArray("data");
                    for(int i=0;i<aryaddress.length();i++){

                        //提取地址信息
                        JSONObject jsonaddress=aryaddress.getJSONObject(i);
                        String id=jsonaddress.getString("id");
                        String province=jsonaddress.getString("province");
                        String city=jsonaddress.getString("city");
                        String district=jsonaddress.getString("district");
                        String detail_address=jsonaddress.getString("detail_address");
                        String uid=jsonaddress.getString("uid");
                        String is_default=jsonaddress.getString("is_default");
                        String receiver=jsonaddress.getString("receiver");
                        String receiver_phone=jsonaddress.getString("receiver_phone");
                        String full_address=jsonaddress.getString("full_address");

                        AddressEntity addressEntity=new AddressEntity();
                        addressEntity.setId(id);
                        addressEntity.setProvince(province);
                        addressEntity.setCity(city);
                        addressEntity.setDistrict(district);
                        addressEntity.setDetail_address(detail_address);
                        addressEntity.setUid(uid);
                        addressEntity.setIs_default(is_default);
                        addressEntity.setReceiver(receiver);
                        addressEntity.setReceiver_phone(receiver_phone);
                        addressEntity.setFull_address(full_address);

                        addressEntities.add(addressEntity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // adapter is still null if the first load failed or has not returned yet.
                if(adapter==null){
                    adapter=new AddressAdapter(listView,addressEntities,ManagerAddressActivity.this);
                    listView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });

    }

    /**
     * Reloads the list when the "error" extra is 0; a missing extra reads as -1 and is ignored.
     */
    class MyUpdateAddressReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            int error=intent.getIntExtra("error",-1);
            if(error==0){
                updateAddressList();
            }
        }
    }



}
