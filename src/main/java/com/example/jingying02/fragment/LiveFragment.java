/*
 * Builds a shop home screen with an auto-scrolling banner carousel above a strip of category tabs,
 * where each tab has a pager page of goods. onCreateView wires the views, then posts a home
 * request whose reply fills the banners and the tabs. updateCategory then creates one page and one
 * goods request per tab, and the goods pager is rebuilt whenever a goods reply arrives. The lists
 * radioButtons, pages and fragments are index-aligned: index 0 is the "发现" tab with no category
 * id, and index i uses categoryEntities.get(i-1). Pulling up loads the next page for the checked
 * tab and grows the pager height by page count, while scrolling moves the tab strip between two
 * holders so it sticks at the top.
 */
package com.example.jingying02.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.jingying02.R;
import com.example.jingying02.base.BasePagerListener;
import com.example.jingying02.entity.CategoryEntity;
import com.example.jingying02.entity.GoodsEntity;
import com.example.jingying02.entity.PageModule;
import com.example.jingying02.view.MyScrollView;
import com.example.jingying02.view.WebViewActivity;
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

public class LiveFragment extends Fragment implements
		MyScrollView.OnScrollListener {
	View view;
	FrameLayout bannerLayoutId;
	ViewPager viewPager,viewPager01;
	LinearLayout dotlayout;
	MyScrollView scrollView;
	LinearLayout search01,search02;
	HorizontalScrollView horizontalLayout;
	/**
	 * Banner image URLs, kept in the same order as links so banner index i opens links.get(i).
	 */
	List<String> banners;
	List<String> links;
	List<RadioButton> radioButtons;
	List<CategoryEntity> categoryEntities;
	/**
	 * Number of goods pages loaded per tab, index-aligned with radioButtons; each starts at 1 and
	 * is raised only by a successful load-more reply.
	 */
	List<Integer> pages;
	RadioGroup radioGroup;
	/**
	 * One page per tab in tab order; the same list object is handed to every MyFragmentAdapter, so
	 * later additions show up in its count.
	 */
	ArrayList<MyPagerFragment> fragments;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.live_fragment, null);
		PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
		ptrl.setOnPullListener(new MyPullListener());
		// These lists must exist before setView and LoadData, because the reply handlers and click
		// listeners append to them and read them.
		radioButtons = new ArrayList<RadioButton>();
		fragments = new ArrayList<MyPagerFragment>();
		// setView has to run first: the home reply uses viewPager, radioGroup and bannerLayoutId,
		// which are looked up here.
		setView();
		LoadData();
		return view;
	}

	private void LoadData() {
		// The 3000 passed to HttpUtils is its connection timeout in milliseconds; every request in
		// this class uses the same value.
		HttpUtils httpUtils = new HttpUtils(3000);
		String url = "https://api.shop.example/index.php?p=api";
		RequestParams params = new RequestParams();
		params.addBodyParameter("name", "shopHome");
		params.addBodyParameter("token", "123");
		params.addBodyParameter("shop", "demoshop");
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// 界面已离开(fragment已脱离activity)
						if (getActivity() == null) {
							return;
						}
						String json = responseInfo.result;
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(json);
							JSONObject datajson = jsonObject.getJSONObject("data");
							//电商广告轮播图
							JSONArray aryadlist = datajson.getJSONArray("adlist");
							// pageModules and links are filled in one loop, so a banner's image
							// and its target link share an index.
							List<PageModule> pageModules = new ArrayList<PageModule>();
							links = new ArrayList<String>();
							for(int i=0;i<aryadlist.length();i++){
								JSONObject jsonadlist = aryadlist.getJSONObject(i);
								String pic = jsonadlist.getString("pic");
								String link = jsonadlist.getString("link");
								links.add(link);
								PageModule pageModule = new PageModule();
								pageModule.setPic(pic);
								pageModules.add(pageModule);
							}
							// With an empty adlist the carousel is never set up, which also keeps
							// the modulo by banners.size() in the adapter and listener from
							// running with zero.
							if(pageModules.size() != 0){
								updateBanner(pageModules);
							}
							//电商商品的分类
							JSONArray arycategory = datajson.getJSONArray("cagetory");
							categoryEntities = new ArrayList<CategoryEntity>();
							for(int i=0;i<arycategory.length();i++){
								JSONObject jsoncategory = arycategory.getJSONObject(i);
								String name = jsoncategory.getString("name");
								String cateid = jsoncategory.getString("cateid");
								CategoryEntity categoryEntity = new CategoryEntity();
								categoryEntity.setName(name);
								categoryEntity.setCateid(cateid);
								categoryEntities.add(categoryEntity);
							}
							// Tab titles are "发现" followed by every category name, so they are one
							// longer than categoryEntities; with 3 categories there are 4 tabs.
							List<String> categories = new ArrayList<String>();
							categories.add(0, "发现");
							for(int i=0;i<arycategory.length();i++){
								JSONObject jsoncate = arycategory.getJSONObject(i);
								String name = jsoncate.getString("name");
								categories.add(name);
							}
							updateCategory(categories);						
							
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
	 * For each title this adds a styled tab, records page 1, creates an empty page fragment and
	 * posts a page-1 goods request whose reply fills that fragment; it then selects tab 0 and
	 * attaches the page listener.
	 */
	protected void updateCategory(final List<String> categories) {
		pages = new ArrayList<Integer>();
		for(int i=0;i<categories.size();i++){
			final int j = i;
			RadioButton radioButton = new RadioButton(getActivity());
			radioButton.setText(categories.get(i));
			radioButton.setTextColor(Color.GRAY);
			radioButton.setBackgroundResource(R.drawable.radiobtn_bg_selector);
			radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Padding and height are given in dp and converted per device, so tabs keep the same
			// physical size across densities.
			radioButton.setPadding(Dp2Px(getActivity(), 30), 0, Dp2Px(getActivity(), 30), 0);
			radioButton.setGravity(Gravity.CENTER_VERTICAL);
			radioButton.setHeight(Dp2Px(getActivity(), 46));
			radioGroup.addView(radioButton);
			radioButtons.add(i, radioButton);
			pages.add(1);
			try {
				// Pauses the calling thread for 100 ms before each tab's request is sent.
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			HttpUtils httpUtils = new HttpUtils(3000);
			String url = "https://api.shop.example/index.php?p=api";
			RequestParams params = new RequestParams();
			params.addBodyParameter("name", "appGoodSearch");
			params.addBodyParameter("action", "search");
			params.addBodyParameter("limit", "8");
			params.addBodyParameter("page", "1");
			params.addBodyParameter("token", "123");
			params.addBodyParameter("shop", "demoshop");
			// Tab 0 sends no cateid, so its request is an uncategorised search; tab i filters by
			// category i-1.
			if(i>0){
				params.addBodyParameter("cateid", categoryEntities.get(i-1).getCateid());
			}
			// 每个分类的页面按分类顺序先建好，回来的商品再填进它自己的页面
			final MyPagerFragment fragment = new MyPagerFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("goods", new ArrayList<GoodsEntity>());
			fragment.setArguments(bundle);
			// Adding here, before the reply arrives, keeps fragments.get(i) matched to
			// radioButtons.get(i) and pages.get(i), which onLoadMore relies on.
			fragments.add(fragment);
			
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (getActivity() == null) {
						return;
					}
					String json = responseInfo.result;
					JSONObject jsonObject;
					List<GoodsEntity> goodsEntities = new ArrayList<GoodsEntity>();
					try {
						jsonObject = new JSONObject(json);
						JSONObject jsondata = jsonObject.getJSONObject("data");
						JSONArray arylist = jsondata.getJSONArray("list");
						for(int i=0;i<arylist.length();i++){
							JSONObject goodsjson = arylist.getJSONObject(i);
							String goodsid = goodsjson.getString("goodsid");
							String title = goodsjson.getString("title");
							String pic = goodsjson.getString("pic");
							String sell = goodsjson.getString("sell");
							String price = goodsjson.getString("price");
							String oldprice = goodsjson.getString("oldprice");
							String shopid = goodsjson.getString("shopid");
							GoodsEntity goodsEntity = new GoodsEntity();
							goodsEntity.setGoodsid(goodsid);
							goodsEntity.setTitle(title);
							goodsEntity.setPic(pic);
							goodsEntity.setSell(sell);
							goodsEntity.setPrice(price);
							goodsEntity.setOldprice(oldprice);
							goodsEntity.setShopid(shopid);
							goodsEntities.add(goodsEntity);
						}
						// The callback fills the fragment captured for this tab, not whichever
						// page is currently visible.
						fragment.changeGridview(goodsEntities);
						// A fresh adapter over the whole fragment list is set on every goods
						// reply; with POSITION_NONE the pager recreates its pages each time.
						MyFragmentAdapter adapter = new MyFragmentAdapter(getChildFragmentManager(),fragments);
						viewPager01.setAdapter(adapter);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					
					
				}
			});			
			radioButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// j is always below the button count at click time, so the modulo leaves it
					// unchanged and tab j opens page j.
					viewPager01.setCurrentItem(j%radioButtons.size());
				}
			});
		}
		viewPager01.setCurrentItem(0);
		// categories always holds "发现", so there is at least one tab to check here.
		radioButtons.get(0%radioButtons.size()).setChecked(true);
		setListener();
	}
	private void setListener() {
		viewPager01.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Scrolls the outer view so the goods pager's top sits 50 dp below the top of the
				// visible area.
				scrollView.smoothScrollTo(0, viewPager01.getTop()-Dp2Px(getActivity(), 50));
				radioButtons.get(position).setChecked(true);
				// The pager height follows the loaded page count; with 2 pages it becomes
				// Dp2Px(1046)*2 + Dp2Px(30) pixels.
				int page = pages.get(position);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager01.getLayoutParams();
				// Grow the pager with the number of loaded pages
				layoutParams.height=Dp2Px(getActivity(), 1046)*page + Dp2Px(getActivity(), 30);
				viewPager01.setLayoutParams(layoutParams);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}

	private void setView() {
		viewPager = (ViewPager) view.findViewById(R.id.viewpager01);
		viewPager01 = (ViewPager) view.findViewById(R.id.viewpager02);
		bannerLayoutId = (FrameLayout) view.findViewById(R.id.bannerLayoutId);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		Display d = getActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		// screenHalf is half the display width minus 50 px; on a 1080 px wide screen it is 490.
		final int screenHalf = d.getWidth()/2-50;
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Scroll the tab strip so the checked tab sits near the middle of the screen
				int scrollX = horizontalLayout.getScrollX();
				// The tab index is taken as checkedId minus one, wrapped by the button count, so
				// it depends on the checked ids running 1, 2, 3… in tab order.
				RadioButton rb = radioButtons.get((checkedId-1)%radioButtons.size());
				int left = rb.getLeft();
				int leftScreen = left - scrollX;
				// Worked case: left 900, scrollX 200 gives leftScreen 700, so with screenHalf 490
				// the strip scrolls 210 px right and the tab lands about mid-screen.
				horizontalLayout.smoothScrollBy(leftScreen-screenHalf, 0);
				
			}
		});
		scrollView = (MyScrollView) view.findViewById(R.id.scrollView1);
		scrollView.scrollBy(0, 0);
		scrollView.setOnScrollListener(this);
		search01 = (LinearLayout) view.findViewById(R.id.search01);
		search02 = (LinearLayout) view.findViewById(R.id.search02);
		// horizontalLayout is only read inside the check listener, which fires after tabs exist,
		// so finding it after that listener is set is fine.
		horizontalLayout = (HorizontalScrollView) view.findViewById(R.id.horizontalLayout);
	}

	/**
	 * Collects the image URLs, builds the dots, starts auto-advance, attaches the looping adapter,
	 * then sizes the banner to a 0.56 aspect ratio of the screen width.
	 */
	protected void updateBanner(List<PageModule> parseImage) {
		banners = new ArrayList<String>();
		for(int i = 0; i < parseImage.size(); i++){
			PageModule module = parseImage.get(i);
			String urlpic = module.getPic();
			banners.add(urlpic);
		}
		setBannerIndicator();
		setBannerScroller();
		viewPager.setAdapter(new BannerAdapter());
		// Starting at banners.size()*3 leaves earlier items to swipe back to; with 4 banners it
		// starts at item 12, and 12 % 4 = 0 shows the first image.
		viewPager.setCurrentItem(banners.size()*3);
		// The listener is attached after the initial setCurrentItem, so that jump does not move
		// the dots; setBannerIndicator has already enabled dot 0.
		viewPager.setOnPageChangeListener(bannerListener);
		
		//设置广告的高度
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		float ratio = 0;
		try{
			ratio = Float.parseFloat("0.56");
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		// On a 1080 px wide screen this gives 1080 * 0.56 = 604.8, truncated to 604 px.
		int height= (int) (width*ratio);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerLayoutId.getLayoutParams();
		layoutParams.height = height;
		bannerLayoutId.setLayoutParams(layoutParams);
	}
	
	/**
	 * Maps the endless pager position to a dot index and moves the enabled state from the previous
	 * dot to the new one; with 4 banners position 13 lights dot 1.
	 */
	private ViewPager.OnPageChangeListener bannerListener = new BasePagerListener(){
		public void onPageSelected(int position) {
			Log.i("TAG", "pos="+position);
			position = position%banners.size();
			dotlayout.getChildAt(position).setEnabled(true);//选中此条目
			dotlayout.getChildAt(prePos).setEnabled(false);
			prePos = position;
		}

	};
	/**
	 * Index of the dot currently enabled; starts at 0 to match the dot enabled in
	 * setBannerIndicator.
	 */
	private int prePos;
	
	/**
	 * While true, the auto-advance runnable reposts itself after each step.
	 */
	private boolean isScroller = true;
	private final Handler bannerHandler = new Handler();
	private void setBannerScroller() {
		// The first advance comes 8000 ms after setup, then every 3000 ms; onDestroyView removes
		// all pending posts from this handler.
		bannerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
				if(isScroller){
					bannerHandler.postDelayed(this, 3000);
				}
			}
		}, 8000);

	}

	private void setBannerIndicator() {
		// The dot container is looked up in the activity's view hierarchy, not in this fragment's
		// view.
		dotlayout = (LinearLayout) getActivity().findViewById(R.id.dotViewLayout1);
		// One disabled 10 dp dot per banner, each with a 20 dp left margin; only the first is
		// enabled afterwards.
		for (int i = 1; i <=  banners.size(); i++) {
			View dot = new View(getActivity());
			dot.setBackgroundResource(R.drawable.point_background);
			LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(Dp2Px(getActivity(), 10), Dp2Px(getActivity(), 10));
			params.leftMargin = Dp2Px(getActivity(), 20);
			dot.setLayoutParams(params );
			dot.setEnabled(false);
			dotlayout.addView(dot);
		}
		dotlayout.getChildAt(0).setEnabled(true);
	}

	/**
	 * Scales dp by screen density and rounds half up; at density 2.75, 10 dp gives 27.5 + 0.5 = 28
	 * px.
	 */
	public int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * Reports Integer.MAX_VALUE items so swiping never reaches an end; every position is mapped
	 * back to a banner by modulo.
	 */
	class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View v, Object object) {
			return v == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getActivity());
			// Each page gets its own BitmapUtils, which loads the image URL into the ImageView.
			BitmapUtils bitmapUtils = new BitmapUtils(getActivity());
			bitmapUtils.display(imageView, banners.get(position%banners.size()));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),WebViewActivity.class);
					// Uses the same modulo as the image, so tapping opens the link paired with the
					// banner shown.
					String link = links.get(position%banners.size());
					intent.putExtra("link", link);
					startActivity(intent);
					
				}
			});
			container.addView(imageView);
			return imageView;
		}
	}

	@Override
	public void onScroll(int scrollY) {
		int height = search02.getTop();
		if (scrollY >= height) {
			if (horizontalLayout.getParent() != search01) {
				search02.removeView(horizontalLayout);
				search01.addView(horizontalLayout);
			}
		} else {
			if (horizontalLayout.getParent() != search02) {
				search01.removeView(horizontalLayout);
				search02.addView(horizontalLayout);
			}
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 停止广告自动轮播，不再留住已销毁的界面
		bannerHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Refresh only ends the pull animation after 200 ms without reloading anything; load-more
	 * requests the next goods page for the checked tab.
	 */
	class MyPullListener implements PullToRefreshLayout.OnPullListener{

		@Override
		public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					pullToRefreshLayout.refreshFinish(0);
				}
			};
			handler.sendEmptyMessageDelayed(0, 200);
			
		}

		@Override
		public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
			
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					pullToRefreshLayout.loadmoreFinish(0);
					// Only the checked tab gets a request, and j and fragment are captured so the
					// reply updates that tab even if another tab is chosen later.
					for(int i=0;i<radioButtons.size();i++){
						if(radioButtons.get(i).isChecked()){
							int page = pages.get(i);
							// The requested page is the stored count plus one; a tab with 1 page
							// asks for "2".
							final String pagestr = String.valueOf(page+1);
							final int j = i;
							final MyPagerFragment fragment = fragments.get(i);
							HttpUtils httpUtils = new HttpUtils(3000);
							String url = "https://api.shop.example/index.php?p=api";
							RequestParams params = new RequestParams();
							params.addBodyParameter("name", "appGoodSearch");
							params.addBodyParameter("token", "123");
							params.addBodyParameter("action", "search");
							params.addBodyParameter("limit", "8");
							params.addBodyParameter("page", pagestr);
							params.addBodyParameter("shop", "demoshop");
							if(i>0){
								params.addBodyParameter("cateid", categoryEntities.get(i-1).getCateid());
							}
							
							httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(ResponseInfo<String> responseInfo) {
									if (getActivity() == null) {
										return;
									}
									String json = responseInfo.result;
									JSONObject jsonObject;
									List<GoodsEntity> goodsEntities = new ArrayList<GoodsEntity>();
									try {
										jsonObject = new JSONObject(json);
										// A non-empty data value grows the pager to the new page
										// count and records it in pages; an empty string takes the
										// no-argument changeGridview call instead.
										if(!jsonObject.getString("data").equals("")){
											LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager01.getLayoutParams();
											layoutParams.height=Dp2Px(getActivity(), 1046)*Integer.valueOf(pagestr) + Dp2Px(getActivity(), 30);
											// pages changes only when a reply arrives, so two
											// pulls before the first reply both ask for the same
											// page number.
											pages.set(j, Integer.valueOf(pagestr));
											viewPager01.setLayoutParams(layoutParams);
										}
										else{
											fragment.changeGridview();
										}
										JSONObject jsondata = jsonObject.getJSONObject("data");
										JSONArray arylist = jsondata.getJSONArray("list");
										for(int i=0;i<arylist.length();i++){
											JSONObject goodsjson = arylist.getJSONObject(i);
											String goodsid = goodsjson.getString("goodsid");
											String title = goodsjson.getString("title");
											String pic = goodsjson.getString("pic");
											String sell = goodsjson.getString("sell");
											String price = goodsjson.getString("price");
											String oldprice = goodsjson.getString("oldprice");
											String shopid = goodsjson.getString("shopid");
											GoodsEntity goodsEntity = new GoodsEntity();
											goodsEntity.setGoodsid(goodsid);
											goodsEntity.setTitle(title);
											goodsEntity.setPic(pic);
											goodsEntity.setSell(sell);
											goodsEntity.setPrice(price);
											goodsEntity.setOldprice(oldprice);
											goodsEntity.setShopid(shopid);
											goodsEntities.add(goodsEntity);
										}
										// The parsed goods of the new page go to the fragment of
										// the tab that was checked when the pull started.
										fragment.changeGridview(goodsEntities);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								}
								
								@Override
								public void onFailure(HttpException error, String msg) {
									
									
								}
							});	
						}
					}
					
				}
			};
			handler.sendEmptyMessageDelayed(0, 200);

		
		}
		
	}
	/**
	 * Serves the shared fragment list by position; returning POSITION_NONE makes the pager drop
	 * and re-add every page whenever the adapter changes.
	 */
	class MyFragmentAdapter extends FragmentPagerAdapter{
		private FragmentManager fm;  
	    private List<MyPagerFragment> fragments;
	    
	    public MyFragmentAdapter(FragmentManager fm) {
	        super(fm);
	        this.fm = fm;
	    }
	    public MyFragmentAdapter(FragmentManager fm, List<MyPagerFragment> fragments) {
	        super(fm);
	        this.fragments = fragments;
	    }

	    @Override
	    public int getCount() {
	        return fragments.size();
	    }

	    // Always report items as changed so pages are rebuilt on refresh
	    @Override
	    public int getItemPosition(Object object) {
	        return POSITION_NONE;
	    }

	    @Override
	    public Fragment getItem(int position) {
	        return fragments.get(position);
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        return super.instantiateItem(container, position);
	    }
		
	}
	
}
