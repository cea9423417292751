/*
 * Home screen that shows a grid menu, fills an auto-scrolling banner with image URLs fetched from
 * GloableParams.HOME_TOPURL, and sends grid taps and horizontal swipes to other screens. onCreate
 * registers a coupon broadcast receiver and creates a Volley request queue, and onDestroy
 * unregisters the receiver and stops the queue. onResume sets MyApplication.home_tag to 1, and
 * onPause and onDestroy set it back to -1. The order and coupon items check "userid" in the
 * "config" preferences and open the login screen while it is empty. Pressing back twice within two
 * seconds exits the app.
 */
package cn.rentafen.kuaixiyi.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.MyApplication;
import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.HomeGridViewAdapter;
import cn.rentafen.kuaixiyi.adapter.ImageAdapter;
import cn.rentafen.kuaixiyi.myview.BMapUtil;
import cn.rentafen.kuaixiyi.myview.CircleFlowIndicator;
import cn.rentafen.kuaixiyi.myview.CouponDialog;
import cn.rentafen.kuaixiyi.myview.GestureListener;
import cn.rentafen.kuaixiyi.myview.HomeImageAdapter;
import cn.rentafen.kuaixiyi.myview.HomeViewBottom;
import cn.rentafen.kuaixiyi.myview.ViewFlow;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.ActivityManager;
import cn.rentafen.kuaixiyi.utils.AppUtils;
import cn.rentafen.kuaixiyi.utils.BitmapCache;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.SDKInitializer;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用主页面
 */
@SuppressLint("NewApi")
public class HomeActivity extends Activity implements AdapterView.OnItemClickListener {
    final int RIGHT = 0;
    final int LEFT = 1;
    private SharedPreferences sp;

