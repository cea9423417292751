/*
 * Shows the first-launch guide; its start button records that the guide has been seen and opens
 * HomeActivity.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.utils.ActivityManager;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		ActivityManager.getInstance().addActivity(this);
		findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 记录已经看过引导页，SplachActivity下次直接进入首页
				SharedPreferences preferences = getSharedPreferences("first_pref", MODE_PRIVATE);
				// commit writes before returning, so the false flag is saved before the home
				// screen opens.
				preferences.edit().putBoolean("isFirstIn", false).commit();
				startActivity(new Intent(GuideActivity.this, HomeActivity.class));
				// Finishing keeps Back on the home screen from returning to the guide.
				finish();
			}
		});
	}
}
