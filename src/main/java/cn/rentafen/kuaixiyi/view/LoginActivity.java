/*
 * Logs a user in with a phone number and a one-time SMS code, then stores the returned profile and
 * registers the device with JPush. init builds the views and registers an SMS receiver that takes
 * the first standalone four-digit number from a message, stores it in strContent and posts message
 * 3344 so mHandler writes it into the code field. onClick drives two server calls: the code
 * request, paced by a 60-second countdown that disables its button, and the login request. A
 * successful login saves user fields to the "config" preferences, queues alias and tag
 * registration on mHandler, may claim a coupon, and finishes the activity. JPush calls run only
 * from mHandler, and both TagAliasCallbacks re-post their request a minute later on code 6002 when
 * a network is present.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.Address;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.myview.BMapUtil;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyi.utils.AppUtils;
import cn.rentafen.kuaixiyi.utils.LogUtil;
import cn.rentafen.kuaixiyi.utils.PromptManager;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.SDKInitializer;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录Activity
 */
public class LoginActivity extends Activity implements View.OnClickListener{
	// 广播action
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * What-codes for mHandler; the tag and alias callbacks resend these same codes to retry, so
	 * they must stay distinct from each other and from 3344, which carries SMS codes.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	// title
	private AppTitle mAppTitle;
	// 手机号
	private EditText et_login_tel;
	// 获取验证码
	private TextView login_get_check;
	// 验证码输入区
	private EditText et_login_check;
	// 登录按钮
	private Button btn_login;
	// 用户协议
	private TextView agreement;
	// sharedPref
	private SharedPreferences sp;
	// editer
	private SharedPreferences.Editor edit;
	// et
	private EditText et;
	// 接受广播
	private BroadcastReceiver smsReceiver;
	// IntentFilter
	private IntentFilter filter;
	// 验证码匹配正则
	private String patternCoder = "(?<!\\d)\\d{4}(?!\\d)";
	/**
	 * Written by the SMS receiver just before it posts 3344 and read when mHandler handles that
	 * message, so the field shows the code stored most recently.
	 */
	private String strContent;
	// 手机号码
	private String tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect before setContentView, so these calls must keep
		// this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.login);

