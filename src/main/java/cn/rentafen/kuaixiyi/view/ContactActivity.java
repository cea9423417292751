/*
 * Shows a contact screen whose title bar's back control is wired to this activity. Tapping the web
 * row loads a fixed site into the embedded WebView. Tapping the call row starts a phone call to a
 * fixed number.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.myview.AppTitle;

public class ContactActivity extends Activity {
	private RelativeLayout mCall, mNet;
	private WebView mWebView;
	private AppTitle mAppTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		mCall = (RelativeLayout) findViewById(R.id.call_layout);
		mWebView = (WebView) findViewById(R.id.webview);
		mNet = (RelativeLayout) findViewById(R.id.net_click);
		mAppTitle = (AppTitle) findViewById(R.id.contact_us);
		mAppTitle.setTitleName("联系我们");
		mAppTitle.setBackOnClick(this);
		mNet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebView.loadUrl("http://www.company.example");
			}
		});
		mCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once instead of opening the dialer, so the app needs the
				// CALL_PHONE permission for startActivity to succeed.
				Intent contact_intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel://" + "400-000-0000"));
				startActivity(contact_intent);
			}
		});

	}
}
