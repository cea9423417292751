/*
 * Shows the signed-in user's personal center, made of a profile header and menu rows that each
 * open another screen or start an action. On creation it wires every row's click to onClick, then
 * fetches the profile with the stored user id and fills in the order count, nickname and photo.
 * The version-check row asks the server for the latest app and may offer to download and install
 * it. Logging out clears the stored user id and sends a fixed tag set and an empty alias to JPush
 * through a main-thread Handler. On code 6002 the Handler's callbacks post the same request again
 * a minute later.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.UpdateInfo;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.myview.CenterItem;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.receivers.NetWorkReceiver;
import cn.rentafen.kuaixiyi.utils.ActivityManager;
import cn.rentafen.kuaixiyi.utils.AppUtils;
import cn.rentafen.kuaixiyi.utils.BitmapCache;
import cn.rentafen.kuaixiyi.utils.DownloadManager;
import cn.rentafen.kuaixiyi.utils.LogUtil;
import cn.rentafen.kuaixiyi.utils.PromptManager;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each clickable row, the header and the exit button share this activity as their single click
 * listener, so onClick must handle every id registered in init.
 */
public class MyCenterActivity extends Activity implements View.OnClickListener {
	private Context context;
	private AppTitle mAppTitle;
	private CenterItem ll_my_collect;
	private CenterItem ll_my_order;
	private CenterItem ll_my_address;
	private CenterItem ll_order_num;
	private CenterItem ll_my_ticket;
	private CenterItem ll_my_share;
	private CenterItem ll_my_comment;
	private CenterItem ll_my_opinion;
	private CenterItem ll_about_us;
	private CenterItem ll_contact_us;
	private RelativeLayout mMyInfo;
	private NetworkImageView mPhoto;
	private TextView name;
	private String url_photo;
	private ImageLoader mImageLoader;
	private RequestQueue mQueue;
	/**
	 * Public and static so other screens can set it; onResume fetches the profile again only while
	 * it equals 1.
	 */
	public static int tag = -1;

	private SharedPreferences sp;
	private Button mExit;

	/**
	 * Message codes for mHandler; each one picks which JPush call handleMessage makes.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Posts the tags message before the alias message, so the Handler runs them in that order,
	 * each with its own callback.
	 */
	private void initPush() {
		setTag();// 标签
		setAlias();
	}

