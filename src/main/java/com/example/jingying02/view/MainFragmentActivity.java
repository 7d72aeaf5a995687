/*
 * Runs the app's main screen: a bottom bar of five radio buttons that switches between five
 * fragments in one container by hiding the current one and showing the chosen one. Each fragment
 * is added at most once, under its tab index as tag, so a recreated activity can find them again.
 * onCreate styles the status bar, builds the tabs in setupView, attaches the shared click
 * listener, asks the server whether a newer version exists, and registers a receiver that finishes
 * the activity on request. currentIndex is shared by setupView and the click listener and always
 * names the tab on screen.
 */
package com.example.jingying02.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.jingying02.R;
import com.example.jingying02.fragment.Class2Fragment;
import com.example.jingying02.fragment.IndexFragment;
import com.example.jingying02.fragment.Live2Fragment;
import com.example.jingying02.fragment.MeFragment;
import com.example.jingying02.fragment.ShopCartFragment;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.maiml.updatelibrary.utils.UpdateAppManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragmentActivity extends FragmentActivity {

    /**
     * Time of the last back press that showed the toast; it starts at 0, so the first press always
     * shows the toast.
     */
    private long mExitTime;

    /**
     * Tab buttons by index; the same index selects the fragment in fragmentArray and is its
     * fragment tag.
     */
    RadioButton[] btnArray = new RadioButton[5];

    /**
     * Tab order is index, class, live, shop cart, me, so radio3 shows the shop cart and radio4
     * shows the me page.
     */
    Fragment[] fragmentArray = null;

    RadioGroup radioGroup1;
    MyButtonListener myButtonListener;
    /**
     * currentIndex is the tab on screen; selectedIndex is set by a click and then compared against
     * it.
     */
    int currentIndex;
    int selectedIndex;

    IndexFragment indexFragment;
    Class2Fragment classFragment;
    Live2Fragment liveFragment;
    MeFragment meFragment;
    ShopCartFragment shopCartFragment;

    /**
     * Assigned only on Lollipop and later, and every use is behind the same version check.
     */
    Window window;

    MyBroadCastReceiver myBroadCastReceiver;

    private String permissionInfo;
    /**
     * Request code passed to requestPermissions in getPermissions.
     */
    private final int SDK_PERMISSION_REQUEST = 127;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later the content is laid out under a transparent status bar; older
        // versions get a theme without an action bar, which must be set before setContentView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setTheme(R.style.AppTheme_NoActionBar);
        }

        setContentView(R.layout.activity_main_fragment);

        // setupView must run before addListener, because addListener walks btnArray, which only
        // setupView fills.
        setupView();
        addListener();

        // The exception comes from looking up this app's own package info; if it is thrown, no
        // version check is sent and the screen still opens.
        try {
            checkVersion();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Both actions are delivered to the receiver, but only FINISH_ACTIVITY has an effect.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("data");
        intentFilter.addAction("FINISH_ACTIVITY");
        myBroadCastReceiver = new MyBroadCastReceiver();
        registerReceiver(myBroadCastReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate.
        unregisterReceiver(myBroadCastReceiver);
    }


    /**
     * Sends the installed versionName to the server without blocking; when the reply's "error"
     * field is any string other than "0", it offers a dialog whose update button downloads from
     * data.app_pub and whose message is data.app_description.
     */
    private void checkVersion() throws PackageManager.NameNotFoundException {

        PackageInfo packageInfo = getApplicationContext()
                .getPackageManager()
                .getPackageInfo(getPackageName(), 0);
        String localVersion = packageInfo.versionName;

        // Request with a 3000 ms timeout.
        HttpUtils httpUtils = new HttpUtils(3000);
        String url = "https://api.shop.example/index.php?p=api";

        RequestParams params = new RequestParams();
        params.addBodyParameter("name", "appIndex");
        params.addBodyParameter("token", "123");
        params.addBodyParameter("action", "chkVersion");
        params.addBodyParameter("version", localVersion);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String json = responseInfo.result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A reply that is not JSON or lacks "error" or a needed "data" field throws
                    // JSONException, which is printed and no dialog appears.
                    if (!jsonObject.getString("error").equals("0")) {

                        JSONObject datajson = jsonObject.getJSONObject("data");

                        // Declared final so the button listener below can capture it; it hides the
                        // outer url inside this callback.
                        final String url = datajson.getString("app_pub");
                        String content = datajson.getString("app_description");

                        AlertDialog.Builder alert = new AlertDialog.Builder(MainFragmentActivity.this);

                        alert
                                .setTitle("发现新版本")
                                .setMessage(content)
                                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Hands the download URL, a title and the app name to
                                        // UpdateAppManager.
                                        UpdateAppManager.downloadApk(MainFragmentActivity.this, url, "版本升级", getResources().getString(R.string.app_name));
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        ;
                        alert.create().show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request is ignored, so the user simply sees no update prompt.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Example: first press at t=10000 with mExitTime 0 gives 10000 > 2000, so the toast shows
        // and mExitTime becomes 10000; a press at 11500 gives 1500, so the activity finishes.
        // Returning true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(MainFragmentActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One listener instance serves all five buttons and tells them apart by view id.
     */
    private void addListener() {
        myButtonListener = new MyButtonListener();

        for (int i = 0; i < btnArray.length; i++) {
            btnArray[i].setOnClickListener(myButtonListener);
        }

    }

    private void setupView() {

        btnArray[0] = (RadioButton) findViewById(R.id.radio0);
        btnArray[1] = (RadioButton) findViewById(R.id.radio1);
        btnArray[2] = (RadioButton) findViewById(R.id.radio2);
        btnArray[3] = (RadioButton) findViewById(R.id.radio3);
        btnArray[4] = (RadioButton) findViewById(R.id.radio4);

        // Tab 0 is checked first; the branches below may check a different tab.
        btnArray[0].setChecked(true);

        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);

        // 动态设置导航条高度
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Bar height is 0.78 of one tab's width, a fifth of the screen; for a 1080 px wide screen
        // that is 216 px per tab and 168 px height after truncating 168.48.
        int wmwidth = wm.getDefaultDisplay().getWidth();
        int width = wmwidth / 5;
        ViewGroup.LayoutParams vl = radioGroup1.getLayoutParams();
        vl.height = (int) (width * 0.78);
        radioGroup1.setLayoutParams(vl);

        indexFragment = new IndexFragment();
        classFragment = new Class2Fragment();
        liveFragment = new Live2Fragment();
        meFragment = new MeFragment();
        shopCartFragment = new ShopCartFragment();

        fragmentArray = new Fragment[]{indexFragment, classFragment, liveFragment, shopCartFragment, meFragment};

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The "fragid" extra chooses the start tab: 1 opens the me tab, 2 opens the live tab,
        // anything else, including the missing-value default -1, opens tab 0.
        int id = getIntent().getIntExtra("fragid", -1);
        // 界面重建(如旋转屏幕)时系统已恢复了各页的Fragment: 沿用它们和当时显示的页, 不再叠加新的
        boolean restored = false;
        // Looks up each tab by its tag "0" to "4"; found fragments replace the fresh ones so hide
        // and show act on the instances already in the container. If none is visible, currentIndex
        // keeps its default 0.
        for (int i = 0; i < fragmentArray.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(i));
            if (fragment != null) {
                fragmentArray[i] = fragment;
                restored = true;
                if (!fragment.isHidden()) {
                    currentIndex = i;
                }
            }
        }
        if (restored) {
            btnArray[currentIndex].setChecked(true);
            // Only tab 0 uses a translucent status bar, matching the click listener.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && currentIndex == 0) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else if (id == 1) {
            btnArray[4].setChecked(true);
            currentIndex = 4;
            // The tag must be the tab index as text so the restore lookup above can find it later.
            fragmentTransaction.add(R.id.fragment_container, meFragment, "4");
            fragmentTransaction.show(meFragment);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else if (id == 2) {
            btnArray[2].setChecked(true);
            currentIndex = 2;
            fragmentTransaction.add(R.id.fragment_container, liveFragment, "2");
            fragmentTransaction.show(liveFragment);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            btnArray[0].setChecked(true);
            currentIndex = 0;
            fragmentTransaction.add(R.id.fragment_container, indexFragment, "0");
            fragmentTransaction.show(indexFragment);
        }

        // Everything chosen above goes through this single transaction; in the restored case it is
        // empty.
        fragmentTransaction.commit();

    }


    /**
     * Switches tabs: sets selectedIndex and the status bar flag from the clicked id, then swaps
     * fragments if the tab changed.
     */
    public class MyButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Tab 0 gets a translucent status bar and all other tabs clear it; an unknown id
                // leaves selectedIndex as it was.
                switch (v.getId()) {
                    case R.id.radio0:
                        selectedIndex = 0;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                        break;
                    case R.id.radio1:
                        selectedIndex = 1;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                        break;
                    case R.id.radio2:
                        selectedIndex = 2;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                        break;
                    case R.id.radio3:
                        selectedIndex = 3;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                        break;
                    case R.id.radio4:
                        selectedIndex = 4;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        }
                        break;
                    default:
                        break;
                }

                // Tapping the tab already shown does nothing further.
                if (selectedIndex != currentIndex) {
                    FragmentTransaction transaction = getSupportFragmentManager()
                            .beginTransaction();
                    transaction.hide(fragmentArray[currentIndex]);
                    // A tab's fragment is added the first time it is chosen, tagged with its
                    // index; afterwards it is only shown, so hidden fragments keep their state.
                    if (!fragmentArray[selectedIndex].isAdded()) {
                        transaction.add(R.id.fragment_container, fragmentArray[selectedIndex], String.valueOf(selectedIndex));
                    }
                    transaction.show(fragmentArray[selectedIndex]).commit();
                    // 取消上一页按钮的选中状态
                    btnArray[currentIndex].setSelected(false);
                    // 选定在我操作的状态;
                    btnArray[selectedIndex].setSelected(true);
                    // Must be updated after the swap so the next click hides the right fragment.
                    currentIndex = selectedIndex;
                }
            } catch (Exception e) {
                // Any exception during the switch is printed and swallowed, leaving currentIndex
                // unchanged.
                e.printStackTrace();
            }
        }
    }


    /**
     * Finishes this activity when the FINISH_ACTIVITY broadcast arrives; other actions are
     * ignored.
     */
    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("FINISH_ACTIVITY")) {
                finish();
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> permissions = new ArrayList<String>();

            if (addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionInfo += "Manifest.permission.WRITE_EXTERNAL_STORAGE Deny \n";
            }

            // No request is made when nothing was added to the list.
            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), SDK_PERMISSION_REQUEST);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean addPermission(ArrayList<String> permissionsList, String permission) {
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) { // 如果应用没有获得对应权限,则添加到列表中,准备批量申请
            if (shouldShowRequestPermissionRationale(permission)) {
                return true;
            } else {
                permissionsList.add(permission);
                return false;
            }

        } else {
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the result on to the superclass with no further handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
