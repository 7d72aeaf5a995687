/*
 * Shows a paged list of shows fetched from a POST endpoint, with pull-to-refresh and load-more at
 * the list's end. onCreate styles the status bar, then initView wires a SwipeRefreshLayout and a
 * RecyclerView whose DataAdapter sits inside a HeaderAndFooterRecyclerViewAdapter, and initData
 * fetches page 1. Reaching the end runs mOnScrollListener, which asks for the next page, and the
 * footer's Loading, TheEnd, NetWorkError and Normal states are set through RecyclerViewStateUtils.
 * Failed page loads undo the page step and post -3 to PreviewHandler, which puts a retry footer
 * wired to mFooterClick. The callbacks share the page counter, the adapter's list and the footer
 * state, and tapping a card opens ShowDetailActivity with that item's aid.
 */
package com.example.jingying02.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.example.jingying02.R;
import com.example.jingying02.cusomview.LoadingFooter;
import com.example.jingying02.entity.ShowEntity;
import com.example.jingying02.util.RecyclerViewStateUtils;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The response is parsed the same way in all four request callbacks: an object with a "data" array
 * whose entries must each hold aid, title, pic, address, start_str, end_str and status_str, or
 * getString throws and the whole page is dropped.
 */
public class ShowActivity extends Activity {
    /**
     * Holds the loaded items. Created in initView before anything can fetch, so every callback may
     * assume it is non-null.
     */
    private DataAdapter mDataAdapter = null;
    /**
     * Wraps mDataAdapter so the load-more footer can be shown. It is the adapter actually set on
     * the RecyclerView, which is why notifyDataSetChanged goes to it.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipe;
    /**
     * Number of the last page asked for. Load-more raises it before the request, and errors lower
     * it again, so after page 1 loads and the page-2 request fails it is back to 1.
     */
    private int page = 1;
    /**
     * Retry handler for the NetWorkError footer, which PreviewHandler passes in on message -3. It
     * repeats the load-more request for the page after the current one.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Footer shows Loading first, so a scroll to the end during the retry returns early in
            // onLoadNextPage instead of sending a second request.
            RecyclerViewStateUtils.setFooterViewState(ShowActivity.this, recyclerView, 3, LoadingFooter.State.Loading, null);
            page++;
            // Inside this anonymous class `this` is the click listener, so these requests carry a
            // different tag object from the ones made in initData and refreshData.
            OkHttpUtils.post("https://api.showlist.example/index.php?p=api")
                    .tag(this)
                    .params("name", "activityIndex")
                    .params("token", "1")
                    .params("action", "index")
                    .params("citycode", "4406")
                    .params("page", String.valueOf(page))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String json, Call call, Response response) {
                            // Asks mHandler to reset the footer to Normal as soon as the response
                            // arrives, before parsing. The message is queued on the handler's
                            // looper, not run here.
                            mHandler.sendEmptyMessage(-1);
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray arydata = jsonObject.getJSONArray("data");
                                List<ShowEntity> showEntities = new ArrayList<>();
                                for (int i = 0; i < arydata.length(); i++) {
                                    JSONObject jsondata = arydata.getJSONObject(i);
                                    String aid = jsondata.getString("aid");
                                    String title = jsondata.getString("title");
                                    String pic = jsondata.getString("pic");
                                    String address = jsondata.getString("address");
                                    String start_str = jsondata.getString("start_str");
                                    String end_str = jsondata.getString("end_str");
                                    String status_str = jsondata.getString("status_str");
                                    ShowEntity showEntity = new ShowEntity();
                                    showEntity.setAid(aid);
                                    showEntity.setTitle(title);
                                    showEntity.setPic(pic);
                                    showEntity.setAddress(address);
                                    showEntity.setStart_str(start_str);
                                    showEntity.setEnd_str(end_str);
                                    showEntity.setStatus_str(status_str);
                                    showEntities.add(showEntity);
                                }
                                // A non-empty page is appended after the current items. An empty
                                // page means the server has no more, so the footer becomes TheEnd.
                                if (showEntities.size() != 0) {
                                    addItems((ArrayList<ShowEntity>) showEntities);
                                } else {
                                    RecyclerViewStateUtils.setFooterViewState(ShowActivity.this, recyclerView, 3,
                                            LoadingFooter.State.TheEnd, null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The page step is undone so the next retry asks for the same page
                            // again, and -3 brings back the retry footer.
                            super.onError(call, response, e);
                            page--;
                            mHandler.sendEmptyMessage(-3);
                        }
                    });
        }
    };
    /**
     * Defined after mFooterClick, but that listener only reads it when a response comes, long
     * after field setup. The handler holds the activity weakly.
     */
    private PreviewHandler mHandler = new PreviewHandler(this);
    /**
     * Load-more trigger for the end of the list. It also calls into mFooterClick's flow only
     * indirectly, through the -3 footer.
     */
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener() {

        @Override
        public void onLoadNextPage(View view) {
            super.onLoadNextPage(view);
            // While a page is loading, calls made by further scrolling are ignored. This keeps
            // page from being raised twice for one response.
            LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(recyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d("@ShowList", "the state is Loading, just wait..");
                return;
            }
            // The counter moves on even when the footer is TheEnd. In that case the footer is left
            // as it is, and the request is still sent.
            page++;
            if (state != LoadingFooter.State.TheEnd) {
                RecyclerViewStateUtils.setFooterViewState(ShowActivity.this, recyclerView, 3, LoadingFooter.State.Loading, null);
            }
            // Same request as initData, but with the raised page number. For example, after the
            // first load the first scroll to the end asks for page 2.
            OkHttpUtils.post("https://api.showlist.example/index.php?p=api")
                    .tag(this)
                    .params("name", "activityIndex")
                    .params("token", "1")
                    .params("action", "index")
                    .params("citycode", "4406")
                    .params("page", String.valueOf(page))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String json, Call call, Response response) {
                            try {
                                JSONObject jsonObject = new JSONObject(json);
                                JSONArray arydata = jsonObject.getJSONArray("data");
                                List<ShowEntity> showEntities = new ArrayList<>();
                                for (int i = 0; i < arydata.length(); i++) {
                                    JSONObject jsondata = arydata.getJSONObject(i);
                                    String aid = jsondata.getString("aid");
                                    String title = jsondata.getString("title");
                                    String pic = jsondata.getString("pic");
                                    String address = jsondata.getString("address");
                                    String start_str = jsondata.getString("start_str");
                                    String end_str = jsondata.getString("end_str");
                                    String status_str = jsondata.getString("status_str");
                                    ShowEntity showEntity = new ShowEntity();
                                    showEntity.setAid(aid);
                                    showEntity.setTitle(title);
                                    showEntity.setPic(pic);
                                    showEntity.setAddress(address);
                                    showEntity.setStart_str(start_str);
                                    showEntity.setEnd_str(end_str);
                                    showEntity.setStatus_str(status_str);
                                    showEntities.add(showEntity);
                                }
                                // Here the footer is reset to Normal only after items were added.
                                // An empty page leaves TheEnd in place.
                                if (showEntities.size() != 0) {
                                    addItems((ArrayList<ShowEntity>) showEntities);
                                    mHandler.sendEmptyMessage(-1);
                                } else {
                                    RecyclerViewStateUtils.setFooterViewState(ShowActivity.this, recyclerView, 3,
                                            LoadingFooter.State.TheEnd, null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // As in mFooterClick, a failure gives back the page number, so that
                            // after a failed page 3 the counter is 2 and a retry asks for 3 again.
                            page--;
                            mHandler.sendEmptyMessage(-3);
                        }
                    });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and up, the layout is drawn under a transparent status bar. On older versions
        // the theme is set instead, which must happen before setContentView inflates the views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setTheme(R.style.AppTheme_NoActionBar);
        }
        setContentView(R.layout.activity_show);
        initView();
        initData();
    }