	/**
	 * Splitting "user" on commas gives one item, so the set is {"user"}; the LinkedHashSet keeps
	 * insertion order and drops duplicates if more items are added to the string.
	 */
	public void setTag() {
		String tag = "user";
		// split the comma-separated tag list
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			tagSet.add(sTagItme);
		}
		// The set goes through the Handler rather than straight to JPush, so the same path serves
		// the first call and the delayed retries.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	/**
	 * Sends an empty string as the alias; the tags argument is left null in handleMessage.
	 */
	public void setAlias() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, ""));
	}

	// set alias callback
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		// The logs text is built but not used; only code 6002 causes action.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				// 延迟 60 秒来调用 Handler 设置别名
				if (NetWorkReceiver.isMobile(getApplicationContext())
						|| NetWorkReceiver.isWifi(getApplicationContext())) {

					// The retry reuses the alias the callback received and is queued only when
					// either NetWorkReceiver check returns true. Otherwise nothing is retried.
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_ALIAS, alias),
							1000 * 60);
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}

		}

	};

	/**
	 * Mirrors the alias callback but re-posts MSG_SET_TAGS with the tag set it was given.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				// 延迟 60 秒来调用 Handler 设置标签
				if (NetWorkReceiver.isMobile(getApplicationContext())
						|| NetWorkReceiver.isWifi(getApplicationContext())) {

					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
			}

		}

	};

	/**
	 * Created on the activity's thread, so both JPush calls and every delayed retry run on the
	 * main looper. Retries may still be pending after the activity finishes.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The alias path passes null for tags and the tags path passes null for the alias, so
			// each call supplies only one of the two values.
			switch (msg.what) {
			case MSG_SET_ALIAS:
				// 调用 JPush 接口来设置别名
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mAliasCallback);
				break;

			case MSG_SET_TAGS:
				// 调用 JPush 接口来设置标签
				JPushInterface.setAliasAndTags(getApplicationContext(), null,
						(Set<String>) msg.obj, mTagsCallback);
				break;

			default:

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers the activity with the app's ActivityManager before the layout is set.
		ActivityManager.getInstance().addActivity(this);

		setContentView(R.layout.activity_center);

		init();

	}

	private void init() {
		context = this;
		// The "config" preferences hold "userid", which filldata reads and the logout dialog
		// clears.
		sp = getSharedPreferences("config", MODE_PRIVATE);

		mAppTitle = (AppTitle) findViewById(R.id.my_center_title);
		mAppTitle.setTitleName("个人中心");
		mAppTitle.setBackOnClick(this);
		ll_my_collect = (CenterItem) findViewById(R.id.ll_my_collect);
		ll_my_order = (CenterItem) findViewById(R.id.ll_my_order);
		ll_my_address = (CenterItem) findViewById(R.id.ll_my_address);
		ll_order_num = (CenterItem) findViewById(R.id.ll_order_num);
		ll_my_ticket = (CenterItem) findViewById(R.id.ll_my_ticket);
		ll_my_share = (CenterItem) findViewById(R.id.ll_my_share);
		ll_my_comment = (CenterItem) findViewById(R.id.ll_my_comment);
		ll_my_opinion = (CenterItem) findViewById(R.id.ll_my_opinion);
		ll_about_us = (CenterItem) findViewById(R.id.ll_about_us);
		ll_contact_us = (CenterItem) findViewById(R.id.ll_contact_us);
		mMyInfo = (RelativeLayout) findViewById(R.id.my_info_layout);
		mExit = (Button) findViewById(R.id.btn_exit);
		mPhoto = (NetworkImageView) findViewById(R.id.my_photo);
		name = (TextView) findViewById(R.id.name);

		ll_my_collect.setPic(R.drawable.star_pic);
		ll_my_order.setPic(R.drawable.menu_pic);
		ll_my_address.setPic(R.drawable.address_pic);
		ll_order_num.setPic(R.drawable.order_pic);
		ll_my_ticket.setPic(R.drawable.ticket_pic);
		ll_my_share.setPic(R.drawable.share_pic);
		ll_my_comment.setPic(R.drawable.comment_pic);
		ll_my_opinion.setPic(R.drawable.opinion_pic);
		ll_about_us.setPic(R.drawable.aboutus_pic);
		ll_contact_us.setPic(R.drawable.phone_pic);

		ll_my_collect.setText("我的收藏");
		ll_my_order.setText("我的订单");
		ll_my_address.setText("地址管理");
		ll_my_ticket.setText("我的优惠券");
		ll_my_share.setText("分享好友");
		ll_my_comment.setText("评论我们");
		ll_my_opinion.setText("意见反馈");
		ll_about_us.setText("关于我们");
		ll_contact_us.setText("联系客服");
		((CenterItem) findViewById(R.id.ll_version_check)).setText("版本检测");

		// The Volley queue exists only to feed mImageLoader for the avatar, and it is stopped in
		// onDestroy.
		mQueue = Volley.newRequestQueue(this);
		BitmapCache mCache = new BitmapCache();
		mImageLoader = new ImageLoader(mQueue, mCache);

		mMyInfo.setOnClickListener(this);
		ll_my_collect.setOnClickListener(this);
		ll_my_order.setOnClickListener(this);
		ll_my_address.setOnClickListener(this);
		ll_order_num.setOnClickListener(this);
		ll_my_ticket.setOnClickListener(this);
		ll_my_share.setOnClickListener(this);
		ll_my_comment.setOnClickListener(this);
		ll_my_opinion.setOnClickListener(this);
		ll_about_us.setOnClickListener(this);
		ll_contact_us.setOnClickListener(this);
		findViewById(R.id.ll_version_check).setOnClickListener(this);
		mExit.setOnClickListener(this);

		// The order-count row starts with changeView("", false), and its label is set only when
		// the profile reply arrives.
		ll_order_num.changeView("", false);
		// The dialog opened here is closed by either filldata callback or by the back key.
		PromptManager.showProgressDialog(this, "正在获取信息");
		filldata();
	}

	private void filldata() {

		FinalHttp fh = new FinalHttp();

		// An empty string is sent as userId when no id is stored.
		String url_info = GloableParams.HOST + "user//getUserInfo.do?userId="
				+ sp.getString("userid", "");
		Log.i("userinfo", "个人信息地址==" + url_info);
		// Requests that take longer than 5000 go to onFailure.
		fh.configTimeout(5000);
		fh.get(url_info, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					// Only a reply whose "ret" is the text "0" fills the views; any other code
					// leaves them unchanged without a message.
					if (jsonObject != null
							&& jsonObject.getString("ret").equals("0")) {
						JSONObject all = jsonObject.getJSONObject("data");
						// get() accepts any JSON type, so a number such as 3 shows as "成交单数   3".
						ll_order_num.setText("成交单数   " + all.get("orderNum"));
						url_photo = all.getString("userPic");
						String nickName = all.getString("nickName");
						name.setText(nickName);
						// org.json's getString returns the text "null" for a JSON null, so a
						// missing photo leaves the default image in place.
						if (!url_photo.equals("null")) {
							mPhoto.setImageUrl(url_photo, mImageLoader);
						}
					}
				} catch (Exception e) {
					// A missing key or malformed body stops filling partway; the views already set
					// keep their new values.
					e.printStackTrace();
				}
			}

			// Network errors and timeouts land here. The dialog is closed and a toast is shown.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
				Toast.makeText(MyCenterActivity.this, "请求参数出错",
						Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * Back closes any open progress dialog first, so it does not outlive the finished activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PromptManager.closeProgressDialog();
			finish();
			// Returning false after finish() stops the default back handling from running as well.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Each case matches a view registered in init. The order-count row has no case, so clicking it
	 * does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 我的信息
		case R.id.my_info_layout:
			Intent info_intent = new Intent(MyCenterActivity.this,
					MyInfoActivity.class);
			startActivity(info_intent);
			break;
		// 我的收藏
		case R.id.ll_my_collect:
			Intent favorit_intent = new Intent(MyCenterActivity.this,
					CollectActivity.class);
			startActivity(favorit_intent);
			break;
		// 我的订单
		case R.id.ll_my_order:
			Intent order_intent = new Intent(MyCenterActivity.this,
					MyOrderActivity.class);
			startActivity(order_intent);
			break;
		// 地址管理
		case R.id.ll_my_address:
			Intent address_intent = new Intent(MyCenterActivity.this,
					AddressManager.class);
			startActivity(address_intent);
			break;
		// 优惠券
		case R.id.ll_my_ticket:
			Intent coupon_intent = new Intent(MyCenterActivity.this,
					CouponActivity.class);
			startActivity(coupon_intent);
			break;
		// 分享好友
		case R.id.ll_my_share:
			// Sharing starts only when AppUtils reports a connection, and the progress dialog
			// shown here is not closed in this method.
			if (AppUtils.isNetworkConnected(this)) {
				PromptManager.showProgressDialog(this, "");
				AppUtils.showShare(this);
			} else {
				Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
			}
			break;
		// 评论我们
		case R.id.ll_my_comment:

			try {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent comment_intent = new Intent(Intent.ACTION_VIEW, uri);
				comment_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(comment_intent);
			} catch (Exception e) {
				Toast.makeText(MyCenterActivity.this, "您的手机没有安装应用市场",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// 意见反馈
		case R.id.ll_my_opinion:
			Intent opinion_intent = new Intent(MyCenterActivity.this,
					RetroactionActivity.class);
			startActivity(opinion_intent);
			break;
		// 版本检测
		case R.id.ll_version_check:
			PromptManager.showProgressDialog(context, "正在检查版本");

			FinalHttp finalHttp = new FinalHttp();
			// The request has no timeout set, unlike filldata.
			String url = GloableParams.HOST + "app/getTheLastApp.do?appType=12";
			LogUtil.myLog("SplachActivity", url);
			finalHttp.get(url, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("SplachActivity", t);
					PromptManager.closeProgressDialog();

					try {
						JSONObject jsonObject = new JSONObject(t);
						if (jsonObject != null) {

							String retcode = jsonObject.getString("ret");

							PromptManager.closeProgressDialog();
							// Only ret "0" is handled. Any other code closes the dialog and shows
							// nothing.
							if (retcode.equals("0")) {
								String data = jsonObject.getString("data");

								// "data" is read as a string and parsed again, so it must hold a
								// JSON object in text form.
								JSONObject jsonObject1 = new JSONObject(data);

								UpdateInfo update = new UpdateInfo();
								update.setAnnounceDate(jsonObject1
										.getString("announceDate"));
								update.setAppName(jsonObject1
										.getString("appName"));
								update.setDownloadUrl(jsonObject1
										.getString("downloadUrl"));

								update.setVersionNo(jsonObject1
										.getString("versionNo"));

								String version_now = AppUtils
										.getAppVersionCode(context);
								// Plain string equality: any difference, even an older server
								// version, opens the update dialog.
								if (!version_now
										.equals(update.getVersionNo())) {
									showUpdateDialog(update);
								} else {
									Toast.makeText(context, "当前是最新版本",
											Toast.LENGTH_SHORT).show();
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// A failed check only closes the dialog; the user gets no message.
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					PromptManager.closeProgressDialog();
					super.onFailure(t, errorNo, strMsg);
				}
			});

			break;

		// 关于我们
		case R.id.ll_about_us:
			Intent about_intent = new Intent(MyCenterActivity.this,
					AboutUsActivity.class);
			startActivity(about_intent);
			break;
		// 联系客服
		case R.id.ll_contact_us:

			Intent contact_intent = new Intent(MyCenterActivity.this,
					ContactActivity.class);
			startActivity(contact_intent);
			break;
		case R.id.btn_exit:
			// 弹出dialog
			exitDailog();
			break;
		}
	}

	/**
	 * The message comes from getVersionDesc, which the version check never sets, so it is empty
	 * for dialogs opened from onClick.
	 */
	protected void showUpdateDialog(final UpdateInfo update) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新提醒");
		builder.setIcon(R.drawable.icon);
		String desc = update.getVersionDesc();
		if (desc == null) {
			desc = "";
		}
		builder.setMessage(desc);

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		// Only the positive button starts work. The negative button and cancelling simply dismiss
		// the dialog.
		builder.setPositiveButton("立刻升级",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						final ProgressDialog pd = new ProgressDialog(
								MyCenterActivity.this);
						pd.setTitle("更新提醒:");
						pd.setMessage("正在下载更新apk");
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 水平进度条
						pd.show();

						// Download goes on only with mounted external storage; the APK is written
						// as temp.apk in the app's own files folder, which no other app can write,
						// replacing any earlier file of that name.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							new Thread() {
								@Override
								public void run() {
									File f = new File(getFilesDir(), "temp.apk");
									// Runs on a background thread; the progress dialog is passed
									// to the download and dismissed by this same thread.
									File file = DownloadManager.download(
											update.getDownloadUrl(),
											f.getAbsolutePath(), pd);
									// The app is installed only when the download returns a file
									// and AppUtils finds it signed like this app. Otherwise
									// nothing happens apart from the dismissal.
									if (file != null && AppUtils.isSignedLikeThisApp(
											getApplicationContext(), file)) {
										AppUtils.installApplication(
												getApplicationContext(), file);
									}
									// Runs whether or not the install step ran, so the progress
									// bar never stays open after the thread ends.
									pd.dismiss();
								};
							}.start();

						} else {
							Toast.makeText(getApplicationContext(), "sd卡不可用",
									Toast.LENGTH_LONG).show();
						}

					}
				});

		builder.setNegativeButton("下次再说", null);
		AlertDialog dialog = builder.create();
		// The background is set after create() and before show(), once the dialog's window exists.
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.logo);
		dialog.show();

	}

	/**
	 * Logging out takes a confirmation; the cancel button just closes the dialog.
	 */
	private void exitDailog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("退出");
		dialog.setMessage("是否退出当前账号?");
		dialog.setPositiveButton("退出",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// commit() writes the empty id before the login screen opens, so screens
						// that read "userid" see it cleared.
						sp.edit().putString("userid", "").commit();
						// The JPush updates are only queued on mHandler here, so they run after
						// this click handler returns and after finish().
						initPush();
						Intent intent = new Intent(MyCenterActivity.this,
								LoginActivity.class);
						startActivity(intent);
						overridePendingTransition(
								android.R.anim.fade_in,
								android.R.anim.fade_out);
						finish();
					}
				});

		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also runs on the first resume after onCreate, so with tag equal to 1 the profile is
		// requested twice.
		if (tag == 1) {
			filldata();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue made in init so pending avatar loads do not continue after the activity
		// is gone.
		mQueue.stop();
	}
}
