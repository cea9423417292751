/*
 * Lets a user rate a finished order on three star bars, write a text comment, and submit both.
 * onCreate takes orderId and shopId from the launching intent's extras and the user id from the
 * "config" preferences. A TextWatcher shows how many of 200 characters remain. Clicking the
 * title's right button reads the three ratings, refuses to submit when all of them are zero, and
 * otherwise sends a GET to addComment.do. On ret "0" the rating bars are frozen, an
 * "action.refreshOrder" broadcast goes out, and FinishActivity is started with the user and shop
 * ids before this screen finishes.
 */
package cn.rentafen.kuaixiyi.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.LogUtil;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParserError")
/**
 * @Description: 评价上传页面
 */
public class EvaluateActivity extends Activity  implements OnClickListener{
	
	private AppTitle mAppTitle;
	private EditText mContentEdit;	// 评价内容输入框
	private TextView mContent, mLast;
	private Button mEvaluate;
	// 服务态度，服务质量，服务速度，服务态度为默认0颗星
	private int mAttitudeLevel = 0, mQualityLevel = 0, mSpeedLevel = 0;
	private RatingBar mServiceAttitudeRatingBar, 
	mServiceQualityRatingBar, mServiceSpeedRatingBar;
	private String userId,shopId,orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// 获取当前登录的用户id
		userId = sp.getString("userid", "");
		// The orderId and shopId extras are read from this bundle further down, after the views
		// are bound.
		Bundle bundle = getIntent().getExtras();
		
		
		// The submit button has the id R.id.right_info, which is the case the onClick switch
		// matches.
		mEvaluate = (Button) findViewById(R.id.right_info);
		mServiceAttitudeRatingBar = (RatingBar) findViewById(R.id.ratingbar_service_attitude);
		mServiceQualityRatingBar = (RatingBar) findViewById(R.id.ratingbar_service_quality);
		mServiceSpeedRatingBar = (RatingBar) findViewById(R.id.ratingbar_service_speed);
		
		mContentEdit = (EditText) findViewById(R.id.content_edit);
		
		mAppTitle = (AppTitle) findViewById(R.id.title);

		
		mContent = (TextView) findViewById(R.id.content_text);
		mLast = (TextView) findViewById(R.id.last_text);
		
		mEvaluate.setOnClickListener(this);
		
		orderId = bundle.getString("orderId");
		shopId = bundle.getString("shopId");
		mAppTitle.setBackOnClick(this);
		mAppTitle.setTitleName("评价");
		
		mContentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int num = 200;
				// Counts down from 200 by the current length; for example, 35 typed characters
				// shows 165 remaining. This watcher only updates the counter and does not limit
				// input.
				int n = num - s.length();
				mLast.setText("还剩" + n + "字输入");
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
	}
	
	public String replaceBlank(String str) {
		String dest = "";
		if (str!=null) {
			// All whitespace, including tabs and line breaks, is removed, so "a b\nc" becomes
			// "abc". A null input returns the empty string.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.right_info:
			// 获取服务态度，服务质量，服务速度
			mAttitudeLevel = (int) mServiceAttitudeRatingBar.getRating();
			mQualityLevel = (int) mServiceQualityRatingBar.getRating();
			mSpeedLevel = (int) mServiceSpeedRatingBar.getRating();
			
			// At least one bar must be above zero; an all-zero rating shows a toast and sends
			// nothing.
			if (mAttitudeLevel == 0 && mQualityLevel == 0 && mSpeedLevel == 0) {
				Toast.makeText(EvaluateActivity.this, "请给商家评价", Toast.LENGTH_LONG).show();
				break;
			} 
			
			// The comment text goes into the URL query encoded, after whitespace removal.
			String content = replaceBlank(mContentEdit.getText().toString());
			Log.i("lihe", "内容=" + content);
			
			FinalHttp finalHttp = new FinalHttp();
			PromptManager.showProgressDialog(this, "正在提交");
			FinalHttp fh1 = new FinalHttp();
			// starLevel is always sent as 4, whatever the bars show, and shopAlias repeats shopId.
			// Ratings of 5, 4 and 3 give
			// service_attitude_level=5&service_quality_level=4&service_speed_level=3.
			String url = GloableParams.HOST + "comment//addComment.do?userId=" + userId + "&shopId=" + shopId + "&orderId=" + orderId
									+ "&starLevel=" + 4 + "&service_attitude_level=" + mAttitudeLevel + "&service_quality_level=" + mQualityLevel
									+ "&service_speed_level=" + mSpeedLevel + "&pl_content=" + Uri.encode(content) +"&shopAlias=" + shopId;
			fh1.get(url, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					LogUtil.myLog("OrderStateInfoActivity", t);
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						if (null != jsonObject) {
							String ret = jsonObject.getString("ret");
							if (ret.equals("0")) {
								// Turning the bars into indicators stops the ratings from being
								// changed after a successful submit.
								mServiceAttitudeRatingBar.setIsIndicator(true);
								mServiceQualityRatingBar.setIsIndicator(true);
								mServiceSpeedRatingBar.setIsIndicator(true);
								
								Toast.makeText(EvaluateActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
								
								/*********** 发送broadcast通知刷新订单列表 ***********/
								Intent send_intent = new Intent();
								send_intent.setAction("action.refreshOrder");
								// This is an implicit broadcast, so any receiver registered for
								// this action string gets it.
								sendBroadcast(send_intent);
								/*********** 发送broadcast通知刷新订单列表 ***********/
								
								// 跳转到收藏页面
								Intent finish_intent = new Intent(EvaluateActivity.this, FinishActivity.class);
								finish_intent.putExtra("userId", userId);
								finish_intent.putExtra("shopId", shopId);
								startActivity(finish_intent);
								// Because this screen finishes here, pressing back from
								// FinishActivity does not return to the form.
								EvaluateActivity.this.finish();
							}else {
								// Here, as after a JSON parse error, the bars stay editable, so
								// the user can submit again.
								Toast.makeText(EvaluateActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(EvaluateActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					// Shows the library's error message unchanged.
					Toast.makeText(EvaluateActivity.this, strMsg, Toast.LENGTH_SHORT).show();
				}
			});
			
		default:
			break;
		}
	}
}
