package com.example.jingying02.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.HeaderSpanSizeLookup;
import com.cundong.recyclerview.RecyclerViewUtils;
import com.example.jingying02.R;
import com.example.jingying02.cusomview.LoadingFooter;
import com.example.jingying02.cusomview.SampleHeader;
import com.example.jingying02.entity.ArticalEntity;
import com.example.jingying02.entity.GoodsEntity;
import com.example.jingying02.entity.PageModule;
import com.example.jingying02.util.RecyclerViewStateUtils;
import com.example.jingying02.view.ArticalWebViewActivity;
import com.example.jingying02.view.GoodsDetailActivity;
import com.example.jingying02.view.KuqiangActivity;
import com.example.jingying02.view.MessageActivity;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;
import com.stx.xhb.xbanner.XBanner;

import it.sephiroth.android.library.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment implements XBanner.XBannerAdapter {


    View headerView;
    private View corner;
    private XBanner mBannerNet;
    private LinearLayout articalLayout;
    private LinearLayout linearLayout;
    private LinearLayout adver2Layout;
    List<PageModule> pageModules = new ArrayList<PageModule>();
    private RecyclerView recyclerView;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private int mCurrentCounter = 0;
    private DataAdapter mDataAdapter = null;
    private ImageView messageIv;
    private int page = 1;
    private PreviewHandler mHandler = new PreviewHandler(this);
    private ImageView indeximg1;
    private ImageView indeximg2;
    private ImageView indeximg3;
    private ImageView indeximg4;
    private ImageView indeximg5;
    List<ArticalEntity> articalEntities = new ArrayList<>();
    private SwipeRefreshLayout swipe;
    RelativeLayout llTitle;
    TextView tvGoodTitle;
    View view;
    String appSecret;
    ImageView iv_loading;
    LinearLayout loading_layout;
    private AnimationDrawable loadingDrawable;

    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {
        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("IndexFragment", "the state is Loading, just wait..");
                return;
            }

            page++;
            if(state != LoadingFooter.State.TheEnd) {
                RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
            }
            OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                    .tag(IndexFragment.this)
                    .params("name","appGoodSearch")
                    .params("token","1")
                    .params("action","search")
                    .params("limit","10")
                    .params("page",String.valueOf(page))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsondata = jsonObject.getJSONObject("data");
                                JSONArray ary = jsondata.getJSONArray("list");
                                List<GoodsEntity> goodsEntities = new ArrayList<>();
                                for (int i = 0; i < ary.length(); i++) {
                                    JSONObject goodsjson = ary.getJSONObject(i);
                                    String goodsid = goodsjson.getString("goodsid");
                                    String title = goodsjson.getString("title");
                                    String pic = goodsjson.getString("pic");
                                    String price = goodsjson.getString("price");
                                    GoodsEntity goodsEntity = new GoodsEntity();
                                    goodsEntity.setPic(pic);
                                    goodsEntity.setGoodsid(goodsid);
                                    goodsEntity.setTitle(title);
                                    goodsEntity.setPrice(price);
                                    goodsEntities.add(goodsEntity);
                                }
                                if (goodsEntities.size() != 0) {
                                    addItems((ArrayList<GoodsEntity>) goodsEntities);
                                    mHandler.sendEmptyMessage(-1);
                                } else {
                                    RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            page--;
                            mHandler.sendEmptyMessage(-3);
                        }
                    });
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int totalDy = getScrollYDistance();
            int bannerbottom = mBannerNet.getBottom();
            int imgbottom = indeximg1.getBottom();
            int bottom = bannerbottom + imgbottom;
            if (totalDy <= 0) {
                llTitle.setBackgroundColor(Color.argb(0, 255, 255, 255));
                messageIv.setImageResource(R.drawable.messagewhite);
            } else if (totalDy > 0 && totalDy < bottom) {
                float scale = (float) totalDy / (float) bottom;
                float alpha = (255 * scale);
                tvGoodTitle.setTextColor(Color.argb((int) alpha, 1, 24, 28));
                llTitle.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
                messageIv.setImageResource(R.drawable.messagewhite);
            } else {
                llTitle.setBackgroundColor(Color.argb(255, 255, 255, 255));
                messageIv.setImageResource(R.drawable.messagegray);
            }
        }
    };

    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, REQUEST_COUNT, LoadingFooter.State.Loading, null);
            page++;
            OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                    .tag(IndexFragment.this)
                    .params("name","appGoodSearch")
                    .params("token","1")
                    .params("action","search")
                    .params("limit","10")
                    .params("page",String.valueOf(page))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            mHandler.sendEmptyMessage(-1);
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                JSONObject jsondata = jsonObject.getJSONObject("data");
                                JSONArray ary = jsondata.getJSONArray("list");
                                List<GoodsEntity> goodsEntities = new ArrayList<>();
                                for (int i = 0; i < ary.length(); i++) {
                                    JSONObject goodsjson = ary.getJSONObject(i);
                                    String goodsid = goodsjson.getString("goodsid");
                                    String title = goodsjson.getString("title");
                                    String pic = goodsjson.getString("pic");
                                    String price = goodsjson.getString("price");
                                    GoodsEntity goodsEntity = new GoodsEntity();
                                    goodsEntity.setPic(pic);
                                    goodsEntity.setGoodsid(goodsid);
                                    goodsEntity.setTitle(title);
                                    goodsEntity.setPrice(price);
                                    goodsEntities.add(goodsEntity);
                                }
                                if (goodsEntities.size() != 0) {
                                    addItems((ArrayList<GoodsEntity>) goodsEntities);
                                } else {
                                    RecyclerViewStateUtils.setFooterViewState(getActivity(), recyclerView, REQUEST_COUNT, LoadingFooter.State.TheEnd, null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            page--;
                            mHandler.sendEmptyMessage(-3);
                        }
                    });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.index_fragment, null);
        initView();
        initAdvertise();
        initAdvertise1();
        initAdvertise2();
        initArtical();
        page = 1;
        initGoodsData();
        startTimer();//定时器
        setAdapter();
        setListener();
        mDataAdapter = new DataAdapter(getActivity());
        initRecyclerView();
        SharedPreferences sp= getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        appSecret=sp.getString("appSecret",null);
        recyclerView.addOnScrollListener(mOnScrollListener);
        return view;
    }

    private void startTimer() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                appSecret=view.getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("appSecret",null);
                OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                        .tag(IndexFragment.this)
                        .params("name","private_msg")
                        .params("token","123")
                        .params("action","GetNewNum")
                        .params("sign",appSecret)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                try {
                                    JSONObject jsonObject =new JSONObject(s);
                                    String data =jsonObject.getString("data");
                                    if(!data.equals("0")){
                                        corner.setVisibility(View.VISIBLE);
                                    }else {
                                        corner.setVisibility(View.GONE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                mHandler.postDelayed(this, 30000);// 设置定时时间
            }
        }, 30000);
    }

    /**
     * 初始化数据
     */
    private void initArtical() {
        OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                .tag(this)
                .cacheKey("Cache3")
                .params("name","article")
                .params("token","1")
                .params("action","GetSectionArticle")
                .params("sid","10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int error = jsonObject.getInt("error");
                            if (error == 0) {
                                articalEntities.clear();
                                JSONArray arydata = jsonObject.getJSONArray("data");
                                for (int i = 0; i < arydata.length(); i++) {
                                    JSONObject jsondata = arydata.getJSONObject(i);
                                    String aid = jsondata.getString("aid");
                                    String title = jsondata.getString("title");
                                    String pic = jsondata.getString("pic");
                                    List<PageModule> pageModules = new ArrayList<PageModule>();
                                    JSONArray aryimgs = jsondata.getJSONArray("images");
                                    for (int j = 0; j < aryimgs.length(); j++) {
                                        JSONObject imgsjson = aryimgs.getJSONObject(j);
                                        String pid = imgsjson.getString("pid");
                                        String link = imgsjson.getString("link");
                                        PageModule pageModule = new PageModule();
                                        pageModule.setId(pid);
                                        pageModule.setLink(link);
                                        pageModules.add(pageModule);
                                    }
                                    String url = jsondata.getString("url");
                                    ArticalEntity articalEntity = new ArticalEntity();
                                    articalEntity.setAid(aid);
                                    articalEntity.setTitle(title);
                                    articalEntity.setPic(pic);
                                    articalEntity.setUrl(url);
                                    articalEntity.setPageModules(pageModules);
                                    articalEntities.add(articalEntity);
                                }
                                updateArtical(articalEntities);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int error = jsonObject.getInt("error");
                            if (error == 0) {
                                JSONArray arydata = jsonObject.getJSONArray("data");
                                for (int i = 0; i < arydata.length(); i++) {
                                    JSONObject jsondata = arydata.getJSONObject(i);
                                    String aid = jsondata.getString("aid");
                                    String title = jsondata.getString("title");
                                    String pic = jsondata.getString("pic");
                                    List<PageModule> pageModules = new ArrayList<PageModule>();
                                    JSONArray aryimgs = jsondata.getJSONArray("images");
                                    for (int j = 0; j < aryimgs.length(); j++) {
                                        JSONObject imgsjson = aryimgs.getJSONObject(j);
                                        String pid = imgsjson.getString("pid");
                                        String link = imgsjson.getString("link");
                                        PageModule pageModule = new PageModule();
                                        pageModule.setId(pid);
                                        pageModule.setLink(link);
                                        pageModules.add(pageModule);
                                    }
                                    String url = jsondata.getString("url");
                                    ArticalEntity articalEntity = new ArticalEntity();
                                    articalEntity.setAid(aid);
                                    articalEntity.setTitle(title);
                                    articalEntity.setPic(pic);
                                    articalEntity.setUrl(url);
                                    articalEntity.setPageModules(pageModules);
                                    articalEntities.add(articalEntity);
                                }
                                updateArtical(articalEntities);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void updateArtical(List<ArticalEntity> articalEntities) {
        List<View> parentViews = new ArrayList<>();
        for (int i = 0; i < articalEntities.size(); i++) {
            View artView = View.inflate(getActivity(), R.layout.artical_item, null);
            List<PageModule> pageModules = articalEntities.get(i).getPageModules();
            LinearLayout.LayoutParams lp1;
             if(pageModules.size()==0){
                lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dp2Px(getActivity(), 200));
            }else {
                lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Dp2Px(getActivity(), 300));
            }
            lp1.setMargins(0, Dp2Px(getActivity(), 10), 0, 0);
            artView.setLayoutParams(lp1);
            linearLayout.addView(artView);
            parentViews.add(artView);
        }
        loadArtical(parentViews, articalEntities);
    }

    private void loadArtical(List<View> parentViews, List<ArticalEntity> articalEntities) {
        for (int i = 0; i < parentViews.size(); i++) {
            final ArticalEntity articalEntity = articalEntities.get(i);
            View artView = parentViews.get(i);
            ImageView titleIv = (ImageView) artView.findViewById(R.id.imageView13);
            ImageView trangleIv = (ImageView) artView.findViewById(R.id.imageView14);
            TextView titleTv = (TextView) artView.findViewById(R.id.textView);
            LinearLayout picLayout = (LinearLayout) artView.findViewById(R.id.picitemLayout);
            List<PageModule> pageModules = articalEntities.get(i).getPageModules();
            if (pageModules.size() == 0) {
                picLayout.setVisibility(View.GONE);
                trangleIv.setVisibility(View.GONE);
            }
            for (int j = 0; j < pageModules.size(); j++) {
                ImageView imageView = new ImageView(getActivity());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Dp2Px(getActivity(), 80), Dp2Px(getActivity(), 80));
                lp.setMargins(Dp2Px(getActivity(), 10), 0, 0, 0);
                imageView.setLayoutParams(lp);
                picLayout.addView(imageView);
                picLayout.setPadding(0, 0, Dp2Px(getActivity(), 10), 0);
                Glide.with(getActivity()).load("http://www.shop.example/" + pageModules.get(j).getLink()).into(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String link = articalEntity.getUrl();
                        if (link.contains("http://www.shop.example/item-")) {
                            String[] goods = link.split(".html")[0].split("http://www.shop.example/item-");
                            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                            intent.putExtra("id", goods[1]);
                            startActivity(intent);
                        } else if (link.contains("goodsid=")) {
                            String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                            Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                            intent.putExtra("id", goods[1]);
                            startActivity(intent);
                        } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                            Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                            intent.putExtra("link", link);
                            intent.putExtra("title", articalEntity.getTitle());
                            startActivity(intent);
                        }
                    }
                });
            }
            Glide.with(getActivity()).load(articalEntity.getPic()).into(titleIv);
            if (!articalEntity.getTitle().equals("#")) {
                titleTv.setText(articalEntity.getTitle());
            }
            titleIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link = articalEntity.getUrl();
                    if (link.contains("http://www.shop.example/item-")) {
                        String[] goods = link.split(".html")[0].split("http://www.shop.example/item-");
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                        intent.putExtra("id", goods[1]);
                        startActivity(intent);
                    }else if(link.contains("goodsid=")){
                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                        intent.putExtra("id", goods[1]);
                        startActivity(intent);
                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("title", articalEntity.getTitle());
                        startActivity(intent);
                    }

                }
            });

        }

    }

    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    //加载商品数据
    private void initGoodsData() {
        OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                .tag(this)
                .cacheKey("Cache4")
                .params("name","appGoodSearch")
                .params("token","1")
                .params("action","search")
                .params("limit","10")
                .params("page","1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            JSONArray ary = jsondata.getJSONArray("list");
                            List<GoodsEntity> goodsEntities = new ArrayList<>();
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject goodsjson = ary.getJSONObject(i);
                                String goodsid = goodsjson.getString("goodsid");
                                String title = goodsjson.getString("title");
                                String pic = goodsjson.getString("pic");
                                String price = goodsjson.getString("price");
                                GoodsEntity goodsEntity = new GoodsEntity();
                                goodsEntity.setPic(pic);
                                goodsEntity.setGoodsid(goodsid);
                                goodsEntity.setTitle(title);
                                goodsEntity.setPrice(price);
                                goodsEntities.add(goodsEntity);
                            }
                            mCurrentCounter = goodsEntities.size();
                            mDataAdapter.addAll((ArrayList<GoodsEntity>) goodsEntities);
                            notifyDataSetChanged();
                            loadingDrawable.stop();
                            iv_loading.setVisibility(View.GONE);
                            loading_layout.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            JSONArray ary = jsondata.getJSONArray("list");
                            List<GoodsEntity> goodsEntities = new ArrayList<>();
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject goodsjson = ary.getJSONObject(i);
                                String goodsid = goodsjson.getString("goodsid");
                                String title = goodsjson.getString("title");
                                String pic = goodsjson.getString("pic");
                                String price = goodsjson.getString("price");
                                GoodsEntity goodsEntity = new GoodsEntity();
                                goodsEntity.setPic(pic);
                                goodsEntity.setGoodsid(goodsid);
                                goodsEntity.setTitle(title);
                                goodsEntity.setPrice(price);
                                goodsEntities.add(goodsEntity);
                            }
                            mCurrentCounter = goodsEntities.size();
                            mDataAdapter.addAll((ArrayList<GoodsEntity>) goodsEntities);
                            notifyDataSetChanged();
                            loadingDrawable.stop();
                            iv_loading.setVisibility(View.GONE);
                            loading_layout.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //加载RecyclerView
    private void initRecyclerView() {
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mDataAdapter);
        recyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        final GridLayoutManager manager = new GridLayoutManager(getActivity(),2);
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter(), manager.getSpanCount()));
        recyclerView.setLayoutManager(manager);
        RecyclerViewUtils.setHeaderView(recyclerView, headerView);
    }


    private void setAdapter() {
        mBannerNet.setmAdapter(this);

    }

    //广告图片
    private void initAdvertise() {
        OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                .tag(this)
                .cacheKey("Cache")
                .params("name", "advertise")
                .params("token", "token")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            pageModules.clear();
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            JSONArray aryadver = jsondata.getJSONArray("adver");
                            for (int i = 0; i < aryadver.length(); i++) {
                                JSONObject jsonadver = aryadver.getJSONObject(i);
                                String title = jsonadver.getString("title");
                                String pic = jsonadver.getString("pic");
                                String ltype = jsonadver.getString("ltype");
                                String link = jsonadver.getString("link");
                                PageModule pageModule = new PageModule();
                                pageModule.setTitle(title);
                                pageModule.setPic(pic);
                                pageModule.setLtype(ltype);
                                pageModule.setLink(link);
                                pageModules.add(pageModule);
                            }
                            mBannerNet.setData(pageModules);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(getActivity(), "网络好像断开了哟", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            JSONArray aryadver = jsondata.getJSONArray("adver");
                            for (int i = 0; i < aryadver.length(); i++) {
                                JSONObject jsonadver = aryadver.getJSONObject(i);
                                String title = jsonadver.getString("title");
                                String pic = jsonadver.getString("pic");
                                String ltype = jsonadver.getString("ltype");
                                String link = jsonadver.getString("link");
                                PageModule pageModule = new PageModule();
                                pageModule.setTitle(title);
                                pageModule.setPic(pic);
                                pageModule.setLtype(ltype);
                                pageModule.setLink(link);
                                pageModules.add(pageModule);
                            }
                            mBannerNet.setData(pageModules);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //第一个广告
    private void initAdvertise1() {
        OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                .tag(this)
                .cacheKey("Cache1")
                .params("name", "advertise")
                .params("token", "token")
                .params("pid", "26")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            JSONArray aryadver = jsondata.getJSONArray("adver");
                            final List<PageModule> pageModules1 = new ArrayList<PageModule>();
                            for (int i = 0; i < aryadver.length(); i++) {
                                JSONObject jsonadver = aryadver.getJSONObject(i);
                                String title = jsonadver.getString("title");
                                String pic = jsonadver.getString("pic");
                                String ltype = jsonadver.getString("ltype");
                                String link = jsonadver.getString("link");
                                PageModule pageModule1 = new PageModule();
                                pageModule1.setTitle(title);
                                pageModule1.setPic(pic);
                                pageModule1.setLtype(ltype);
                                pageModule1.setLink(link);
                                pageModules1.add(pageModule1);
                            }
                            if (pageModules1.size() > 0) Glide.with(getActivity()).load(pageModules1.get(0).getPic()).into(indeximg1);
                            if (pageModules1.size() > 1) Glide.with(getActivity()).load(pageModules1.get(1).getPic()).into(indeximg2);
                            if (pageModules1.size() > 0) indeximg1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String link = pageModules1.get(0).getLink();
                                    if (link.contains("http://www.shop.example/item-")) {
                                        String[] good = link.split(".html");

                                        String[] goods = good[0].split("http://www.shop.example/item-");
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("goodsid=")) {
                                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("title", pageModules1.get(0).getTitle());
                                        startActivity(intent);
                                    }
                                }
                            });
                            if (pageModules1.size() > 1) indeximg2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String link = pageModules1.get(1).getLink();

                                    if (link.contains("http://www.shop.example/item-")) {
                                        String[] goods = link.split(".html")[0].split("http://www.shop.example/item-");
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("goodsid=")) {
                                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("title", pageModules1.get(1).getTitle());
                                        startActivity(intent);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            JSONArray aryadver = jsondata.getJSONArray("adver");
                            final List<PageModule> pageModules1 = new ArrayList<PageModule>();
                            for (int i = 0; i < aryadver.length(); i++) {
                                JSONObject jsonadver = aryadver.getJSONObject(i);
                                String title = jsonadver.getString("title");
                                String pic = jsonadver.getString("pic");
                                String ltype = jsonadver.getString("ltype");
                                String link = jsonadver.getString("link");
                                PageModule pageModule1 = new PageModule();
                                pageModule1.setTitle(title);
                                pageModule1.setPic(pic);
                                pageModule1.setLtype(ltype);
                                pageModule1.setLink(link);
                                pageModules1.add(pageModule1);
                            }
                            Glide.with(getActivity()).load(pageModules1.get(0).getPic()).into(indeximg1);
                            Glide.with(getActivity()).load(pageModules1.get(1).getPic()).into(indeximg2);
                            indeximg1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String link = pageModules1.get(0).getLink();
                                    if (link.contains("http://www.shop.example/item-")) {
                                        String[] good = link.split(".html");

                                        String[] goods = good[0].split("http://www.shop.example/item-");
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("goodsid=")) {
                                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("title", pageModules1.get(0).getTitle());
                                        startActivity(intent);
                                    }
                                }
                            });
                            indeximg2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String link = pageModules1.get(1).getLink();

                                    if (link.contains("http://www.shop.example/item-")) {
                                        String[] goods = link.split(".html")[0].split("http://www.shop.example/item-");
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("goodsid=")) {
                                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("title", pageModules1.get(1).getTitle());
                                        startActivity(intent);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //第二个广告
    private void initAdvertise2() {
        OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                .tag(this)
                .cacheKey("Cache2")
                .params("name", "advertise")
                .params("token", "token")
                .params("pid", "27")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            JSONArray aryadver = jsondata.getJSONArray("adver");
                            final List<PageModule> pageModules1 = new ArrayList<PageModule>();
                            for (int i = 0; i < aryadver.length(); i++) {
                                JSONObject jsonadver = aryadver.getJSONObject(i);
                                String title = jsonadver.getString("title");
                                String pic = jsonadver.getString("pic");
                                String ltype = jsonadver.getString("ltype");
                                String link = jsonadver.getString("link");
                                PageModule pageModule = new PageModule();
                                pageModule.setTitle(title);
                                pageModule.setPic(pic);
                                pageModule.setLink(link);
                                pageModule.setLtype(ltype);
                                pageModules1.add(pageModule);
                            }
                            if (pageModules1.size() > 0) Glide.with(getActivity()).load(pageModules1.get(0).getPic()).into(indeximg3);
                            if (pageModules1.size() > 1) Glide.with(getActivity()).load(pageModules1.get(1).getPic()).into(indeximg4);
                            if (pageModules1.size() > 2) Glide.with(getActivity()).load(pageModules1.get(2).getPic()).into(indeximg5);
                            if (pageModules1.size() > 0) indeximg3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String link = pageModules1.get(0).getLink();
                                    if (link.contains("http://www.shop.example/item-")) {
                                        String[] good = link.split(".html");

                                        String[] goods = good[0].split("http://www.shop.example/item-");
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("goodsid=")) {
                                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("title", pageModules1.get(0).getTitle());
                                        startActivity(intent);
                                    }
                                }
                            });
                            if (pageModules1.size() > 1) indeximg4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String link = pageModules1.get(1).getLink();

                                    if (link.contains("http://www.shop.example/item-")) {
                                        String[] goods = link.split(".html")[0].split("http://www.shop.example/item-");
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("goodsid=")) {
                                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("title", pageModules1.get(1).getTitle());
                                        startActivity(intent);
                                    }
                                }
                            });
                            if (pageModules1.size() > 2) indeximg5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String link = pageModules1.get(2).getLink();

                                    if (link.contains("http://www.shop.example/item-")) {
                                        String[] goods = link.split(".html")[0].split("http://www.shop.example/item-");
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("goodsid=")) {
                                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("title", pageModules1.get(2).getTitle());
                                        startActivity(intent);
                                    }
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCacheSuccess(String s, Call call) {
                        super.onCacheSuccess(s, call);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            JSONArray aryadver = jsondata.getJSONArray("adver");
                            final List<PageModule> pageModules1 = new ArrayList<PageModule>();
                            for (int i = 0; i < aryadver.length(); i++) {
                                JSONObject jsonadver = aryadver.getJSONObject(i);
                                String title = jsonadver.getString("title");
                                String pic = jsonadver.getString("pic");
                                String ltype = jsonadver.getString("ltype");
                                String link = jsonadver.getString("link");
                                PageModule pageModule = new PageModule();
                                pageModule.setTitle(title);
                                pageModule.setPic(pic);
                                pageModule.setLink(link);
                                pageModule.setLtype(ltype);
                                pageModules1.add(pageModule);
                            }
                            Glide.with(getActivity()).load(pageModules1.get(0).getPic()).into(indeximg3);
                            Glide.with(getActivity()).load(pageModules1.get(1).getPic()).into(indeximg4);
                            Glide.with(getActivity()).load(pageModules1.get(2).getPic()).into(indeximg5);
                            indeximg3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String link = pageModules1.get(0).getLink();
                                    if (link.contains("http://www.shop.example/item-")) {
                                        String[] good = link.split(".html");

                                        String[] goods = good[0].split("http://www.shop.example/item-");
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("goodsid=")) {
                                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("title", pageModules1.get(0).getTitle());
                                        startActivity(intent);
                                    }
                                }
                            });
                            indeximg4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String link = pageModules1.get(1).getLink();

                                    if (link.contains("http://www.shop.example/item-")) {
                                        String[] goods = link.split(".html")[0].split("http://www.shop.example/item-");
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("goodsid=")) {
                                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("title", pageModules1.get(1).getTitle());
                                        startActivity(intent);
                                    }
                                }
                            });
                            indeximg5.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String link = pageModules1.get(2).getLink();

                                    if (link.contains("http://www.shop.example/item-")) {
                                        String[] goods = link.split(".html")[0].split("http://www.shop.example/item-");
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("goodsid=")) {
                                        String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                                        intent.putExtra("id", goods[1]);
                                        startActivity(intent);
                                    } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                                        Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                                        intent.putExtra("link", link);
                                        intent.putExtra("title", pageModules1.get(2).getTitle());
                                        startActivity(intent);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private void initView() {
        iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
        loading_layout = (LinearLayout) view.findViewById(R.id.loading_layout);
        loadingDrawable = (AnimationDrawable) iv_loading.getDrawable();
        loadingDrawable.start();
        corner = view.findViewById(R.id.corner);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        llTitle = (RelativeLayout) view.findViewById(R.id.ll_good_detail);
        tvGoodTitle = (TextView) view.findViewById(R.id.tv_good_detail_title_good);
        headerView = new SampleHeader(getActivity());
        messageIv = (ImageView) view.findViewById(R.id.imageView15);
        mBannerNet = (XBanner) headerView.findViewById(R.id.banner_1);
        articalLayout = (LinearLayout) headerView.findViewById(R.id.articalLayout);
        adver2Layout = (LinearLayout) headerView.findViewById(R.id.adver2Layout);
        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        LinearLayout.LayoutParams artlp = (LinearLayout.LayoutParams) articalLayout.getLayoutParams();
        artlp.height = (int) (width/2/1.25);
        articalLayout.setLayoutParams(artlp);
        LinearLayout.LayoutParams ad2lp = (LinearLayout.LayoutParams) adver2Layout.getLayoutParams();
        ad2lp.height = (int) ((width/3)*1.7);
        adver2Layout.setLayoutParams(ad2lp);
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        indeximg1 = (ImageView) headerView.findViewById(R.id.indeximg1);
        indeximg2 = (ImageView) headerView.findViewById(R.id.indeximg2);
        indeximg3 = (ImageView) headerView.findViewById(R.id.indeximg3);
        indeximg4 = (ImageView) headerView.findViewById(R.id.indeximg4);
        indeximg5 = (ImageView) headerView.findViewById(R.id.indeximg5);
        linearLayout = (LinearLayout) headerView.findViewById(R.id.linearLayout);
        SpaceItemDecoration decoration = new SpaceItemDecoration(Dp2Px(getActivity(), 6));
        recyclerView.addItemDecoration(decoration);
        swipe.setColorSchemeResources(android.R.color.holo_red_light);
        messageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
            }
        });
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                refreshAdvertise();
                initAdvertise1();
                initAdvertise2();
                refreshArtical();
                refreshGoodsData();
            }
        });
    }

    private void refreshAdvertise(){
        OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                .tag(this)
                .cacheKey("Cache")
                .params("name", "advertise")
                .params("token", "token")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            pageModules.clear();
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            JSONArray aryadver = jsondata.getJSONArray("adver");
                            for (int i = 0; i < aryadver.length(); i++) {
                                JSONObject jsonadver = aryadver.getJSONObject(i);
                                String title = jsonadver.getString("title");
                                String pic = jsonadver.getString("pic");
                                String ltype = jsonadver.getString("ltype");
                                String link = jsonadver.getString("link");
                                PageModule pageModule = new PageModule();
                                pageModule.setTitle(title);
                                pageModule.setPic(pic);
                                pageModule.setLtype(ltype);
                                pageModule.setLink(link);
                                pageModules.add(pageModule);
                            }
                            mBannerNet.setData(pageModules);
                            notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Toast.makeText(getActivity(), "网络好像断开了哟", Toast.LENGTH_SHORT).show();
                        swipe.setRefreshing(false);
                    }
                });
    }

    /**
     * 刷新初始化数据
     */
    private void refreshArtical() {
        OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                .tag(this)
                .cacheKey("Cache3")
                .params("name","article")
                .params("token","1")
                .params("action","GetSectionArticle")
                .params("sid","10")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int error = jsonObject.getInt("error");
                            if (error == 0) {
                                articalEntities.clear();
                                JSONArray arydata = jsonObject.getJSONArray("data");
                                for (int i = 0; i < arydata.length(); i++) {
                                    JSONObject jsondata = arydata.getJSONObject(i);
                                    String aid = jsondata.getString("aid");
                                    String title = jsondata.getString("title");
                                    String pic = jsondata.getString("pic");
                                    List<PageModule> pageModules = new ArrayList<PageModule>();
                                    JSONArray aryimgs = jsondata.getJSONArray("images");
                                    for (int j = 0; j < aryimgs.length(); j++) {
                                        JSONObject imgsjson = aryimgs.getJSONObject(j);
                                        String pid = imgsjson.getString("pid");
                                        String link = imgsjson.getString("link");
                                        PageModule pageModule = new PageModule();
                                        pageModule.setId(pid);
                                        pageModule.setLink(link);
                                        pageModules.add(pageModule);
                                    }
                                    String url = jsondata.getString("url");
                                    ArticalEntity articalEntity = new ArticalEntity();
                                    articalEntity.setAid(aid);
                                    articalEntity.setTitle(title);
                                    articalEntity.setPic(pic);
                                    articalEntity.setUrl(url);
                                    articalEntity.setPageModules(pageModules);
                                    articalEntities.add(articalEntity);
                                }
                                linearLayout.removeAllViews();
                                updateArtical(articalEntities);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }

    private void refreshGoodsData() {
        OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                .tag(this)
                .cacheKey("Cache4")
                .params("name","appGoodSearch")
                .params("token","1")
                .params("action","search")
                .params("limit","10")
                .params("page","1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            JSONObject jsondata = jsonObject.getJSONObject("data");
                            JSONArray ary = jsondata.getJSONArray("list");
                            List<GoodsEntity> goodsEntities = new ArrayList<>();
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject goodsjson = ary.getJSONObject(i);
                                String goodsid = goodsjson.getString("goodsid");
                                String title = goodsjson.getString("title");
                                String pic = goodsjson.getString("pic");
                                String price = goodsjson.getString("price");
                                GoodsEntity goodsEntity = new GoodsEntity();
                                goodsEntity.setPic(pic);
                                goodsEntity.setGoodsid(goodsid);
                                goodsEntity.setTitle(title);
                                goodsEntity.setPrice(price);
                                goodsEntities.add(goodsEntity);
                            }
                            mDataAdapter.clearAll();
                            mDataAdapter.addAll((ArrayList<GoodsEntity>) goodsEntities);
                            swipe.setRefreshing(false);
                            mHandler.sendEmptyMessage(-1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    private void setListener() {
        mBannerNet.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                final String link = pageModules.get(position).getLink();
                if (link.contains("http://www.shop.example/item-")) {
                    String[] goods = link.split(".html")[0].split("http://www.shop.example/item-");
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("id", goods[1]);
                    startActivity(intent);
                } else if (link.contains("goodsid=")) {
                    String[] goods = link.substring(link.indexOf("goodsid=")).split("[=&#]", -1);
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("id", goods[1]);
                    startActivity(intent);
                } else if (link.contains("http://www.shop.example") && link.contains("buy")) {
                    Intent intent = new Intent(getActivity(), KuqiangActivity.class);
                    startActivity(intent);
                } else  if (!link.contains("#")) {
                    Intent intent = new Intent(getActivity(), ArticalWebViewActivity.class);
                    intent.putExtra("link", link);
                    intent.putExtra("title", pageModules.get(position).getTitle());
                    startActivity(intent);
                }

            }
        });
    }

    @Override
    public void loadBanner(XBanner banner, View view, int position) {
        Glide.with(getActivity()).load(pageModules.get(position).getPic()).into((ImageView) view);
    }


    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.bottom = space;
            if (parent.getChildAdapterPosition(view) > 0) {
                if (parent.getChildLayoutPosition(view) % 2 == 0) {
                    outRect.left = 0;
                    outRect.right = space;
                } else {
                    outRect.left = space;
                    outRect.right = space;
                }

            }
        }
    }

    private int getScrollYDistance() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisibleChildView.getHeight();
        return (position) * itemHeight - firstVisibleChildView.getTop();
    }

    private static final int REQUEST_COUNT = 10; //每次请求加载的item项数目

    private void addItems(ArrayList<GoodsEntity> list) {//添加数据
        mDataAdapter.addAll(list);
    }

    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        OkHttpUtils.getInstance().cancelTag(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    private static class PreviewHandler extends Handler {
        private WeakReference<IndexFragment> ref;

        PreviewHandler(IndexFragment fragment) {
            ref = new WeakReference<IndexFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            IndexFragment fragment = ref.get();
            if (fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing()) {
                return;
            }

            switch (msg.what) {
                case -1:
                    RecyclerViewStateUtils.setFooterViewState(fragment.recyclerView, LoadingFooter.State.Normal);
                    break;
                case -3:
                    RecyclerViewStateUtils.setFooterViewState(fragment.getActivity(), fragment.recyclerView, REQUEST_COUNT, LoadingFooter.State.NetWorkError, fragment.mFooterClick);
                    break;
                case -2:
                    fragment.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }


    private class DataAdapter extends RecyclerView.Adapter {
        private ArrayList<GoodsEntity> mDataList = new ArrayList<GoodsEntity>();
        private LayoutInflater mLayoutInflater;

        public DataAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);

        }

        private void addAll(ArrayList<GoodsEntity> list) {
            int lastIndex = this.mDataList.size();
            if (this.mDataList.addAll(list)) {
                notifyItemRangeInserted(lastIndex, list.size());
            }
        }

        private void clearAll() {
            mDataList.clear();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new DataAdapter.ViewHolder(mLayoutInflater.inflate(R.layout.sample_item_card, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final GoodsEntity item = mDataList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.titleTv.setText(item.getTitle());
            viewHolder.priceTv.setText("￥" + item.getPrice());
            WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) viewHolder.picIv.getLayoutParams();
            rl.width = width/2 - Dp2Px(getActivity(),8);
            rl.height = width/2 - Dp2Px(getActivity(),8);
            viewHolder.picIv.setLayoutParams(rl);
            Picasso.with(getActivity())
                    .load(item.getPic())
                    .into(viewHolder.picIv);
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("id", item.getGoodsid());
                    startActivity(intent);

                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleTv, priceTv;
            private ImageView picIv;
            private CardView cardView;

            public ViewHolder(View itemView) {
                super(itemView);
                titleTv = (TextView) itemView.findViewById(R.id.titleTv);
                priceTv = (TextView) itemView.findViewById(R.id.priceTv);
                picIv = (ImageView) itemView.findViewById(R.id.goodpic);
                cardView = (CardView) itemView.findViewById(R.id.card_view);
            }

        }

    }
}
