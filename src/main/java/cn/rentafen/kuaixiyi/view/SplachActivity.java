/*
 * Splash screen that checks the server for a newer app build before moving on. checkUpdate fetches
 * the latest release info; a version mismatch opens a non-cancelable update dialog, while a
 * matching version, a non-zero ret, a JSON error or a network failure all call start. start waits
 * one second on a worker thread, then go sends first-time users to GuideActivity and everyone
 * else, through mHandler, to HomeActivity. Accepting the update downloads an APK on a background
 * thread and installs it only when its signature matches this app.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.UpdateInfo;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.AppUtils;
import cn.rentafen.kuaixiyi.utils.DownloadManager;
import cn.rentafen.kuaixiyi.utils.LogUtil;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SplachActivity extends Activity {

	private UpdateInfo update;
	/**
	 * Preferences file holding the isFirstIn flag read by go, separate from the "config" file that
	 * holds userid.
	 */
	private static final String SHAREDPREFERENCES_NAME = "first_pref";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splach);
		init();
	}

	private SharedPreferences sp;

	private void init() {
		sp = getSharedPreferences("config", MODE_PRIVATE);
		filldata();
	}

	private boolean isLogin() {
		// A missing or empty userid counts as not logged in.
		if (sp.getString("userid", "").equals("")) {
			return false;
		} else {
			return true;
		}
	}

	private void filldata() {
		// Always called silently, so neither the checking dialog nor the up-to-date toast appears.
		checkUpdate(this, true);
	}

	private void checkUpdate(final Context context, final boolean bSilence) {
		// bSilence suppresses the progress dialog and the up-to-date toast only; the update dialog
		// still appears on a mismatch.
		if (!bSilence) {
			PromptManager.showProgressDialog(context, "正在检查版本");
		}
		FinalHttp finalHttp = new FinalHttp();
		String url = GloableParams.HOST + "app/getTheLastApp.do?appType=12";
		LogUtil.myLog("SplachActivity", url);
		finalHttp.get(url, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtil.myLog("SplachActivity", t);
				if (!bSilence) {
					PromptManager.closeProgressDialog();
				}

				try {
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject != null) {
						String retcode = jsonObject.getString("ret");

						PromptManager.closeProgressDialog();

						if (retcode.equals("0")) {
							String data = jsonObject.getString("data");
							JSONObject jsonObject1 = new JSONObject(data);

							UpdateInfo update = new UpdateInfo();
							update.setAnnounceDate(jsonObject1
									.getString("announceDate"));
							update.setAppName(jsonObject1.getString("appName"));
							update.setDownloadUrl(jsonObject1
									.getString("downloadUrl"));
							update.setVersionNo(jsonObject1
									.getString("versionNo"));
							// Versions are compared as strings, so any mismatch, older or newer,
							// shows the dialog, and start is deferred until the dialog leads
							// somewhere.
							if (!AppUtils.getAppVersionCode(context).equals(
									update.getVersionNo())) {
								showUpdateDialog(update);
								
							} else {
								if (!bSilence) {
									Toast.makeText(context, "当前是最新版本",
											Toast.LENGTH_SHORT).show();
								}
								start();
							}
						} else {
							start();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					start();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				if (!bSilence) {
					PromptManager.closeProgressDialog();
				}
				start();
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	protected void showUpdateDialog(UpdateInfo update) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新提醒");
		// Back press cannot dismiss it, so the user has to pick one of the two buttons.
		builder.setCancelable(false);
		builder.setIcon(R.drawable.icon);
		// The UpdateInfo built in checkUpdate never sets a description, so the message falls back
		// to an empty string.
		String desc = update.getVersionDesc();

		if (desc == null) {
			desc = "";
		}
		builder.setMessage(desc);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				start();
			}
		});
		builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				final ProgressDialog pd = new ProgressDialog(
						SplachActivity.this);
				pd.setCancelable(false);
				pd.setTitle("更新提醒:");
				pd.setMessage("正在下载更新apk");
				pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pd.show();
				boolean externalStorageState = Environment.MEDIA_MOUNTED
						.equals(Environment.getExternalStorageState());
				// The download runs only when external storage reports MEDIA_MOUNTED; otherwise a
				// toast is shown and startup continues.
				if (externalStorageState) {
					new Thread() {
						@Override
						public void run() {
							// The APK goes to temp.apk in the app's private files directory, with
							// download progress reported into pd.
							File f = new File(getFilesDir(), "temp.apk");
							File file = DownloadManager.download(
									update.getDownloadUrl(), f
											.getAbsolutePath(), pd);
							// A failed download (null) or a signature unlike this app's falls back
							// to start rather than installing.
							if (file != null && AppUtils.isSignedLikeThisApp(
									getApplicationContext(), file)) {
								AppUtils.installApplication(
										getApplicationContext(), file);
							} else {
								SplachActivity.this.start();
							}
							pd.dismiss();
						};
					}.start();
				} else {
					Toast.makeText(getApplicationContext(), "sd卡不可用",
							Toast.LENGTH_LONG).show();
					start();
				}
			}
		});
		builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining ends the whole process instead of continuing to the home screen.
				System.exit(0);
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.logo);
		dialog.show();
	}

	private void start() {
		new Thread() {
			public void run() {
				try {
					// The one-second pause keeps the splash visible; go then runs on this worker
					// thread.
					sleep(1000);
					go();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void go() {

		SharedPreferences preferences = getSharedPreferences(
				SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		// Defaults to true, so a fresh install goes to the guide; nothing in this class sets it to
		// false.
		boolean isFirstIn = preferences.getBoolean("isFirstIn", true);

		if (isFirstIn) {
			goGuide();
		} else {
			// Message 0 hands the activity switch to mHandler, so it runs on the thread that
			// created the handler.
			Message msg = Message.obtain();
			msg.what = 0;
			mHandler.sendMessage(msg);
		}

	}

	private void goGuide() {
		Intent intent = new Intent(SplachActivity.this, GuideActivity.class);
		startActivity(intent);
		finish();

	}

	/**
	 * Built without a Looper argument, so it binds to the thread that constructs the activity, the
	 * main thread.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent;
				if (isLogin()) {
					intent = new Intent(SplachActivity.this,
							HomeActivity.class);
				} else {
					intent = new Intent(SplachActivity.this,
							HomeActivity.class);
				}
				startActivity(intent);
				// New screen slides in from the right while the splash slides out to the left.
				overridePendingTransition(R.anim.new_dync_in_from_right,
						R.anim.new_dync_out_to_left);
				finish();
				break;

			}
		}
	};

}