    /**
     * Only the view with id imageView1 is handled, and it acts like the back key. Other ids fall
     * through with no effect.
     */
    public void doClick(View view) {
        switch (view.getId()){
            case R.id.imageView1:
                onBackPressed();
                break;
        }
    }


    private void initView() {
        mDataAdapter = new DataAdapter(this);
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_red_light);
        // Posted to the view's queue so the spinner is turned on after the view is attached.
        // initData's error path posts its stop the same way, keeping the two in order.
        swipe.post(new Runnable() {
            @Override
            public void run() {
                swipe.setRefreshing(true);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Dp2Px turns the 10dp gap into pixels for this screen's density. The decoration adds that
        // gap under every child view.
        final SpaceItemDecoration decoration=new SpaceItemDecoration(Dp2Px(this, 10));
        recyclerView.addItemDecoration(decoration);
        // The RecyclerView gets the wrapper, not mDataAdapter. Item changes from
        // DataAdapter.addAll are reported on the inner adapter.
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mDataAdapter);
        recyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Scrolling reaches onLoadNextPage through this listener. Pull-to-refresh is wired
        // separately just below.
        recyclerView.addOnScrollListener(mOnScrollListener);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts over at page 1 once page 1 has come (refreshData), so the
                // next load-more asks for page 2; a failed refresh keeps the list and its page.
                refreshData();
            }
        });

    }

    /**
     * First load, always page 1. It does not touch page, which already starts at 1, or the footer
     * state.
     */
    private void initData() {
        OkHttpUtils.post("https://api.showlist.example/index.php?p=api")
                .tag(this)
                .params("name", "activityIndex")
                .params("token", "1")
                .params("action", "index")
                .params("citycode", "4406")
                .params("page", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray arydata = jsonObject.getJSONArray("data");
                            List<ShowEntity> showEntities = new ArrayList<>();
                            for (int i = 0; i < arydata.length(); i++) {
                                JSONObject jsondata = arydata.getJSONObject(i);
                                String aid = jsondata.getString("aid");
                                String title = jsondata.getString("title");
                                String pic = jsondata.getString("pic");
                                String address = jsondata.getString("address");
                                String start_str = jsondata.getString("start_str");
                                String end_str = jsondata.getString("end_str");
                                String status_str = jsondata.getString("status_str");
                                ShowEntity showEntity = new ShowEntity();
                                showEntity.setAid(aid);
                                showEntity.setTitle(title);
                                showEntity.setPic(pic);
                                showEntity.setAddress(address);
                                showEntity.setStart_str(start_str);
                                showEntity.setEnd_str(end_str);
                                showEntity.setStatus_str(status_str);
                                showEntities.add(showEntity);
                            }
                            // Appends rather than replaces, then notifies the wrapper as a whole,
                            // so the footer is laid out again as well.
                            mDataAdapter.addAll((ArrayList<ShowEntity>) showEntities);
                            notifyDataSetChanged();
                            swipe.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipe.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Posted like the spinner's start in initView, so a failure that comes back
                        // before the first layout cannot be undone by that start.
                        swipe.post(new Runnable() {
                            @Override
                            public void run() {
                                swipe.setRefreshing(false);
                            }
                        });
                        Toast.makeText(ShowActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Runs on pull-to-refresh. The current list stays on screen until page 1 has been parsed.
     */
    private void refreshData() {
        OkHttpUtils.post("https://api.showlist.example/index.php?p=api")
                .tag(this)
                .params("name", "activityIndex")
                .params("token", "1")
                .params("action", "index")
                .params("citycode", "4406")
                .params("page", "1")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            JSONArray arydata = jsonObject.getJSONArray("data");
                            List<ShowEntity> showEntities = new ArrayList<>();
                            for (int i = 0; i < arydata.length(); i++) {
                                JSONObject jsondata = arydata.getJSONObject(i);
                                String aid = jsondata.getString("aid");
                                String title = jsondata.getString("title");
                                String pic = jsondata.getString("pic");
                                String address = jsondata.getString("address");
                                String start_str = jsondata.getString("start_str");
                                String end_str = jsondata.getString("end_str");
                                String status_str = jsondata.getString("status_str");
                                ShowEntity showEntity = new ShowEntity();
                                showEntity.setAid(aid);
                                showEntity.setTitle(title);
                                showEntity.setPic(pic);
                                showEntity.setAddress(address);
                                showEntity.setStart_str(start_str);
                                showEntity.setEnd_str(end_str);
                                showEntity.setStatus_str(status_str);
                                showEntities.add(showEntity);
                            }
                            // Only after a parsed page 1 is the counter reset, the old items
                            // dropped and the new ones added. Done in this order, the adapter
                            // never shows both lists at once.
                            page = 1;
                            mDataAdapter.clearAll();
                            mDataAdapter.addAll((ArrayList<ShowEntity>) showEntities);
                            swipe.setRefreshing(false);
                            // Resets the footer to Normal, so a list that had reached TheEnd can
                            // load more again after a refresh.
                            mHandler.sendEmptyMessage(-1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipe.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        swipe.setRefreshing(false);
                        Toast.makeText(ShowActivity.this, "网络好像断开了哟", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Inner list adapter. It binds each ShowEntity to a card and reports its own insertions to
     * RecyclerView observers.
     */
    private class DataAdapter extends RecyclerView.Adapter {
        private ArrayList<ShowEntity> mDataList = new ArrayList<ShowEntity>();
        private LayoutInflater mLayoutInflater;

        public DataAdapter(Context context) {
            super();
            mLayoutInflater = LayoutInflater.from(context);
        }

        /**
         * Appends list and reports the new range by position. For example, with 10 items and 10
         * more, it reports 10 items inserted from index 10.
         */
        public void addAll(ArrayList<ShowEntity> list) {
            int lastIndex = mDataList.size();
            // ArrayList.addAll returns false for an empty list, so an empty page sends no insert
            // notice.
            if (mDataList.addAll(list)) {
                notifyItemRangeInserted(lastIndex, list.size());
            }
        }

        /**
         * Empties the list and tells observers everything changed, since the old positions no
         * longer exist.
         */
        private void clearAll() {
            mDataList.clear();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same card layout. viewType is not looked at.
            return new ViewHolder(mLayoutInflater.inflate(R.layout.show_item_card, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Captured as final so the click listener below opens the entry bound at this moment,
            // even after the holder is reused.
            final ShowEntity item = mDataList.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            Glide.with(ShowActivity.this).load(item.getPic()).into(viewHolder.picIv);
            viewHolder.titleTv.setText(item.getTitle());
            // Both dates are cut to at most their first 16 characters (see ShowDetailActivity.minute).
            viewHolder.timeTv.setText(ShowDetailActivity.minute(item.getStart_str()) + "至" + ShowDetailActivity.minute(item.getEnd_str()));
            viewHolder.mapTv.setText(item.getAddress());
            viewHolder.statusTv.setText(item.getStatus_str());
            // The card's click passes only the aid to ShowDetailActivity, under the extra key
            // "aid".
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent1 = new Intent(ShowActivity.this, ShowDetailActivity.class);
                    intent1.putExtra("aid", item.getAid());
                    startActivity(intent1);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView picIv;
            private TextView titleTv;
            private TextView timeTv;
            private TextView mapTv;
            private TextView statusTv;
            private CardView cardView;

            /**
             * Looks each child view up once, when the holder is made, so onBindViewHolder does no
             * findViewById calls.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                picIv = (ImageView) itemView.findViewById(R.id.picIv);
                titleTv = (TextView) itemView.findViewById(R.id.titleTv);
                timeTv = (TextView) itemView.findViewById(R.id.textView24);
                mapTv = (TextView) itemView.findViewById(R.id.textView26);
                statusTv = (TextView) itemView.findViewById(R.id.textView25);
                cardView= (CardView) itemView.findViewById(R.id.card_view);
            }
        }
    }

    /**
     * Converts dp to whole pixels, rounding half up. At density 2.75, 10dp gives 27.5 + 0.5 = 28.
     * At density 1.5 it gives 15 + 0.5 = 15.5, which truncates to 15.
     */
    public int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates toward zero, so adding 0.5 first gives rounding for positive values
        // only.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Spacing between rows. It sets only the bottom offset, so the gap also falls below the last
     * child.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // The offsets from super are kept, and only bottom is overwritten with the fixed pixel
            // gap.
            outRect.bottom = space;
        }
    }

    // -3: network error footer with retry, -2: refresh the list, -1: footer back to normal
    private static class PreviewHandler extends Handler {
        /**
         * Weak, so a message still in the queue does not keep a closed activity in memory.
         */
        private WeakReference<ShowActivity> ref;

        PreviewHandler(ShowActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped without
            // touching its views.
            final ShowActivity activity = ref.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // The error footer gets mFooterClick, so tapping it retries the page that failed.
                case -3:
                    RecyclerViewStateUtils.setFooterViewState(activity, activity.recyclerView, 3,
                            LoadingFooter.State.NetWorkError, activity.mFooterClick);
                    break;
                case -2:
                    activity.notifyDataSetChanged();
                    break;
                case -1:
                    // This overload takes no activity or click listener. Normal is the state
                    // onLoadNextPage treats as free to start a new load.
                    RecyclerViewStateUtils.setFooterViewState(activity.recyclerView, LoadingFooter.State.Normal);
                    break;
            }

        }
    }

    /**
     * Notifies the wrapper set on the RecyclerView, not mDataAdapter, so header and footer rows
     * are redrawn too.
     */
    private void notifyDataSetChanged() {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Appends a parsed page through DataAdapter.addAll. It is called from both load-more paths.
     */
    public void addItems(ArrayList<ShowEntity> list) {
        mDataAdapter.addAll(list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with the activity itself. These are the requests made in
        // initData and refreshData.
        OkHttpUtils.getInstance().cancelTag(this);
    }

}
