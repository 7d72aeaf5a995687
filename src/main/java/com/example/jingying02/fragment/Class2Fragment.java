/*
 * Shows a two-pane category browser: a left list of top categories and a right three-column grid
 * where each category header is followed by its subcategories. onCreateView starts a POST for
 * categories and subcategories, and its success callback fills brandEntities before building both
 * lists through initView. The panes stay in step both ways: scrolling the grid selects the
 * category whose header reaches the top, and tapping a category scrolls the grid to it. Both
 * directions depend on the flat layout from generateItems, where each header sits at its category
 * index plus the sizes of all earlier subcategory lists.
 */
package com.example.jingying02.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.jingying02.R;
import com.example.jingying02.adapter.CategoryAdapter;
import com.example.jingying02.adapter.HeaderItemAdapterDelegate;
import com.example.jingying02.adapter.SampleAdapter;
import com.example.jingying02.adapter.TextItemAdapterDelegate;
import com.example.jingying02.entity.BrandChildEntity;
import com.example.jingying02.entity.BrandEntity;
import com.example.jingying02.view.MessageActivity;
import com.example.jingying02.view.ScannerActivity;
import com.example.jingying02.view.SearchResultActivity;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import info.solvatra.stickyheader.widget.DefaultHeaderSpanSizeProvider;
import info.solvatra.stickyheader.widget.StickyHeaderItemDecoration;
import info.solvatra.stickyheader.widget.StickyHeaderSpanSizeLookup;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Class2Fragment extends Fragment implements CategoryAdapter.OnItemClickListener {

    /**
     * Root view, inflated without a parent in onCreateView and searched by initView.
     */
    View view;
    /**
     * Categories parsed from the response; shared by the category adapter, generateItems,
     * getSortType and the scroll code.
     */
    List<BrandEntity> brandEntities = new ArrayList<>();
    private RecyclerView recyclerviewCategory;
    private RecyclerView recyclerviewList;
    private CategoryAdapter categoryAdapter;
    /**
     * Index whose selected flag is currently set; changeSelected clears that entry first, so it
     * must stay a valid index into brandEntities.
     */
    private int oldSelectedPosition = 0;
    private LinearLayoutManager mListLayoutManager;
    HeaderItemAdapterDelegate headerDelegate;
    private LinearLayoutManager mCategoryLayoutManager;
    /**
     * needMove and movePosition carry a pending scroll from moveToPosition to the next scroll
     * callback, once the target row has been laid out.
     */
    private boolean needMove = false;
    private int movePosition;
    private ImageView scanIv;
    private ImageView messageIv;
    private EditText editText1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.class2_fragment, null);
        // Views are not wired here; initView runs only after the network data arrives.
        initData();
        return view;
    }

    private void initView() {
        scanIv = (ImageView) view.findViewById(R.id.imageView28);
        messageIv = (ImageView) view.findViewById(R.id.imageView29);
        recyclerviewCategory = (RecyclerView) view.findViewById(R.id.recyclerview_category);
        recyclerviewList = (RecyclerView) view.findViewById(R.id.recyclerview_list);
        editText1 = (EditText) view.findViewById(R.id.editText1);
        // TYPE_NULL keeps the soft keyboard from opening; the field only acts as a button to the
        // search screen.
        editText1.setInputType(InputType.TYPE_NULL);
        editText1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                boolean suc=false;
                // Only the finger-up event opens search and is reported as handled; other events
                // return false and go on to the EditText.
                if(event.getAction() == MotionEvent.ACTION_UP){

                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    startActivity(intent);
                    suc=true;
                }
                return suc;
            }
        });
        scanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ScannerActivity.class);
                startActivity(intent);
            }
        });
        messageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                startActivity(intent);
            }
        });

        // Flat list of BrandEntity headers, each followed by its BrandChildEntity rows; the
        // adapter and the header delegate are given this one list.
        List<Object> data = generateItems();
        TextItemAdapterDelegate itemDelegate = new TextItemAdapterDelegate(getActivity());
        headerDelegate = new HeaderItemAdapterDelegate(data);
        SampleAdapter adapter = new SampleAdapter<>(data);
        adapter.addDelegate(itemDelegate);
        adapter.addDelegate(headerDelegate);

        // Three columns per row; the span lookup is given the header delegate so header positions
        // can be sized apart from item cells.
        mListLayoutManager = new GridLayoutManager(getActivity(), 3);
        ((GridLayoutManager) mListLayoutManager).setSpanSizeLookup(new StickyHeaderSpanSizeLookup(new DefaultHeaderSpanSizeProvider((GridLayoutManager) mListLayoutManager), headerDelegate));


        ViewGroup sticky = (ViewGroup) view.findViewById(R.id.sticky);
        recyclerviewList.setLayoutManager(mListLayoutManager);
        // The decoration is given the sticky container and the theme's window background colour,
        // resolved by getThemeColorAttribute.
        recyclerviewList.addItemDecoration(
                new StickyHeaderItemDecoration(
                        mListLayoutManager,
                        headerDelegate,
                        sticky,
                        getThemeColorAttribute(getActivity(), android.R.attr.windowBackground)));
        recyclerviewList.setAdapter(adapter);

        mCategoryLayoutManager = new LinearLayoutManager(getActivity());
        recyclerviewCategory.setLayoutManager(mCategoryLayoutManager);
        // The category pane reads the same brandEntities list, so its row indexes match the
        // category order of the grid headers.
        categoryAdapter = new CategoryAdapter(brandEntities, getActivity());
        categoryAdapter.setOnItemClickListener(this);
        recyclerviewCategory.setAdapter(categoryAdapter);

        // API 23 and up use View.setOnScrollChangeListener; older versions get a
        // RecyclerView.OnScrollListener with the same body.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerviewList.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    // While the list end is not fully visible, a header at the first fully visible
                    // position selects its category; once the last item is fully visible the last
                    // category is selected, because a short final group may never bring its header
                    // to the top.
                    int firstVisibleItem = mListLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItem = mListLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItem != mListLayoutManager.getItemCount() - 1) {
                        if (headerDelegate.isHeader(firstVisibleItem)) {
                            int sort = getSortType(firstVisibleItem);
                            changeSelected(sort);
                        }
                    } else {
                        changeSelected(categoryAdapter.getItemCount() - 1);
                    }


                    // Second half of a far jump from moveToPosition: the target is now on screen,
                    // so it is scrolled up to 28 dp below the list top. Example: target 4 with
                    // first visible 2 gives child 2; a top of 300 px at density 2.0 scrolls by 300
                    // - 56 = 244.
                    if (needMove) {
                        needMove = false;
                        int n = movePosition - mListLayoutManager.findFirstVisibleItemPosition();
                        if (n >= 0 && n < recyclerviewList.getChildCount()) {
                            int top = recyclerviewList.getChildAt(n).getTop() - dip2px(getActivity(), 28);
                            recyclerviewList.scrollBy(0, top);
                        }
                    }
                }
            });
        } else {
            recyclerviewList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Same selection and pending-scroll steps as the API 23 listener above.
                    int firstVisibleItem = mListLayoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItem = mListLayoutManager.findLastCompletelyVisibleItemPosition();
                    if (lastVisibleItem != mListLayoutManager.getItemCount() - 1) {
                        if (headerDelegate.isHeader(firstVisibleItem)) {
                            int sort = getSortType(firstVisibleItem);
                            changeSelected(sort);
                        }
                    } else {
                        changeSelected(categoryAdapter.getItemCount() - 1);
                    }

                    if (needMove) {
                        needMove = false;
                        int n = movePosition - mListLayoutManager.findFirstVisibleItemPosition();
                        if (n >= 0 && n < recyclerviewList.getChildCount()) {
                            int top = recyclerviewList.getChildAt(n).getTop() - dip2px(getActivity(), 28);
                            recyclerviewList.scrollBy(0, top);
                        }
                    }

                }
            });
        }
    }

    // Counts how many categories start at or before the given list position.
    public int getSortType(int firstVisibleItem) {
        // Walks the categories, adding each one's subcategory count plus one for its header to
        // find where the next starts; returns the index of the last category starting at or before
        // the position, or -1 if none. Example with 2 and 3 subcategories: headers sit at 0 and 3,
        // so position 3 gives 1 and position 2 gives 0.
        int sort = -1;
        int itemCount = 0;
        for (int i = 0; i < brandEntities.size(); i++) {
            if (firstVisibleItem >= itemCount) {
                sort++;
                itemCount = itemCount + brandEntities.get(i).getBrandChildEntities().size() + 1;
            } else {
                break;
            }
        }

        return sort;
    }

    /**
     * Resolves a theme attribute, following references, and returns the raw data word, which holds
     * the colour value when the attribute resolves to a colour.
     */
    private static int getThemeColorAttribute(Context ctx, int attribute) {
        final TypedValue typedValue = new TypedValue();
        ctx.getTheme().resolveAttribute(attribute, typedValue, true);

        return typedValue.data;
    }

    /**
     * The order matters: getSortType and moveToThisSortFirstItem compute positions assuming each
     * header is directly followed by all of its children.
     */
    private List<Object> generateItems() {

        List<Object> data = new ArrayList<>();

        for (int i = 0; i < brandEntities.size(); ++i) {
            BrandEntity brandEntity = brandEntities.get(i);
            data.add(brandEntity);
            List<BrandChildEntity> brandChildEntities = brandEntity.getBrandChildEntities();
            for (int j = 0; j < brandChildEntities.size(); j++) {
                BrandChildEntity brandChildEntity = brandChildEntities.get(j);
                data.add(brandChildEntity);
            }
        }
        return data;
    }

    /**
     * n is the first subcategory of the target group, so n - 1 is its header. A header at or above
     * the first fully visible row is brought to the top by scrollToPosition; a header already on
     * screen is scrolled by its top offset; a header below the screen only gets
     * scrollToPosition(n), which leaves it at the bottom, so the final alignment is handed to the
     * scroll listener through needMove.
     */
    private void moveToPosition(int n) {
        int firstItem = mListLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastItem = mListLayoutManager.findLastCompletelyVisibleItemPosition();
        if (n - 1 <= firstItem) {
            recyclerviewList.scrollToPosition(n - 1);
        } else if (n - 1 <= lastItem) {
            // The child index is taken relative to the first partly visible row, because
            // getChildAt counts only attached views.
            int top = recyclerviewList.getChildAt(n - 1 - mListLayoutManager.findFirstVisibleItemPosition()).getTop();
            recyclerviewList.scrollBy(0, top);
        } else {
            recyclerviewList.scrollToPosition(n);
            movePosition = n;
            needMove = true;
        }
    }

    @Override
    public void onItemClick(int position) {
        // Selection is set first so the category pane updates at once; the scroll that follows may
        // call changeSelected again from the listener.
        changeSelected(position);
        moveToThisSortFirstItem(position);
    }

    /**
     * Position of the tapped category's first subcategory: all earlier subcategories, plus one
     * header per earlier category, plus this category's header. Example: a first category with 2
     * children and a tap on index 1 give 2 + 1 + 1 = 4.
     */
    private void moveToThisSortFirstItem(int position) {
        movePosition = 0;
        for (int i = 0; i < position; i++) {
            movePosition = movePosition + brandEntities.get(i).getBrandChildEntities().size();
        }
        movePosition = movePosition + position;
        movePosition = movePosition + 1;
        moveToPosition(movePosition);
    }

    private void changeSelected(int position) {
        // Only two flags change, then the whole category list is redrawn.
        brandEntities.get(oldSelectedPosition).setSeleted(false);
        brandEntities.get(position).setSeleted(true);
        recyclerviewCategory.scrollToPosition(position);
        oldSelectedPosition = position;
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Converts dp to pixels, adding 0.5 so positive values round to nearest; e.g. 3 dp at density
     * 1.5 gives 4.5 + 0.5 = 5.0, cast to 5.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    private void initData() {
        // The POST is tagged with this fragment so onDestroyView can cancel it; cacheKey names the
        // entry the library caches the response under.
        PostRequest postRequest = OkHttpUtils.post("https://api.shop.example/index.php?p=api")
                .tag(this)
                .cacheKey("classCache")

                .params("name", "appCategory")
                .params("token", "1")
                .params("action", "CateAndBrand");
        // The list is cleared first, so a view made again does not show the categories twice.
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {

                try {
                    // Expects data as an array of categories, each with cateid, name and a subcate
                    // array whose entries carry cateid, name and appico; a missing key throws and
                    // ends parsing.
                    JSONObject jsonObject = new JSONObject(s);
                    JSONArray arydata = jsonObject.getJSONArray("data");
                    brandEntities.clear();
                    for (int i = 0; i < arydata.length(); i++) {
                        JSONObject datajson = arydata.getJSONObject(i);
                        String cateid = datajson.getString("cateid");
                        String name = datajson.getString("name");
                        JSONArray arysubcate = datajson.getJSONArray("subcate");

                        List<BrandChildEntity> brandChildEntites = new ArrayList<>();
                        for (int j = 0; j < arysubcate.length(); j++) {
                            JSONObject subcatejson = arysubcate.getJSONObject(j);
                            String childcateid = subcatejson.getString("cateid");
                            String childname = subcatejson.getString("name");
                            String appico = subcatejson.getString("appico");
                            BrandChildEntity brandChildEntity = new BrandChildEntity();
                            brandChildEntity.setCateid(childcateid);
                            brandChildEntity.setName(childname);
                            brandChildEntity.setAppico(appico);
                            brandChildEntites.add(brandChildEntity);
                        }
                        BrandEntity brandEntity = new BrandEntity();
                        brandEntity.setCateid(cateid);
                        brandEntity.setName(name);
                        brandEntity.setBrandChildEntities(brandChildEntites);
                        brandEntities.add(brandEntity);
                    }
                    // Builds every view and adapter now; each success runs initView again with the
                    // fresh list.
                    updateAdapter();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    private void updateAdapter() {
        initView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the request tagged in initData so its callback is not left pending for a view
        // that is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
