/*
 * Shows two image grids, one of categories and one of brands, each loaded by its own xUtils POST
 * started in onCreateView. Each success callback parses the data array into a new list and then
 * sets that grid's adapter, whose cells display the list's image URLs. Tapping a category opens
 * GoodsListActivity with its cateid as "id"; tapping a brand opens it with the brand name as
 * "content". Three header views open the full category, full brand and search screens.
 */
package com.example.jingying02.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.jingying02.R;
import com.example.jingying02.entity.BrandEntity;
import com.example.jingying02.view.AllBrandActivity;
import com.example.jingying02.view.AllCategoryActivity;
import com.example.jingying02.view.GoodsListActivity;
import com.example.jingying02.view.SearchResultActivity;
import com.lidroid.xutils.BitmapUtils;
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

public class ClassFragment extends Fragment implements View.OnClickListener {

    View view;
    private GridView gridView;
    private GridView gridView2;
    private ImageView imageView2;
    private ImageView imageView5;
    /**
     * Categories for gridView; null until the category response is parsed, then replaced by a new
     * list on each success.
     */
    List<BrandEntity> brandEntities;
    /**
     * Brands for gridView2, filled the same way by LoadBrand.
     */
    List<BrandEntity> brandEntities1;
    private EditText editText1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.class_fragment, null);
        // Listeners read the lists only when clicked, so wiring them before the data arrives
        // works; a grid without an adapter has no items to click.
        setView();
        // The two requests run independently, so either grid can fill first.
        LoadCategory();
        LoadBrand();
        return view;
    }

    private void LoadBrand() {
        // 3000 ms connection timeout.
        HttpUtils httpUtils = new HttpUtils(3000);
        String url = "https://api.shop.example/index.php?p=api";
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", "appCategory");
        params.addBodyParameter("token", "123");
        params.addBodyParameter("action", "brand");
        // Asks for 12 brands; the grid shows however many entries the data array holds.
        params.addBodyParameter("limit", "12");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray ary = jsonObject.getJSONArray("data");
                    // Brand JSON uses id and logo, stored in the same cateid and appico fields a
                    // category uses.
                    brandEntities1 = new ArrayList<BrandEntity>();
                    for (int i = 0; i < ary.length(); i++) {
                        JSONObject jsondata = ary.getJSONObject(i);
                        String cateid = jsondata.getString("id");
                        String appico = jsondata.getString("logo");
                        String name = jsondata.getString("name");
                        BrandEntity brandEntity = new BrandEntity();
                        brandEntity.setCateid(cateid);
                        brandEntity.setAppico(appico);
                        brandEntity.setName(name);
                        brandEntities1.add(brandEntity);
                    }
                    // The adapter is set only after the whole list is built; a JSONException from
                    // any entry skips this and leaves the grid empty.
                    gridView2.setAdapter(new MyGridViewAdapter1());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, so the brand grid stays without an adapter.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });

    }

    private void LoadCategory() {
        HttpUtils httpUtils = new HttpUtils(3000);
        String url = "https://api.shop.example/index.php?p=api";
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", "appCategory");
        params.addBodyParameter("token", "123");
        // This request differs from the brand one in its action, the cateid parameter and a limit
        // of 8.
        params.addBodyParameter("action", "index");
        params.addBodyParameter("cateid", "0");
        params.addBodyParameter("limit", "8");
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray ary = jsonObject.getJSONArray("data");
                    brandEntities = new ArrayList<BrandEntity>();
                    for (int i = 0; i < ary.length(); i++) {
                        JSONObject datajson = ary.getJSONObject(i);
                        String cateid = datajson.getString("cateid");
                        // Only cateid and the rootPic image are read; no name is stored for these
                        // categories.
                        String appico = datajson.getString("rootPic");
                        BrandEntity brandEntity = new BrandEntity();
                        brandEntity.setCateid(cateid);
                        brandEntity.setAppico(appico);
                        brandEntities.add(brandEntity);
                    }
                    gridView.setAdapter(new MyGridViewAdapter());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    private void setView() {
        gridView = (GridView) view.findViewById(R.id.gridView1);
        gridView2 = (GridView) view.findViewById(R.id.gridView2);
        imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        imageView5 = (ImageView) view.findViewById(R.id.imageView5);
        editText1 = (EditText) view.findViewById(R.id.editText1);
        // TYPE_NULL stops the keyboard from opening; a click on the field opens the search screen
        // through onClick.
        editText1.setInputType(InputType.TYPE_NULL);
        imageView2.setOnClickListener(this);
        imageView5.setOnClickListener(this);
        editText1.setOnClickListener(this);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                // brandEntities is read at click time, so the id comes from the latest parsed
                // list.
                intent.putExtra("id",brandEntities.get(position).getCateid());
                startActivity(intent);
            }
        });
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), GoodsListActivity.class);
                // Brands are passed by name under "content", not by id.
                String content = brandEntities1.get(position).getName();
                intent.putExtra("content",content);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Routes the three header views by id; any other id does nothing.
        switch (view.getId()) {
            case R.id.imageView2:
                Intent intent = new Intent(getActivity(), AllCategoryActivity.class);
                startActivity(intent);
                break;
            case R.id.imageView5:
                Intent intent2 = new Intent(getActivity(), AllBrandActivity.class);
                startActivity(intent2);
                break;
            case R.id.editText1:
                Intent intent3 = new Intent(getActivity(), SearchResultActivity.class);
                startActivity(intent3);
                break;
        }
    }

    /**
     * Serves brandEntities to the first grid; getView inflates a new cell on every call, ignoring
     * convertView, and loads the image by URL with BitmapUtils.
     */
    class MyGridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return brandEntities.size();
        }

        @Override
        public Object getItem(int position) {
            return brandEntities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; the click listeners index the lists by position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view1 = View.inflate(getActivity(), R.layout.category_brand_item, null);
            ImageView imageView = (ImageView) view1.findViewById(R.id.imageView1);
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            String pic = brandEntities.get(position).getAppico();
            bitmapUtils.display(imageView,pic);
            return view1;
        }
    }

    /**
     * Same cell layout and loading as MyGridViewAdapter, but backed by brandEntities1.
     */
    class MyGridViewAdapter1 extends BaseAdapter {

        @Override
        public int getCount() {
            return brandEntities1.size();
        }

        @Override
        public Object getItem(int position) {
            return brandEntities1.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View view1 = View.inflate(getActivity(), R.layout.category_brand_item, null);
            ImageView imageView = (ImageView) view1.findViewById(R.id.imageView1);
            BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
            String pic = brandEntities1.get(position).getAppico();
            bitmapUtils.display(imageView,pic);
            return view1;
        }
    }
}
