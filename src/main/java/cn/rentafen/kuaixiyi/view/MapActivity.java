/*
 * Shows nearby merchants as markers on a map around the device's location. A location listener
 * reports fixes, and each fix calls request. A map move whose centre ends more than 2000 from the
 * last fetch point also calls request. request loads merchants from the server, stores them in
 * AllAccount and GloableParams, and draws them through addInfosOverlay. Tapping a marker builds an
 * info window for that merchant and starts MyAsyncTask, which fetches the shop picture and only
 * then shows the window; tapping the window opens the details screen.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.AccountInfo;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.AppUtils;
import cn.rentafen.kuaixiyi.utils.LatLonUtil;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图页面，显示附近商家
 */
public class MapActivity extends Activity {
	private AppTitle mAppTitle;// 头部标题
	MyAsyncTask mMyAsyncTask;
	private SharedPreferences sp;
	private String userid;
	/**
	 * Cleared by the first location fix, which then records the initial position and pans the map
	 * to it.
	 */
	private volatile boolean isFristLocation = true;// 是否第一次定位
	private MapView mMapView = null;// 地图控件
	private BaiduMap mBaiduMap;// 百度地图
	private ImageView mLocation;// 定位按钮
	private BitmapDescriptor mIconMaker;// 构建Marker图标
	private InfoWindow mInfoWindow;// 弹出消息窗口
	private LocationClient mLocationClient;// 定位SDK的核心类
	public MyLocationListener mMyLocationListener;// 定位监听
	AccountInfo info;
	ImageView mImageView;
	private MyLocationConfigeration.LocationMode mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
	/**
	 * Centre of the last fetch started by a map move. It starts at 0,0 and only
	 * onMapStatusChangeFinish updates it, so the first finished map move is measured from 0,0.
	 */
	private double mLastLantitude;// 上次纬度
	private double mLastLongitude;// 上次经度
	private double mCurrentLantitude;// 当前纬度
	private double mCurrentLongitude;// 当前经度
	// 初始定位时的位置 按定位按钮回到初始定位位置
	private double mInitLantitude;// 初始纬度
	private double mInitLongitude;// 初始经度

	/**
	 * Emptied and refilled on each successful fetch; this same list object is handed to
	 * GloableParams.AllAccount.
	 */
	public List<AccountInfo> AllAccount = new ArrayList<AccountInfo>();// 所有商家账户
	/** 当前位置经纬度对象 **/
	LatLng mCurrentlatLng = null;

	Marker mMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The map SDK must be initialised with the application context before setContentView
		// inflates the layout that holds the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.map_activity);

