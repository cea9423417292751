/*
 * Shows a shop's photo album in a pull-to-refresh grid. onCreate requests the picture URLs for
 * MyApplication.shopId with FinalHttp, appends them to the static mPicList, and binds a
 * PicGridViewAdapter that loads each image through a Volley ImageLoader backed by BitmapCache.
 * Tapping a cell opens ImageShow and passes only the tapped position as the "pos" extra, while the
 * URL list itself sits in the public static mPicList.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.MyApplication;
import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.PicGridViewAdapter;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.BitmapCache;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopPicShowList extends Activity {
	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mShopPicGridView;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	/**
	 * Public and static, so it outlives this instance; onCreate replaces it with a fresh empty
	 * list each time, so URLs from an earlier shop are not mixed into a new album.
	 */
	public static List<String> mPicList = null;
	private AppTitle mAppTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_pic_list);
		mAppTitle = (AppTitle) findViewById(R.id.pic_title);
		mAppTitle.setTitleName("商家相册");
		mAppTitle.setBackOnClick(this);
		// This queue is stopped in onDestroy; the ImageLoader shares it and one BitmapCache across
		// all grid cells.
		mQueue = Volley.newRequestQueue(this);
		BitmapCache mCache = new BitmapCache();
		mImageLoader = new ImageLoader(mQueue, mCache);
		mPicList = new ArrayList<String>();
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.shop_pic_gridview);
		// The click listener and adapter go on the inner GridView returned by the wrapper, not on
		// the pull-to-refresh view itself.
		mShopPicGridView = mPullToRefreshGridView.getRefreshableView();
		mShopPicGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ShopPicShowList.this, ImageShow.class);
				intent.putExtra("pos", position);
				startActivity(intent);
			}
		});
		String pic_url = GloableParams.HOST
				+ "merchants/getShopPics.do?shopId=" + MyApplication.shopId;
		// The dialog is closed in both onSuccess and onFailure, so every finished request
		// dismisses it.
		PromptManager.showProgressDialog(this, "加载中");
		FinalHttp fh = new FinalHttp();
		fh.configCharset("UTF-8");
		fh.get(pic_url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				if (t != null) {
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {
							// Only ret "0" fills the list; any other code leaves the grid empty
							// with no message, and a missing ret, data or value key throws
							// JSONException, which is only printed.
							if (jsonObject.getString("ret").equals("0")) {
								JSONArray jsonarray = jsonObject.getJSONArray("data");
								for (int i = 0; i < jsonarray.length(); i++) {
									String pic_url = jsonarray
											.getJSONObject(i).getString(
													"value");
									
									mPicList.add(pic_url);
								}
								// An empty data array, e.g. {"ret":"0","data":[]}, gives size 0,
								// so a toast is shown and no adapter is set.
								if (mPicList.size() > 0) {
									PicGridViewAdapter mPicGridViewAdapter = new PicGridViewAdapter(
											ShopPicShowList.this, mImageLoader,
											mPicList);
									mShopPicGridView
											.setAdapter(mPicGridViewAdapter);
								} else {
									Toast.makeText(ShopPicShowList.this,
											"商家还没有上传照片~", Toast.LENGTH_SHORT)
											.show();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue so pending image requests are not dispatched after the screen is
		// gone.
		mQueue.stop();
	}
}