		// init looks up views by id, so it must run after setContentView has inflated the layout.
		init();
	}
	/**
	    * 初始化极光推送.
	    *
	    */
	private void initPush() {
	   // 调用JPush API设置Tag
	   setTag();

	   // 调用JPush API设置Alias
	   setAlias();
	}
	 // 调用JPush API设置Tag
   public void setTag() {

       // ","隔开的多个 转换成 Set 集合
       String userTag = "user";
       // Splitting the fixed string "user" on commas gives one element, so tagSet is always
       // {"user"}; the LinkedHashSet keeps order and drops duplicates if several comma-separated
       // tags were given.
       String[] sArray = userTag.split(",");
       Set<String> tagSet = new LinkedHashSet<String>();
       for (String sTagItme : sArray) {
           tagSet.add(sTagItme);
       }
       
       // 调用JPush API设置Tag
       mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
   }
   // 调用JPush API设置Alias
   public void setAlias() {
       // The alias is the stored userid with "user" appended, so a userid of 100 gives "100user";
       // with nothing stored the alias is just "user".
       String str = getSharedPreferences("config", Activity.MODE_PRIVATE).getString("userid", "");
	    String userAlias = str + "user";
       // 调用JPush API设置Alias
       mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userAlias));
   }
	/**
	 * 初始化
	 */
	private void init() {

		BMapUtil.initMap(this);

		mAppTitle = (AppTitle) findViewById(R.id.title);
		et_login_tel = (EditText) findViewById(R.id.et_login_tel);
		login_get_check = (TextView) findViewById(R.id.login_get_check);
		et_login_check = (EditText) findViewById(R.id.et_login_check);
		btn_login = (Button) findViewById(R.id.btn_login);
		agreement = (TextView) findViewById(R.id.agreement);
		mAppTitle.setTitleName("一键登陆");
		mAppTitle.setBackOnClick(this);
		// sharedPref
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// 监听短信广播
		filter = new IntentFilter();
		// SMS_RECEIVED is an ordered broadcast, and the maximum priority puts this receiver ahead
		// of lower-priority receivers.
		filter.addAction(ACTION);
		filter.setPriority(Integer.MAX_VALUE);
		
		smsReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The "pdus" extra holds one byte array per message part, and each part is parsed
				// and matched on its own.
				Object[] objs = (Object[]) intent.getExtras().get("pdus");
				for (Object object : objs) {
					byte[] pdu = (byte[]) object;
					// 上面这个（byte[]）变量pdu类可以看作是短信内容的容器
					SmsMessage sms = SmsMessage.createFromPdu(pdu);
					// 这个SmsMessage一看就是一个短信对象
					String message = sms.getMessageBody();
					// 取得消息内容
					String from = sms.getOriginatingAddress();
					// 获取短信来源号码
					if (!TextUtils.isEmpty(from)) {
						// 开始进行正则匹配获取验证码的步骤
						String code = patternCode(message);
						// Parts with a sender but no four-digit match are ignored; a match
						// overwrites strContent and posts 3344 so mHandler fills the code field.
						if (!TextUtils.isEmpty(code)) {
							// 信息赋值
							strContent = code;
							Message msg = new Message();
							msg.what = 3344;
							mHandler.sendMessage(msg);

						}

					}
				}
			}

		};
		// Paired with unregisterReceiver in onDestroy; the two must stay matched because
		// unregistering a receiver that was never registered throws.
		registerReceiver(smsReceiver, filter);

		// 监听获取验证码、登陆和用户协议
		Listener();
	}

	/**
	 * 正则表达式开始匹配
	 * 
	 * @param patternContent
	 * @return
	 */
	private String patternCode(String patternContent) {
		// Returns null for empty text or no match. The pattern wants exactly four digits with no
		// digit on either side: "code 4821, valid 10 min" yields "4821", while "123456" yields
		// null because every four-digit run touches another digit.
		if (TextUtils.isEmpty(patternContent)) {
			return null;
		}
		Pattern p = Pattern.compile(patternCoder);
		Matcher matcher = p.matcher(patternContent);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
	}

	/**
	 * 监听 获取验证码、登陆和用户协议
	 */
	private void Listener() {
		// These three views, with the title's back handler set in init, all route to onClick,
		// which switches on the view id.
		login_get_check.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		agreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		final FinalHttp fh = new FinalHttp();
		switch (id) {
		//返回
		case R.id.back:
			finish();
			break;
		//用户协议
		case R.id.agreement:
			Intent intent = new Intent(this,AgreementActivity.class);
			startActivity(intent);
			break;
		//登陆
		case R.id.btn_login:
			//判断网络是否连接
			if(!AppUtils.isNetworkConnected(this))
			{
				Toast.makeText(this, "网络未连接", Toast.LENGTH_LONG).show();;
				return;
			}
			//判断手机号是否由11位
			if(et_login_tel.getText().length()!=11){
				et_login_tel.requestFocus();
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			//判断密码是否为空
			if(et_login_check.getText().length()<=0){
				et_login_check.requestFocus();
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// 加载进度条
			PromptManager.showProgressDialog(LoginActivity.this, "正在登录中");
			//获取手机号赋值
			tel = et_login_tel.getText().toString();
			String check = et_login_check.getText().toString();
			//注册登录接口
			String url_register_login =GloableParams.HOST+"user/regist.do?mobile="+tel+"&password="+check;
			LogUtil.myLog("devuser", "注册登录url="+GloableParams.HOST+"user/regist.do?mobile="+tel);
			// The progress dialog opened above is closed on every callback path: network failure,
			// JSON error, and both ret branches.
			fh.get(url_register_login, new AjaxCallBack<String>(){

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("LoginActivity", t);
					try {
						JSONObject object = new JSONObject(t);
						if(object!=null){
							// ret "0" means success; any other value shows the server's data.msg
							// as a toast.
							String retcode = object.getString("ret");
							// 取消进度条
							PromptManager.closeProgressDialog();
							if(retcode.equals("0")){
								String data = object.getString("data");
								// The user record sits two levels down: the response's data holds
								// an object whose own data field is the user object, and each
								// level is read as a string and parsed again.
								JSONObject dataObject = new JSONObject(data);
								String user = dataObject.getString("data");
								JSONObject userObject = new JSONObject(user);
								
								String aliPay = userObject.getString("alipayAccount");
								String addressId = userObject.getString("addressId");
								String addressListStr = userObject.getString("list");
								
								// 获取抵用券领取状态
								int if_coupon = userObject.getInt("if_coupon");
								
								// districtName becomes the district name plus address text of the
								// first listed address whose dzId equals addressId, or stays ""
								// when none matches.
								List<Address> addressList = JSONArray.parseArray(addressListStr, Address.class);
								String districtName = "";
								for (Address add : addressList) {
									if(addressId.equals(add.getDzId())){
										districtName = add.getDistrictName()+add.getDzContent();
										break;
									}
									
								}
								//保存用户名
								edit = sp.edit();
								edit.putString("userid", tel);
								edit.putString("account_apily", aliPay);
								edit.putString("default_address", districtName);
								edit.putString("dzId", addressId);
								edit.commit();
								
								// Only posts the two JPush requests to mHandler; they run after
								// this callback returns.
								initPush();
								
								// 判断当前的活动是否已经结束，结束后不予领取抵用券
								// 如果if_coupon是1，则领取抵用券
								if(if_coupon==1){
									String coupon_url = GloableParams.HOST+"user/addCouponByRandom.do?userId="+tel;
									final FinalHttp fh2 = new FinalHttp();
									fh2.configCharset("UTF-8");
									fh2.get(coupon_url, new AjaxCallBack<String>(){
										@Override
										public void onSuccess(String t) {
											// 成功后取消进度条，并解析出Coupon的值，发送广播刷新首页按钮
											super.onSuccess(t);
											// The login callback has already closed the dialog
											// before this request started, so this is a second
											// close call.
											PromptManager.closeProgressDialog();
											try {
												JSONObject object = new JSONObject(t);
												if(object!=null){
													String retcode = object.getString("ret");
													if(retcode.equals("0")){
														String data = object.getString("data");
														JSONObject object1 = new JSONObject(data);
														int cash_coupon = object1.getInt("cash_coupon");
														
														Intent intent = new Intent();
														// The count travels as a string extra named
														// "coupon", so 3 is sent as "3".
														intent.putExtra("coupon", ""+cash_coupon);
														intent.setAction("action.refreshCoupon");
														sendBroadcast(intent);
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
											Toast.makeText(LoginActivity.this, strMsg, Toast.LENGTH_SHORT).show();
										}
									});
									
								}
								
								// Runs whether or not a coupon request was started, so the coupon
								// callbacks arrive after the activity has finished.
								finish();
							}else{
								String data = object.getString("data");
								JSONObject dataObject = new JSONObject(data);
								String msg = dataObject.getString("msg");
								Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						// 取消进度条
						PromptManager.closeProgressDialog();
						// A missing field or malformed JSON in either ret branch ends here; a
						// parse error before the preferences are written leaves them unchanged.
						Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// 取消进度条
					PromptManager.closeProgressDialog();
					Toast.makeText(LoginActivity.this, strMsg, Toast.LENGTH_SHORT).show();
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onStart() {
					super.onStart();
				}
			});
			
			

			break;
		//获取验证码
		case R.id.login_get_check:
			
			// 判断网络连接
			if (!AppUtils.isNetworkConnected(this)) {
				Toast.makeText(this, "网络未连接", Toast.LENGTH_LONG).show();
				return;
			}

			// 如果输入的是测试账号，提示无法获取验证码
			if (et_login_tel.getText().toString().equals("13888888888")) {
				// This fixed number is refused only when requesting a code; the login branch does
				// not check it.
				Toast.makeText(this, "测试账号不可以获取验证码", Toast.LENGTH_LONG).show();
				return;
			}
			// 判断手机号是否为11位数字
			if (et_login_tel.getText().length() != 11) {
				et_login_tel.requestFocus();
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}

			// 将获取验证码的TextView设置为不可点击
			login_get_check.setEnabled(false);
			// 获取手机号码
			tel = et_login_tel.getText().toString();
			// 请服务器生成并发送验证码
			String url = GloableParams.HOST+"user/sendShortMessage.do?mobile="+
					tel+"&nick_name="+"快洗衣用户";
			// 倒计时效果
			CountDownTimer countdownTimer = new CountDownTimer(60000,1000) {
				// Shows whole seconds left by integer division, so a tick at 59,400 ms displays
				// 59.
				@Override
				public void onTick(long millisUntilFinished) {
					login_get_check.setText(millisUntilFinished/1000+"");			
				}
				@Override
				public void onFinish() {
					// 设置获取验证码为可用
					login_get_check.setEnabled(true);
					// 设置TextView文字内容
					login_get_check.setText("获取验证码");
				}
			};
			// 开始倒计时
			countdownTimer.start();
			
			fh.get(url, new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String t) {
					// The response body is not read; the code field is filled by typing or by the
					// SMS receiver.
					super.onSuccess(t);
				}
				// Re-enables the button and resets the label, but the countdown started above
				// keeps running and overwrites the label on each tick until its 60 seconds end.
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// 设置获取验证码的文字内容
					login_get_check.setText("获取验证码");
					login_get_check.setEnabled(true);	
				}
				@Override
				public void onStart() {
					super.onStart();
				}
			});
			
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init.
		unregisterReceiver(smsReceiver);
	}
	/**
	 * 此接口TagAliasCallback,设置别名的回调接口。
	 */
private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

       @Override
       public void gotResult(int code, String alias, Set<String> tags) {
           String logs;
           // Code 0 is success and ends handling; code 6002 re-posts the same alias after 1000 *
           // 60 ms, 60 seconds, only if NetWorkReceiver reports mobile or wifi, otherwise nothing
           // is retried.
           switch (code) {
               case 0:
                   break;

               case 6002:
           	if(NetWorkReceiver.isMobile(getApplicationContext()) || NetWorkReceiver.isWifi(getApplicationContext())){   //有网络
           		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
           	}
                   break;

               default:
                   logs = "Failed with errorCode = " + code;
            }      

       }

	};    
   
	/**
	 *  此接口，设置标签的回调接口。
	 */
private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
	
       @Override   
public void gotResult(int code, String alias, Set<String> tags) {
           String logs;
           // Same rule as the alias callback, but a retry re-posts the tag set under MSG_SET_TAGS.
           switch (code) {
               case 0:
                   break;
               case 6002:
           	if(NetWorkReceiver.isMobile(getApplicationContext()) || NetWorkReceiver.isWifi(getApplicationContext())){   //有网络
           		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
           	}
                
                   break;
               default:
                   logs = "Failed with errorCode = " + code;
           }

 }

	};  
	/**
	 * 使用此Handler对UI进行操作
	 */
private final Handler mHandler = new Handler() {

   @Override
   public void handleMessage(Message msg) {
           super.handleMessage(msg);
           // Alias and tags go out as separate setAliasAndTags calls, each passing null for the
           // part it does not set, and each with its own callback so a retry re-sends only its own
           // part.
           switch (msg.what) {
           
		/**
		 * 使用setAliasAndTags()来对一些数据进行批量处理，同时设置别名和标签。
		 */
               case MSG_SET_ALIAS:
               	// 调用JPush API设置Alias
               				JPushInterface.setAliasAndTags(getApplicationContext(),
               						(String) msg.obj, null, mAliasCallback);
                   break;
               case MSG_SET_TAGS:
               	        // 调用JPush API设置Tag
                           JPushInterface.setAliasAndTags(getApplicationContext(), null,
                                   (Set<String>) msg.obj, mTagsCallback);
                       break;
               // Posted by the SMS receiver; copies the latest strContent into the code field.
               case 3344:
            et_login_check.setText(strContent);
				break;
				
			default:
				break;
           }    
               }
	};   
}