    public static int cou = 0;
    private GridView mHomeGridView;
    private PullToRefreshGridView mPullToRefreshGridView;
    private HomeViewBottom mHomeViewBottom;
    public int cou_num;
    // 轮换广告
    private ViewFlow viewFlow;
    // 图片加载
    ImageLoader mImageLoader;
    private RequestQueue mQueue;
    ImageAdapter mImageAdapter;
    List<String> mUrlList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialized with the application context before setContentView, so it is
        // ready before the layout is inflated.
        SDKInitializer.initialize(getApplicationContext());
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        setContentView(R.layout.activity_home);
        ActivityManager.getInstance().addActivity(this);
        BMapUtil.initMap(this);
        // 注册优惠券广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.refreshCoupon");
        // This registration is paired with unregisterReceiver in onDestroy.
        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
        // 获取存储用户信息的SharedPreferences
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
        mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.home_gridview);
        // The adapter, the click listener and the swipe listener are attached to the inner grid,
        // not to the pull-to-refresh wrapper.
        mHomeGridView = mPullToRefreshGridView.getRefreshableView();
        mHomeViewBottom = (HomeViewBottom) findViewById(R.id.bottom);
        HomeGridViewAdapter mHomeGridViewAdapter = new HomeGridViewAdapter(this);
        mHomeGridView.setAdapter(mHomeGridViewAdapter);
        mHomeGridView.setOnItemClickListener(this);
        // Horizontal swipes on the grid go to MyGestureListener: a right swipe opens the map and a
        // left swipe opens the business list.
        mHomeGridView.setOnTouchListener(new MyGestureListener(this));
        mQueue = Volley.newRequestQueue(this);
        BitmapCache mCache = new BitmapCache();
        // The image loader shares mQueue, which onDestroy stops, and caches bitmaps in
        // BitmapCache.
        mImageLoader = new ImageLoader(mQueue, mCache);
        mUrlList = new ArrayList<String>();
        FinalHttp fh = new FinalHttp();
        // Timeout in milliseconds, so requests give up after 10 seconds.
        fh.configTimeout(10000);
        try {
            // The request is asynchronous, so the banner is filled after onCreate has returned,
            // once a callback runs.
            fh.get(GloableParams.HOME_TOPURL, new AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    if (t != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            if (jsonObject != null) {
                                // The response is expected to look like
                                // {"data":[{"value":url},...]}. A missing key throws
                                // JSONException, which is caught below and leaves the banner
                                // empty.
                                JSONArray jsonarray = jsonObject
                                        .getJSONArray("data");
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    String url = jsonarray.getJSONObject(i)
                                            .getString("value");
                                    mUrlList.add(url);
                                }
                                // The banner is set up only when at least one URL arrived.
                                // Otherwise viewFlow stays null.
                                if (mUrlList.size() > 0) {
                                    viewFlow = (ViewFlow) findViewById(R.id.viewflow);
                                    viewFlow.setAdapter(new HomeImageAdapter(
                                            HomeActivity.this, mUrlList));
                                    // The side buffer is set to the number of banner URLs, for
                                    // example 3 for three images.
                                    viewFlow.setmSideBuffer(mUrlList.size());
                                    CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
                                    viewFlow.setFlowIndicator(indic);
                                    // The banner moves to the next image every 2000 ms.
                                    viewFlow.setTimeSpan(2000L);
                                    viewFlow.setSelection(3000); // 设置初始位置
                                    viewFlow.startAutoFlowTimer(); // 启动自动播放
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Closes any progress dialog opened through PromptManager before the error
                    // toast is shown.
                    PromptManager.closeProgressDialog();
                    Toast.makeText(HomeActivity.this, "请求参数出错", Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 3 match the four grid items, and any other position does nothing.
        switch (position) {
        case 0:
            Intent intent_index = new Intent(HomeActivity.this,
                    MapActivity.class);
            // Passes the same extra as a right swipe, so MapActivity is opened the same way from
            // both paths.
            intent_index.putExtra("isMyGesture", true);
            startActivity(intent_index);
            break;
        case 1:
            // A missing or empty "userid" means no user is logged in, so the login screen opens
            // instead of the orders screen.
            if (sp.getString("userid", "").equals("")) {
                Intent intent = new Intent(HomeActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            } else {
                Intent order_intent = new Intent(HomeActivity.this,
                        MyOrderActivity.class);
                startActivity(order_intent);
            }

            break;
        case 2:
            if (sp.getString("userid", "").equals("")) {
                Intent intent = new Intent(HomeActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            } else {
                Intent cou_intent = new Intent(HomeActivity.this,
                        CouponActivity.class);
                startActivity(cou_intent);
            }

            break;
        case 3:
            // The progress dialog is shown before sharing starts, and sharing is tried only when a
            // network is connected.
            if (AppUtils.isNetworkConnected(HomeActivity.this)) {
                PromptManager.showProgressDialog(HomeActivity.this, "");
                AppUtils.showShare(HomeActivity.this);
            } else {
                Toast.makeText(HomeActivity.this, "网络未连接", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    /**
     * Turns swipes on the grid into navigation. Each handler starts its activity first and then
     * returns whatever the GestureListener base returns.
     */
    private class MyGestureListener extends GestureListener {

        public MyGestureListener(Context context) {
            super(context);
        }

        @Override
        public boolean right() {
            Log.e("lihe", "向右滑");
            Intent intent_index = new Intent(HomeActivity.this,
                    MapActivity.class);
            intent_index.putExtra("isMyGesture", true);
            startActivity(intent_index);
            return super.right();
        }

        @Override
        public boolean left() {
            Log.e("lihe", "向左滑");
            Intent intent_shop = new Intent(HomeActivity.this,
                    BusinessListActivity.class);
            startActivity(intent_shop);
            return super.left();
        }

    }

    /**
     * Time of the last back press that showed the exit prompt. It starts at 0, so the first press
     * always shows the prompt.
     */
    private long mkeyTime;

    // 两秒内连按两次返回键退出程序
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Example: a press at t shows the prompt. A second press at t+1500 exits, but one at
            // t+2500 shows the prompt again and resets mkeyTime.
            if ((System.currentTimeMillis() - mkeyTime) > 2000) {
                mkeyTime = System.currentTimeMillis();
                Toast.makeText(HomeActivity.this, "再按一次退出程序",
                        Toast.LENGTH_LONG).show();
            } else {
                // onCreate added this activity to the shared ActivityManager. The manager is told
                // to exit, and then this activity is finished.
                ActivityManager.getInstance().exit();
                HomeActivity.this.finish();
            }
        } else {

            return super.onKeyDown(keyCode, event);
        }
        // Returning true consumes the back key, so the first press does not finish the activity.
        return true;
    }

    /**
     * 当Activity处于onResume状态时，在底部导航栏中，标记出当前Activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        mHomeViewBottom.setFocus(true);
        // home_tag is 1 only between onResume and onPause.
        MyApplication.home_tag = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyApplication.home_tag = -1;
    }

    /**
     * 重置底部导航栏，并取消广播接收
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.home_tag = -1;
        // Unregistering here matches the registration in onCreate, so the receiver does not
        // outlive the activity.
        unregisterReceiver(mRefreshBroadcastReceiver);
        // Stopping the queue means banner image requests are not dispatched after the activity is
        // destroyed.
        mQueue.stop();
    }

    /**
     * 广播接收
     */
    private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            // The coupon extra is read without a check, so it can be null, and it is passed to
            // CouponDialog as is.
            final String coupon = intent.getStringExtra("coupon");
            if (action.equals("action.refreshCoupon")) {
                CouponDialog mCouponDialog = new CouponDialog(HomeActivity.this,
                        R.style.dialog, coupon);
                Window window = mCouponDialog.getWindow();
                // The dialog style resource also serves as the window animation.
                window.setWindowAnimations(R.style.dialog);
                mCouponDialog.setCanceledOnTouchOutside(true);
                mCouponDialog.show();
            }
        }
    };
}
