/*
 * Shows one information image and its title, fetched from the server by number. onCreate sizes the
 * image from the screen width and builds a Volley image loader. It reads image_id from the intent
 * and, when the extra is present, calls getData with image_id plus 10. getData asks getBanners.do
 * for that flag and uses the first element of "data" for both the title (remark) and the image URL
 * (value).
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.BitmapCache;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 流程说明和服务介绍信息页面
 */
public class FlowActivity extends Activity {
	
	private AppTitle mAppTitle;
	private NetworkImageView mNetworkImageView;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow);
		
		mAppTitle = (AppTitle) findViewById(R.id.flow_title);
		mNetworkImageView = (NetworkImageView) findViewById(R.id.info_image);
		
		// 按屏幕宽度设置图片高度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The cast assumes the image's parent is a LinearLayout.
		LayoutParams p = (LayoutParams) mNetworkImageView.getLayoutParams();
		// The height is 1.58 times the screen width; on a screen 1080 pixels wide that gives 1706
		// pixels.
		p.height = (int)(dm.widthPixels * 1.58);
		mNetworkImageView.setLayoutParams(p);
		
		mQueue = Volley.newRequestQueue(this);
		BitmapCache mCache = new BitmapCache();
		mImageLoader = new ImageLoader(mQueue, mCache); 
		
		// A value of -1 means the extra is missing; that case shows an error toast and loads
		// nothing.
		int image_id = getIntent().getIntExtra("image_id", -1);
		// 标题栏的返回键
		mAppTitle.setBackOnClick(this);
		// 请求参数flag为image_id加10
		if (image_id != -1) {
			// For example, image_id 2 requests flag=12.
			int flag = image_id + 10;
			getData(flag);
		} else {
			Toast.makeText(FlowActivity.this, "出错啦", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any image requests still queued when the screen closes.
		mQueue.stop();
	}

	public void getData(int flag) {
		FinalHttp finalHttp = new FinalHttp();
		PromptManager.showProgressDialog(this, "请稍等");
		FinalHttp fh1 = new FinalHttp();
		String url = GloableParams.HOST + "user/getBanners.do?flag=" + flag;
		fh1.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (null != jsonObject) {
						String ret = jsonObject.getString("ret");
						if (ret.equals("0")) {
							// Only the first array element is used. An empty array throws
							// JSONException, which is caught and leaves both the title and the
							// image unset.
							String pic_url = jsonObject.getJSONArray("data").getJSONObject(0).getString("value");
							String name = jsonObject.getJSONArray("data").getJSONObject(0).getString("remark");
							mAppTitle.setTitleName(name);
							mNetworkImageView.setImageUrl(pic_url, mImageLoader);
						}else {
							Toast.makeText(FlowActivity.this, "数据出错", Toast.LENGTH_SHORT).show();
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
}
