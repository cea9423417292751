/*
 * Dialog announcing a cash coupon. The constructor stores the amount string and calls init. init
 * sets the pop_window layout, writes the amount into the message and wires both buttons to
 * onClick. The ok button only closes the dialog; the go button opens CouponActivity and then
 * closes it.
 */
package cn.rentafen.kuaixiyi.myview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.view.CouponActivity;

/**
 * 点击后的优惠券弹出栏
 *
 */
public class CouponDialog extends Dialog implements View.OnClickListener{
	
	private Button mOk,mGo;
	private Context mContext;
	private String cou;
	private TextView mCoupon;


	public CouponDialog(Context context, int style,String coupon) {
		super(context, style);
		mContext = context;
		cou = coupon;
		init();
	}

	public void init() {
		setContentView(R.layout.pop_window);
		mOk = (Button) findViewById(R.id.ok);
		mGo = (Button) findViewById(R.id.go);
		mCoupon = (TextView) findViewById(R.id.coupon_text);
		// E.g. coupon "10" shows "您得到一张10元现金劵".
		mCoupon.setText("您得到一张"+cou+"元现金劵");
		mOk.setOnClickListener(this);
		mGo.setOnClickListener(this);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			dismiss();
			break;
		case R.id.go:
			Intent cou_intent = new Intent(mContext,CouponActivity.class);
			mContext.startActivity(cou_intent);
			dismiss();
			break;

		default:
			break;
		}
	}

}
