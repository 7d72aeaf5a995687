/*
 * Shows the user's saved goods and saved shops as two fragments in one container, switched by two
 * radio buttons. setView builds or reuses the fragments and adds the goods fragment, and
 * addListener then wires the buttons to MyButtonListener, which hides the current fragment and
 * shows the chosen one. The shop fragment is added only the first time it is picked. currentIndex
 * and selectedIndex hold the shown and chosen page as indexes into fragmentArray and btnArray.
 */
package com.example.jingying02.view;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.example.jingying02.R;
import com.example.jingying02.adapter.CollectionGoodsAdapter;
import com.example.jingying02.fragment.CollectionGoodsFragment;
import com.example.jingying02.fragment.CollectionShopFragment;

public class MyCollectionActivity extends FragmentActivity{

	/**
	 * Index 0 is the goods button and index 1 the shop button, matching the order of
	 * fragmentArray.
	 */
	RadioButton[] btnArray = new RadioButton[2];
	RadioGroup radioGroup1;
	CollectionGoodsFragment collectionGoodsFragment;
	CollectionShopFragment collectionShopFragment;
	Fragment[] fragmentArray = null;
	/**
	 * Both default to 0, the goods page; setView sets currentIndex to 1 only when a restored shop
	 * fragment is visible.
	 */
	int currentIndex,selectedIndex;
	MyButtonListener myButtonListener;
	CollectionGoodsAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window
			.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			//更新标志后在VSIBILITY_FLAG标志是激活状态
			window.getDecorView()
			.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// lower api
			setTheme(R.style.AppTheme_NoActionBar);
		}
		setContentView(R.layout.activity_my_collection);
		setView();
		addListener();
	}

	/**
	 * 添加监听器
	 */
	private void addListener() {
		myButtonListener = new MyButtonListener();
		// btnArray is filled in setView, so setView must run first or these calls throw on null
		// buttons.
		for(int i=0;i<btnArray.length;i++){
			btnArray[i].setOnClickListener(myButtonListener);
		}
	}

	/**
	 * 设置布局视图
	 */
	private void setView(){
		btnArray[0] = (RadioButton) findViewById(R.id.radio0);
		btnArray[1] = (RadioButton) findViewById(R.id.radio1);
		btnArray[0].setChecked(true);
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		collectionGoodsFragment = new CollectionGoodsFragment();
		collectionShopFragment = new CollectionShopFragment();
		//旋转屏幕等重建时，系统已恢复原来的页面：沿用它们和正在显示的那页，不再叠加新的页面
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			if (fragment instanceof CollectionGoodsFragment) {
				collectionGoodsFragment = (CollectionGoodsFragment) fragment;
			} else if (fragment instanceof CollectionShopFragment) {
				collectionShopFragment = (CollectionShopFragment) fragment;
				// A restored shop fragment that is not hidden was the visible page, so
				// currentIndex becomes 1; a hidden one leaves the goods page current.
				currentIndex = fragment.isHidden() ? 0 : 1;
			}
		}
		fragmentArray = new Fragment[]{collectionGoodsFragment,collectionShopFragment};
			
		FragmentManager fragmentManager = getSupportFragmentManager();
				
		// The goods fragment is added only when it is not already attached, so a restored instance
		// is not added a second time.
		if (!collectionGoodsFragment.isAdded()) {
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.fragment_container, collectionGoodsFragment);
			fragmentTransaction.show(collectionGoodsFragment);
			fragmentTransaction.commit();
		}
	}
	
	public void doClick(View v){
		switch (v.getId()) {
		case R.id.imageView1:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private class MyButtonListener implements View.OnClickListener{
		
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.radio0:
					selectedIndex=0;
					break;
				case R.id.radio1:
					selectedIndex=1;
					break;
				default:
					break;
				}
				
				// A click on the page already shown changes nothing; a click whose id matches
				// neither case keeps the previous selectedIndex and therefore also does nothing.
				if (selectedIndex!=currentIndex) {
					FragmentTransaction fragmentTransaction = getSupportFragmentManager()
							.beginTransaction();
					fragmentTransaction.hide(fragmentArray[currentIndex]);
					// The shop fragment is added on its first selection; after that it is only
					// shown or hidden, which keeps its state between switches.
					if (!fragmentArray[selectedIndex].isAdded()) {
						fragmentTransaction.add(R.id.fragment_container, fragmentArray[selectedIndex]);
					}
					fragmentTransaction.show(fragmentArray[selectedIndex]);
					fragmentTransaction.commit();
					// The buttons' selected state follows the page, and currentIndex is updated
					// last because the hide above still needed the old index.
					btnArray[currentIndex].setSelected(false);
					btnArray[selectedIndex].setSelected(true);
					currentIndex=selectedIndex;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
