/*
 * Collects free-text feedback and posts it to leave/addUserLeave.do. The request carries the
 * stored user id, the app's versionCode and a fixed appType. The user id is read once, when the
 * activity is created, from the "config" preferences; if no user is logged in, the empty default
 * is sent unchanged. The server's ret code picks the toast shown: 0 means success, and -1, -2 and
 * -3 each have their own message. A progress dialog spans the request and is closed in both the
 * success and failure callbacks.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.LogUtil;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RetroactionActivity extends Activity implements OnClickListener {

	private Button btn_retroation_submit;
	private EditText et_advise;
	private SharedPreferences sp;
	private String userId;
	private AppTitle mAppTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_advise);
		init();
	}

	private void init() {
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// Read only once here, so a login made while this screen stays open is not picked up.
		userId = sp.getString("userid", "");
		et_advise = (EditText) findViewById(R.id.et_advise);
		btn_retroation_submit = (Button) findViewById(R.id.btn_retroaction_submit);
		mAppTitle = (AppTitle) findViewById(R.id.my_retroaction);
		mAppTitle.setTitleName("意见反馈");
		mAppTitle.setBackOnClick(this);
		Listener();
	}

	private void Listener() {
		btn_retroation_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_retroaction_submit:
			PromptManager.showProgressDialog(this , "数据提交中");
			String contexnt = et_advise.getText().toString();
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("userId", userId);
			params.put("leaveContent", contexnt);
			// The versionCode is sent as text, for example "100" when the package lookup fails.
			params.put("versionNo", getAppVersion() + "");
			params.put("appType", "12");
			String url = GloableParams.HOST + "leave/addUserLeave.do";
			// The parameter string is logged after the URL, so the log shows the user id and
			// feedback text.
			LogUtil.myLog("RetroactionActivity", url+params.getParamString());
			fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("RetroactionActivity", t);
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						if(jsonObject != null){
							String num = jsonObject.getString("ret");
							// The ret value arrives as a string and is parsed as an int for the
							// switch; codes outside 0, -1, -2 and -3 show no message.
							switch (Integer.parseInt(num)) {
							case -1:
								Toast.makeText(RetroactionActivity.this, "用户名为空", Toast.LENGTH_SHORT).show();
								break;
							case -2:
								Toast.makeText(RetroactionActivity.this, "参数不正确", Toast.LENGTH_SHORT).show();
								break;
							case -3:
								Toast.makeText(RetroactionActivity.this, "反馈信息提交失败", Toast.LENGTH_SHORT).show();
								break;
							case 0:
								Toast.makeText(RetroactionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
								// The input is cleared only on success, so a rejected submission
								// keeps the text for another try.
								et_advise.setText("");
								break;
							default:
								break;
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
					// On a transport failure, the error message from the HTTP library is shown to
					// the user as it is.
					Toast.makeText(RetroactionActivity.this, "strMsg="+strMsg, Toast.LENGTH_SHORT).show();
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获得客户端版本号;
	 * 
	 * @return 版本号;
	 */
	private int getAppVersion() {
		// Looks up this app's own package to read its versionCode.
		PackageManager pm = getPackageManager();
		int versionCode;
		try {
			PackageInfo packInfo = pm.getPackageInfo(
					getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			// If the package lookup fails, 100 is used as the version so the request still carries
			// a number.
			versionCode = 100;
			e.printStackTrace();
		}
		return versionCode;
	}

}
