/*
 * Shows one shop's details and lets the user order, call, open the price, review and offer pages,
 * and add or remove the shop as a favourite. onCreate loads the shop from bundle keys or a
 * serialized AccountInfo, parses the opening hours, fills the views, checks favourite status when
 * a user id is stored, and starts MyTask last. MyTask decides isOpen off the main thread, and the
 * order click then reads isOpen and dist. The favourite label's text doubles as the favourite
 * state, and MyApplication.shopId, set here, is shared by the call action and every favourite
 * request.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.MyApplication;
import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.AccountInfo;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.myview.MyCircleImageView;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.ActivityManager;
import cn.rentafen.kuaixiyi.utils.BitmapCache;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情页
 */
public class BusinessDetailsActivity extends Activity implements View.OnClickListener {

	private ImageView mCall;
	private MyCircleImageView mNeteorkImageView;
	private TextView mShopName;
	private TextView mShopAddress;
	private TextView mStarLevel;
	private RatingBar mRatingBar;
	private Button orders;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	private LinearLayout mPrice;
	private LinearLayout mPing;
	private LinearLayout mYou;
	private SharedPreferences sp;
	private TextView mOpenTime;
	private AppTitle mAppTitle;
	/**
	 * Values sent as the shop_type extra to ShowShopDetailActivity: 1 for prices, 2 for reviews, 3
	 * for offers.
	 */
	private int SHOPPRICE = 1;
	private int SHOPEVENT = 3;
	private int SHOPEVALUATE = 2;
	private String collect;
	private TextView mFavorit;
	private AccountInfo account;
	
	String count;//评价个数
	String discount;//打折
	String minus;//满减
	
	String name;//店名
	String addr;//地址
	String url;//店图片
	
	private String open;
	private String close;
	private String dist;
	float level;

