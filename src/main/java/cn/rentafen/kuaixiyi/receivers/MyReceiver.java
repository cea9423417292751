/*
 * Handles JPush broadcasts. A custom message makes it fetch the current user's order updates from
 * the server and post one system notification per order. onReceive stores the context, reads the
 * saved user id from the config preferences and calls queryOrders. The asynchronous success
 * callback of queryOrders parses the reply, records each order in the static map and in
 * MyApplication fields, and calls setNotification for it. It then sends the app-wide RECEIVER
 * broadcast once. The registration, notification-received and connection-change actions only read
 * their extras. printBundle formats every extra as key-value lines.
 */
package cn.rentafen.kuaixiyi.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.rentafen.kuaixiyi.MyApplication;
import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.Order;
import cn.rentafen.kuaixiyi.bean.State;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.LogUtil;
import cn.rentafen.kuaixiyi.view.CopyOfAlreadyOrderActivity;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义JPush接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	private String userOrderId,userOrderNo,shopId,shopName,orderDate;
	private List<State> orderList;
	/**
	 * Shared across receiver instances and keyed by user order id, so a later update for the same
	 * order replaces the earlier entry; this class only adds to it.
	 */
	public static Map<String, Order> map = new HashMap<String, Order>();
	private NotificationManager myNotiManager;
	private SharedPreferences sp;
	private String userid;
	/**
	 * Built once per receiver instance and reused for the single broadcast sent after each
	 * non-empty batch of orders.
	 */
	private final Intent intentNotify = new Intent("cn.rentafen.kuaixiyi.RECEIVER");
	/**
	 * Kept from onReceive so the asynchronous HTTP callback and setNotification can reach system
	 * services and send broadcasts after onReceive returns.
	 */
	private Context context;
	/**
	 * Overwritten by each parsed reply; because it is static, it holds the last batch parsed by
	 * any instance.
	 */
	public static List<Order> list;
	private Intent i;
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		this.context = context;
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			                        
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			//这里开始向服务器请求当前用户是否有新的订单状态需要更新，有的情况去发通知
			sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			// Falls back to an empty string when no user id is saved, and that empty value still
			// goes into the query URL as userId=.
			userid = sp.getString("userid", "");
			queryOrders();
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent .getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
					
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Each key is read with the getter for its expected type: the notification id as int, the
		// connection flag as boolean and every other key as string. For example, a bundle holding
		// only notification id 5 yields one line ending in "value:5".
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)){
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * 查询符合条件的订单
	 */
	private void queryOrders(){
		FinalHttp fh = new FinalHttp();
		fh.configCharset("UTF-8");
		// The user id is appended to the userTimer endpoint as is; the reply is parsed as JSON
		// with ret and data fields.
		String url = GloableParams.HOST + "order/userTimer.do?userId=" + userid;
		try {
			fh.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("OrderQueryService", t);
					if(t != null ){
						try {
							JSONObject jsonObject = new JSONObject(t);
							// Only ret equal to "0" counts as success; a missing ret or data makes
							// getString throw JSONException, which is caught below, so no
							// notifications are posted.
							if(jsonObject !=null && jsonObject.getString("ret").equals("0")){
								String all = jsonObject.getString("data");
								// fastjson maps the data array onto Order objects; an empty array
								// gives an empty list, so neither notifications nor the broadcast
								// follow.
								list = JSON.parseArray(all, Order.class);
								if(list != null && !list.isEmpty()){
									for(Order o : list){
										// The order id is parsed to an int and used as both the
										// notification id and the PendingIntent request code, so a
										// repeat update for the same order replaces its
										// notification.
										setNotification(o, Integer.valueOf(o.getUserOrderId()));
										// Overwritten on each pass, so after the loop these fields
										// hold the last order's ids.
										MyApplication.userOrderId = o.getUserOrderId();
										MyApplication.shopId = o.getShopId();
										map.put(o.getUserOrderId(), o);
									}
									// Sent once after the whole batch, not once per order.
									context.sendBroadcast(intentNotify);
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
				}
			});
		} catch (Exception e) {
		}
	}
	
	//发送通知
	private void setNotification(Order order,int id){
		String contentTitle = "您的订单有更新"; // 通知栏标题
		String contentText = "订单编号："+order.getUserOrderNo(); // 通知栏内容
		myNotiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens CopyOfAlreadyOrderActivity with the order serialized
		// under "order" and isPush set to true. NEW_TASK is needed because the activity is started
		// from a receiver context rather than from an activity.
		Intent notifyIntent = new Intent(context,CopyOfAlreadyOrderActivity.class); // 设置该组件被调用后要跳到的新Activity
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle b = new Bundle();
		b.putSerializable("order", order);
		b.putBoolean("isPush", true);
		notifyIntent.putExtras(b);
		// FLAG_UPDATE_CURRENT with an order-specific request code keeps a separate pending intent
		// per order and refreshes the extras when the same order repeats.
		PendingIntent appIntent = PendingIntent.getActivity(context, id, notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT); // 点击通知时打开订单详情
		Notification  myNoti = new Notification(); // 创建通知
		myNoti.flags = Notification.FLAG_AUTO_CANCEL; // 设置通知的点击行为：这里是通过点击通知栏将notification移除
		myNoti.icon = R.drawable.logo; // 通知显示的图标
		myNoti.tickerText = contentTitle; // 状态栏滚动提示
		myNoti.defaults = Notification.DEFAULT_SOUND;
		myNoti.setLatestEventInfo(context, contentTitle, contentText, appIntent); // 绑定通知、通知栏标题、通知内容、跳转
		// Uses the same id as the request code, giving one notification slot per order id.
		myNotiManager.notify(id, myNoti);
	}
}
