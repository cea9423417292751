/*
 * Starts Baidu location updates and saves the first fix to the "config" SharedPreferences as
 * longitude and latitude strings. It can also render a View into a Bitmap. initMap sets sp before
 * the listener exists, and the listener writes through sp. The coordinates are static, so they are
 * shared by every caller.
 */
package cn.rentafen.kuaixiyi.myview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class BMapUtil {
	
	//获取当前位置的经纬度
	private static double longitude = 0,Latitude = 0;
	public static MyLocationListener mMyLocationListener;
	private static LocationClient mLocationClient;
	private static SharedPreferences sp;
	
	
	public static void initMap(Context mContext){
		
		sp = mContext.getSharedPreferences("config",Context.MODE_PRIVATE);
		initMyLocation(mContext);
	}
	
	
	private static void initMyLocation(Context mContext) {
		mLocationClient = new LocationClient(mContext);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.start();
		mLocationClient.registerLocationListener(mMyLocationListener);
		
		LocationClientOption option = new LocationClientOption();
		// bd09ll requests Baidu longitude/latitude coordinates; a scan span of 1000 ms asks for a
		// fix about every second.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);

	}
	
	public static class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Saves only while either coordinate is still zero, so the first non-null fix is kept
			// and later ones are ignored; e.g. once 116.4, 39.9 is stored, further callbacks write
			// nothing.
			if(location != null&&(longitude==0||Latitude==0)){
				longitude = location.getLongitude();
				Latitude = location.getLatitude();
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("longitude", longitude+"");
				edit.putString("latitude", Latitude+"");
				edit.commit();
			}
		}
		
	}
	
	public static Bitmap getBitmapFromView(View view){
		view.destroyDrawingCache();
		// UNSPECIFIED specs let the view take its own wanted size; it is then laid out at that
		// size so the drawing cache has something to capture.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0,view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = view.getDrawingCache(true);
		return bitmap;
	}

}
