/*
 * Shows the user agreement by reading agreement.txt from assets into a text view, with a back
 * button that closes the screen using a slide transition.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.ask.FileHelper;

/**
 * 快洗衣用户协议界面
 */
public class AgreementActivity extends Activity implements View.OnClickListener {
	private View btn_xieyi_goback;
	private TextView tv_xieyi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xieyi);
		init();
		
		Listener();
	}
	private void init() {
		btn_xieyi_goback = findViewById(R.id.btn_xieyi_goback);
		tv_xieyi = (TextView) findViewById(R.id.tv_xieyi);
		String content = "";
		try{
			// The text is decoded with the platform default charset; if the asset cannot be opened
			// or read, the exception is printed and the view shows an empty string.
			content =  new String(FileHelper.readAll(getResources().getAssets().open("agreement.txt")));
		}catch(Exception e){
			e.printStackTrace();
		}
		tv_xieyi.setText(content);
	}
	private void Listener() {
		btn_xieyi_goback.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_xieyi_goback:
			finish();
			// overridePendingTransition is called right after finish so it replaces the default
			// exit animation.
			this.overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
			break;
		default:
			break;
		}
	}
}