		mAppTitle = (AppTitle) findViewById(R.id.title);
		mAppTitle.setBackOnClick(MapActivity.this);
		mAppTitle.setTitleName("地图");
		mAppTitle.setRightText("列表");
		mAppTitle.setRightTextSize(16.0F);
		// The right-hand title text opens the list screen and finishes this one, so this map is
		// not left on the back stack.
		mAppTitle.getText().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MapActivity.this,BusinessListActivity.class);
				startActivity(intent);
				finish();
			}
		});
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Read once here; request puts it into every merchant query.
		userid = sp.getString("userid", "");
		isFristLocation = true;
		mMapView = (MapView) findViewById(R.id.id_bmapView);
		mLocation = (ImageView) findViewById(R.id.location_image);
		mBaiduMap = mMapView.getMap();
		// 构建Marker图标
		mIconMaker = BitmapDescriptorFactory.fromResource(R.drawable.icon_address_1);
		// 设置地图缩放级别
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);
		// Must come after mBaiduMap is obtained, because initMyLocation turns on the location
		// layer of that map.
		initMyLocation();
		initMarkerClickEvent();// 添加标记点击监听
		initMapClickEvent();// 给map添加点击监听
		// 定位按钮监听
		mLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back to the position of the first fix; before any fix arrives both values
				// are still 0.0.
				LatLng l1 = new LatLng(mInitLantitude, mInitLongitude);
				// 设置地图缩放级别
				MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
				mBaiduMap.setMapStatus(msu);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(l1);
				mBaiduMap.animateMapStatus(u);
			}
		});

		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				mCurrentLantitude = getMapCenterLat();
				mCurrentLongitude = getMapCenterLon();
				// 地图中心移动超过2000米时重新获取商户
				if (LatLonUtil.getDistance(mLastLongitude, mLastLantitude, mCurrentLongitude, mCurrentLantitude) > 2000.0) {
					mBaiduMap.clear();
					mLastLantitude = mCurrentLantitude;
					mLastLongitude = mCurrentLongitude;

					// addInfosOverlay centres the map on this point once the response arrives.
					mCurrentlatLng = new LatLng(mCurrentLantitude, mCurrentLongitude);
					request(mCurrentLongitude, mCurrentLantitude);
				}
			}

			@Override
			public void onMapStatusChange(MapStatus arg0) {

			}
		});
	}

	/**
	 * 由放大1E6倍的纬度和经度构造坐标点
	 * 
	 * @param Latitude
	 * @param Longitude
	 */
	private void showLocation(long Latitude, long Longitude) {

		new LatLng(Latitude / 1E6, Longitude / 1E6);
	}

	// 获取中心点纬度位置
	public double getMapCenterLat() {
		// The target of the current map status is the point at the centre of the view.
		return mBaiduMap.getMapStatus().target.latitude;
	}

	// 获取中心点经度位置
	public double getMapCenterLon() {
		return mBaiduMap.getMapStatus().target.longitude;
	}

	/**
	 * 初始化定位相关代码
	 */
	private void initMyLocation() {
		// 定位初始化
		mLocationClient = new LocationClient(this);
		mLocationClient.start();
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		mMyLocationListener = new MyLocationListener();
		// 注册定位监听
		mLocationClient.registerLocationListener(mMyLocationListener);
		// 定位的一些设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// bd09ll asks for coordinates in the map SDK's own latitude/longitude system, so fixes
		// line up with the map without conversion.
		option.setCoorType("bd09ll"); // 设置坐标类型
		// 300000 ms asks for a new fix about every five minutes, and each fix leads to a merchant
		// fetch.
		option.setScanSpan(300000);
		mLocationClient.setLocOption(option);
	}

	/**
	 * Both coordinates are formatted to 6 decimals with a point whatever the locale, for example
	 * 123.4 becomes "123.400000".
	 */
	public void request(double longitude, double latitude) {// 获取商户
		FinalHttp fh = new FinalHttp();
		// userid comes from preferences and isPage is fixed at 1.
		final String URL = GloableParams.HOST + "merchants/commentMerchants.do?userId=" + userid + "&longitude="
				+ String.format(Locale.US, "%.6f", longitude) + "&latitude=" + String.format(Locale.US, "%.6f", latitude)
				+ "&isPage=" + 1;
		Log.i("devlog", "URL=" + URL);
		// The call is asynchronous, so the callbacks below may run after the activity has been
		// destroyed.
		fh.get(URL, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					// Closed once the body parses as JSON, whatever the value of ret, and also in
					// onFailure.
					PromptManager.closeProgressDialog();
					if (null != jsonObject) {
						// Only ret "0" counts as success. Any other value, or a missing key (which
						// throws and is caught below), leaves AllAccount and the markers as they
						// were.
						if (jsonObject.getString("ret").equals("0")) {
							String all = jsonObject.getString("data");
							List<AccountInfo> list = JSON.parseArray(all, AccountInfo.class);

							if (list != null) {
								// The list is refilled rather than replaced, so a reference
								// already stored in GloableParams by an earlier fetch sees the new
								// data too.
								AllAccount.clear();
								AllAccount.addAll(list);
								// The list is shared through GloableParams, so the list screen
								// sees the same merchants. A map destroyed meanwhile gets no markers.
								GloableParams.AllAccount = AllAccount;
								if (mMapView != null)
									addInfosOverlay(AllAccount);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
			}
		});

	}

	View popupView = null;

	/**
	 * 当map被点击的时候，实现相应改变 初始化地图点击事件
	 * 
	 */
	private void initMapClickEvent() {
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				// Tapping empty map closes any open merchant window; POI taps return false and are
				// not consumed.
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	/**
	 * 初始化Marker点击事件 当marker被点击的时候，实现相应改变
	 * 
	 */
	private void initMarkerClickEvent() {
		// 对Marker的点击
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// 获得marker中的数据
				info = (AccountInfo) marker.getExtraInfo().get("info");

				// TextView 不方便设置很多属性，所以干脆使用一个布局来文件来代替
				popupView = LayoutInflater.from(MapActivity.this).inflate(R.layout.custom_text_view, null);

				// 获取用户控件
				TextView textcache = (TextView) popupView.findViewById(R.id.text_name);
				// Kept in a field so MyAsyncTask can set the picture once it has been downloaded.
				mImageView = (ImageView) popupView.findViewById(R.id.map_imageview);

				// 设置padding主要是为了点击事件的响应区域大一些
				popupView.setPadding(30, 20, 30, 50);

				// 对infowindow中的布局进行赋值
				textcache.setText(info.getShopName());

				// 获取紧邻marker上方的经纬度 先将经纬度转换为屏幕位置，获取点对象
				LatLng ll = marker.getPosition();// marker位置
				Point p = mBaiduMap.getProjection().toScreenLocation(ll);// 转换为点对象
				// Moves the anchor 47 pixels up the screen. A marker drawn at y=500 gets its
				// window at y=453, which is turned back into a LatLng so the window sits above the
				// icon.
				p.y -= 47;
				LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);

				// 将它做为界面对象构建一个Infowindow，由MyAsyncTask负责显示
				mInfoWindow = new InfoWindow(popupView, llInfo, new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
						Bundle bundle = new Bundle();
						// info is read from the field when the window is tapped. The extras carry
						// the merchant plus isMap=true and collect="map" for the details screen.
						bundle.putSerializable("account", info);
						Intent intent = new Intent(MapActivity.this, BusinessDetailsActivity.class);
						bundle.putBoolean("isMap", true);
						intent.putExtras(bundle);
						intent.putExtra("collect", "map");
						startActivity(intent);

						mBaiduMap.hideInfoWindow();
					}
				});
				// Each click starts a new task. mMyAsyncTask points to the most recent one, which
				// is the one onDestroy cancels and doInBackground checks.
				mMyAsyncTask = new MyAsyncTask();
				mMyAsyncTask.execute();

				// Returning true consumes the marker click.
				return true;
			}
		});
	}

	/**
	 * 添加Marker ，需要经纬度
	 */
	public void addInfosOverlay(List<AccountInfo> AllAccount) {
		// 先清空图层
		mBaiduMap.clear();

		// 遍历所有商家，取出经纬度参数
		for (int i = 0; i < AllAccount.size(); i++) {
			// Each merchant's own latitude and longitude place its marker.
			LatLng latLng = new LatLng(AllAccount.get(i).getLatitude(), AllAccount.get(i).getLongitude());

			new MarkerOptions().position(latLng).icon(mIconMaker).zIndex(15);
			// 构建MarkerOption，用于在地图上添加Marker
			OverlayOptions overlayOptions = new MarkerOptions().position(latLng).icon(mIconMaker).zIndex(15);
			// 在地图上添加Marker，并显示
			Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
			// 传一个Bundle到Marker，用于数据传递
			Bundle bundle = new Bundle();
			// Stored under "info", the key the marker click listener reads back.
			bundle.putSerializable("info", AllAccount.get(i));
			marker.setExtraInfo(bundle);

		}
		// After drawing, the map is centred on mCurrentlatLng, the point set before the fetch that
		// produced these markers.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(mCurrentlatLng);
		mBaiduMap.setMapStatus(u);
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;

			// The accuracy radius of the fix sets the size of the location circle drawn around the
			// device on the map.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					.latitude(location.getLatitude()).longitude(location.getLongitude()).build();

			mBaiduMap.setMyLocationData(locData);

			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			mCurrentlatLng = new LatLng(mCurrentLantitude, mCurrentLongitude);
			// Every fix, not only the first, fetches the merchants around the device again.
			request(mCurrentLongitude, mCurrentLantitude);
			// 判断是否第一次定位
			if (isFristLocation == true) {// 第一次定位
				isFristLocation = false;
				// 记录初始位置，点击定位按钮时回到此处
				Log.i("devlog", "判断定位");
				mInitLantitude = location.getLatitude();// 获取纬度
				mInitLongitude = location.getLongitude();// 获取经度

				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());// 定义我的位置
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				// Only the first fix pans the map; later fixes move the location dot without
				// moving the view.
				mBaiduMap.animateMapStatus(u);
			}

		}
	}

	@Override
	protected void onStop() {
		// Location updates stop when the activity is hidden and start again in onRestart.
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		mBaiduMap.setMyLocationEnabled(true);
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is destroyed with the activity. mMapView is then set to null, so later
		// location fixes and fetch responses skip drawing.
		mMapView.onDestroy();
		// Frees the marker icon built in onCreate.
		mIconMaker.recycle();
		if (mMyAsyncTask != null) {
			mMyAsyncTask.cancel(true);
		}
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is resumed and paused together with the activity.
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	class MyAsyncTask extends AsyncTask<Void, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Checks the field, which holds the most recently started task; after onDestroy that
			// task is cancelled.
			if (!mMyAsyncTask.isCancelled()) {
				try {
					// info is set by the marker click that started this task. The window is shown
					// on the UI thread only after its picture is fetched.
					if (info != null) {
						return AppUtils.getBitmap(info.getShopPic());
					}

				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// With no picture, no window is shown: a failed or cancelled download leaves the
			// marker click with no visible result.
			if (bitmap != null) {
				mImageView.setImageBitmap(bitmap);
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
		}
	}
}