	/**
	 * Opening and closing hour and minute; they stay 0 when the matching time string is null or
	 * empty, which MyTask reads as midnight.
	 */
	private int mStarth;
	private int mStartm;
	private int mEndh;
	private int mEndm;
	int start = 0;
	int end = 0;
	 /**
	  * Written by MyTask in the background and read by the order click; it stays false until the
	  * task finishes, so an early tap reports the shop as closed.
	  */
	 boolean isOpen;
	int minuteOfDay;
	/**
	 * Given to the title bar's text view as its id so onClick can match it as a constant case
	 * label.
	 */
	public final static int  favorit_id = 2131428645;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_detail_list);
		ActivityManager.getInstance().addActivity(this);
		
		// The userid stored here gates favourites; an absent or empty value means nobody is logged
		// in.
		sp=getSharedPreferences("config", MODE_PRIVATE);

		Bundle bundle = getIntent().getExtras();
		collect = getIntent().getStringExtra("collect");
		// The favourites path and the plain path read identical bundle keys; the map path instead
		// reads a serialized AccountInfo and sets no discount, minus or count.
		if(collect.equals("collect")){
		
			name = bundle.getString("name");
			url = bundle.getString("url");
			addr = bundle.getString("addr");
			discount = bundle.getString("discount");
			minus = bundle.getString("minus");
			count = bundle.getString("count");
			level = bundle.getFloat("level");
			dist = bundle.getString("dist");
			open = bundle.getString("open");
			close = bundle.getString("close");
			// The tel extra is stored as the shop id; this one static value later serves as both
			// the dialled number and the shopId query parameter.
			MyApplication.shopId=bundle.getString("tel");
			
		}else{
			boolean isMap = bundle.getBoolean("isMap");
			if(isMap){
				account = (AccountInfo) bundle.getSerializable("account");
				
				name = account.getShopName();
			      url = account.getShopPic();
			      addr = account.getAddress();
			      level = account.getStarLevel();
			      			      
			      dist = account.getDist()+"";
			      open = account.getOpentime();
			      close = account.getClosetime();
			      Log.i("lihe", "开始="+open+"结束="+close);
			      MyApplication.shopId=account.getShopId();
			}else{
				name = bundle.getString("name");
				url = bundle.getString("url");
				addr = bundle.getString("addr");
				discount = bundle.getString("discount");
				minus = bundle.getString("minus");
				count = bundle.getString("count");
				
				level = bundle.getFloat("level");
				dist = bundle.getString("dist");
				open = bundle.getString("open");
				close = bundle.getString("close");
				MyApplication.shopId=bundle.getString("tel");
			}
		}

		// getTime splits on the colon, so "09:30" yields mStarth 9 and mStartm 30.
		if(open!=null && !open.equals("")){
			String[] startTime = getTime(open);
			if(startTime.length>0)
			 {
				mStarth = Integer.valueOf(startTime[0]);
				mStartm = Integer.valueOf(startTime[1]);
			}
		}
		
		if(close!=null && !close.equals(""))
		
		{
			
		String[] endTime = getTime(close);
		if(endTime.length>0)
		 {
			mEndh = Integer.valueOf(endTime[0]);
			mEndm = Integer.valueOf(endTime[1]);
		 }
		
		}
	      // The image loader fetches through this queue and caches in a BitmapCache; the queue is
	      // stopped in onDestroy.
	      mQueue = Volley.newRequestQueue(this);
	      BitmapCache mCache = new BitmapCache();
	      mImageLoader =  new ImageLoader(mQueue, mCache); 
	      mCall = (ImageView)findViewById(R.id.call);
	      orders = (Button)findViewById(R.id.orders);
	      mShopName = (TextView)findViewById(R.id.name);
	      mShopAddress = (TextView)findViewById(R.id.shop_address);
	      mStarLevel = (TextView)findViewById(R.id.starlevel);
	      mRatingBar = (RatingBar)findViewById(R.id.ratingbar);
	      mNeteorkImageView = (MyCircleImageView)findViewById(R.id.business_imageview);
	      mAppTitle = (AppTitle)findViewById(R.id.title);
	      mOpenTime = (TextView)findViewById(R.id.open_time);
	      mPrice = (LinearLayout)findViewById(R.id.price_layout);
	      mYou = (LinearLayout)findViewById(R.id.youhui_layout);
	      mPing = (LinearLayout)findViewById(R.id.pingjia_layout);
	      
	      mAppTitle.setTitleName("商家详情");
	      mAppTitle.setBackOnClick(this);
	      // The title bar's text view is reused as the favourite toggle; its label, not a field,
	      // records whether the shop is a favourite.
	      mFavorit = mAppTitle.getText();
	  	  mFavorit.setText("点击收藏");
	  	  mFavorit.setTextSize(16);
	      mFavorit.setId(favorit_id);

	   
	      
	      
	      mNeteorkImageView.setImageUrl(url, mImageLoader);
	      mShopName.setText(name);
	      mShopAddress.setText(addr);
	     
	      // A distance above 2000 greys the order button; the order click's toast treats that as
	      // beyond two kilometres.
	      if(Integer.valueOf(dist)>2000){
	    	  orders.setBackgroundResource(R.drawable.bg_order_gray);
	      }
	      
	      // A level of 0 is shown as a full five-star rating rather than an empty bar.
	      if(level==0){
	      mStarLevel.setText("5.0");
	      mRatingBar.setRating(5);
	      }else{
	    	  mStarLevel.setText(level+"");
		      mRatingBar.setRating(level);
	      }
	      
	      orders.setOnClickListener(this);
	
	      mPrice.setOnClickListener(this);
	      mPing.setOnClickListener(this);
	  	mYou.setOnClickListener(this);
	     
		
		mCall.setOnClickListener(this);
	
		mFavorit.setOnClickListener(this);
		// Only logged-in users are checked; otherwise the label keeps the add text.
		if(!sp.getString("userid", "").equals("")){
			
			isFavorit();
			
		}
		
		mNeteorkImageView.setOnClickListener(this);
		
		// Started after the hour fields are parsed and the views bound, since the task reads the
		// former and onPostExecute writes to the latter.
		MyTask mGetTimeTask = new MyTask();
		mGetTimeTask.execute();
      
	}
	
	private String[] getTime(String time) {
		return time.split(":");
	}
	
	
	//从网络获取当前时间，判断是否营业中
		class MyTask extends AsyncTask<Void, Void, Boolean> {

			/**
			 * Takes the current time from the Date header of a connection to the URL in the
			 * kuaixiyi.time_url property (or its default), falls back to the device clock on
			 * IOException, and returns whether that time lies within opening hours. Any other
			 * exception leaves the result null, which onPostExecute treats as closed.
			 */
			@Override
			protected Boolean doInBackground(Void... arg0) {
				Boolean result = null;
				try {
					long ld;
					try {
						URL url = new URL(System.getProperty("kuaixiyi.time_url", "http://www.bjtime.cn"));
						URLConnection uc = url.openConnection();
						uc.connect();
						ld = uc.getDate();
					} catch (IOException e) {
						//网络时间获取失败时用本机时间
						ld = System.currentTimeMillis();
					}
					Date date = new Date(ld);
					
					int hours = date.getHours();
					int minutes = date.getMinutes();
					minuteOfDay = hours * 60 + minutes;
					
					
					
					//时间转换为分钟
					int start = mStarth * 60 + mStartm;
					int end = mEndh * 60 + mEndm;
					
					// Overnight hours: for 22:00 to 02:00, start is 1320 and end 120, so end
					// becomes 1560; at 01:30 minuteOfDay 90 becomes 1530, inside 1320..1560, so
					// the shop is open. Both bounds count as open.
					if(end <= start){
						 end += 24 * 60;
						 if (minuteOfDay < start) minuteOfDay += 24 * 60;
			Log.i("lihe", "dsss");
					}
					
					Log.i("lihe", "end="+end);
					Log.i("lihe", "start="+start);
					Log.i("lihe", "minuteOfDay="+minuteOfDay);
					if (minuteOfDay<start||minuteOfDay>end) {
						isOpen = false;
					} else {
						isOpen = true;
					}
					
					
					// Identical opening and closing strings mean open all day, overriding the
					// range check.
					if(open.equals(close)){
						isOpen=true;
					}
					
					result = isOpen;
				} catch (Exception e) {
				}
				return result;
			}

			/**
			 * Runs on the main thread: when open, the button turns ready unless dist exceeds 2000;
			 * when closed or unknown, it turns grey; the hours text gets an open or closed suffix.
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				
				if (Boolean.TRUE.equals(result)) {
					orders.setBackgroundResource(R.drawable.bg_ok_oeder);
					mOpenTime.setText("营业时间:" + open + "~"
							+ close+"(营业中)");
					if(Integer.valueOf(dist)>2000){
						orders.setBackgroundResource(R.drawable.bg_order_gray);
					}
				}else{
					mOpenTime.setText("营业时间:" + open + "~"
							+ close+"(打烊了)");
					orders.setBackgroundResource(R.drawable.bg_order_gray);
				}
			}
		}
		
	/**
	 * Asks the server whether the stored user favourites this shop; with ret "0", a data count
	 * above zero sets the cancel label, otherwise the add label. Other ret values show a retry
	 * toast, and parse errors are only printed.
	 */
	public void isFavorit(){
		FinalHttp fh = new FinalHttp();
		String url = GloableParams.HOST + "/userSC/ifSC.do?userId="
				+ sp.getString("userid", "")+"&shopId="+MyApplication.shopId;
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject != null) {
						if (jsonObject.getString("ret").equals("0")) {
								int n= jsonObject.getInt("data");
								if(n>0){
									mFavorit.setText("取消收藏");
								}else{
									mFavorit.setText("点击收藏");
								}
							
						} else {
							Toast.makeText(BusinessDetailsActivity.this, "稍后在试",Toast.LENGTH_SHORT)
									.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				PromptManager.closeProgressDialog();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pingjia_layout:
			Intent evaluate_intent = new Intent(this,
					ShowShopDetailActivity.class);
			evaluate_intent.putExtra("shop_type", SHOPEVALUATE);
			startActivity(evaluate_intent);
			break;

		case R.id.business_imageview:
			Intent show_intent=new Intent(this,ShopPicShowList.class);
			startActivity(show_intent);
			break;
		case R.id.call:
			Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+MyApplication.shopId));
			startActivity(intent);
			break;
		case R.id.orders:
			// Opening hours are checked before distance, so a closed, distant shop reports only
			// that it is closed.
			if(isOpen==false){
				Toast.makeText(this, "打烊了", Toast.LENGTH_SHORT).show();
			}else{
				if(Integer.valueOf(dist)>2000){
					Toast.makeText(this,"商家已超出2公里的范围", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent1 = new Intent(BusinessDetailsActivity.this,CopyOfOrderInfoActivity1.class);
					intent1.putExtra("shop_address", mShopAddress.getText().toString());
					intent1.putExtra("shop_name", mShopName.getText().toString());
					startActivity(intent1);
				}
			}
			break;
		case R.id.price_layout:
			Intent price_intent = new Intent(this, ShowShopDetailActivity.class);
			price_intent.putExtra("shop_type", SHOPPRICE);
			startActivity(price_intent);
			break;
		case R.id.youhui_layout:
			Intent event_intent = new Intent(this,ShowShopDetailActivity.class);
			event_intent.putExtra("shop_type", SHOPEVENT);
			startActivity(event_intent);
			break;
		case favorit_id:
			
			if(sp.getString("userid", "").equals("")){
				Toast.makeText(this, "请登录后收藏", Toast.LENGTH_SHORT).show();
				
				Intent login_intent = new Intent(this,
						LoginActivity.class);
				startActivity(login_intent);
				
			}else{
				
				// Both checks run before any response arrives and neither request changes the
				// label at once, so one tap sends at most one request: removal under the cancel
				// label, addition under the add label.
				if (mFavorit.getText().toString().equals("取消收藏")) {
					noFavorit();
				}

				if (mFavorit.getText().toString().equals("点击收藏")
						&& sp.getString("userid", "").equals("")==false) {
					favorit();
				
				}
			}
			
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mQueue.stop();
	}
	/**
	 * Broadcasts action.refreshShop with the new favourite state in the favorit extra; plain
	 * broadcasts still use the Intent overload inherited from Activity.
	 */
	public void sendBroadcast(boolean isFavorit){
		Intent send_intent = new Intent();
		send_intent.setAction("action.refreshShop");
		send_intent.putExtra("favorit", isFavorit);
		sendBroadcast(send_intent);
	}
	/**
	 * Adds the favourite; on ret "0" it broadcasts action.refreshcollect with no extras, switches
	 * the label to the cancel text, then broadcasts action.refreshShop with true.
	 */
	private void favorit() {
		String url_favorit = GloableParams.HOST + "userSC/addSc.do?shopId="+MyApplication.shopId+"&userId="+sp.getString("userid", "");
		FinalHttp fh_favorit=new FinalHttp();
		fh_favorit.get(url_favorit, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject=new JSONObject(t);
					if (jsonObject != null) {
						if (jsonObject.getString("ret").equals("0")) {
							Intent send_intent = new  Intent();
							send_intent.setAction("action.refreshcollect");
							sendBroadcast(send_intent);
							
							Log.i("lihe", "收藏成功");
							Toast.makeText(BusinessDetailsActivity.this, "收藏成功",
									Toast.LENGTH_SHORT).show();
							mFavorit.setText("取消收藏");
							sendBroadcast(true);
						} else {
							Toast.makeText(BusinessDetailsActivity.this, "稍后在试",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				PromptManager.closeProgressDialog();
				super.onFailure(t, errorNo, strMsg);
			}
		});
		
		
	
	}
	/**
	 * Mirror of favorit: on ret "0" it broadcasts action.refreshcollect, restores the add label
	 * and broadcasts action.refreshShop with false.
	 */
	private void noFavorit(){
		String url=GloableParams.HOST + "userSC/deleteScByUser.do?userId="+sp.getString("userid","")+"&shopId="+MyApplication.shopId;
		FinalHttp fh=new FinalHttp();
		fh.get(url, new AjaxCallBack<String>(){
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					PromptManager.closeProgressDialog();
					JSONObject jsonObject=new JSONObject(t);
					if (jsonObject != null) {
						if (jsonObject.getString("ret").equals("0")) {
							
							Intent send_intent = new Intent();
							send_intent.setAction("action.refreshcollect");
							sendBroadcast(send_intent);
							
							Toast.makeText(BusinessDetailsActivity.this, "已取消", Toast.LENGTH_SHORT).show();
							Log.i("lihe", "取消成功");
							//取消收藏
							mFavorit.setText("点击收藏");
							sendBroadcast(false);
						} else {
							Toast.makeText(BusinessDetailsActivity.this, "请稍后在试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
							
		});
	
	}
		
	    
}
