/*
 * Shows the confirm-order screen for one shop and places the order in two server steps. The shop
 * name and address come from the launching Intent, and the shop id comes from MyApplication. The
 * user's default address is reloaded from the "config" SharedPreferences on every resume. The ok
 * button's label decides what a tap does: with the confirm-order label it calls addUserOrder.do,
 * then userUodateState.do with state=1 for the order id that call returned. Once both succeed, the
 * screen switches to its placed-order layout and the button is relabelled, so later taps dial the
 * shop instead.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.MyApplication;
import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.ActivityManager;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import java.text.SimpleDateFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfoActivity1 extends Activity {

	private TextView mCancelOrder;
	private TextView mModifyAddress;
	private Button mOk;
	private Button mRightInfo;
	private Button mLeftInfo;
	private RelativeLayout mOrderItemLayout;
	private TextView mOrderNo;
	private TextView mTitle;
	private TextView mOrderState;
	private TextView mMyAddress;
	private TextView mShopId;
	private TextView mShopAddress;
	private String shopName;
	private String orderDate;
	/**
	 * Filled from Intent extras in onResume, then overwritten by the ids in the first order
	 * response.
	 */
	private String userOrderNo;
	private String userOrderId;
	private int count;
	private String dzAccount;
	private TextView mOrderTime;
	private TextView mShopName;
	private TextView mLineOrder;
	/**
	 * Assigned only in onResume, which always runs before the click listeners registered in
	 * onCreate can fire.
	 */
	private SharedPreferences sp;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info1);
		ActivityManager.getInstance().addActivity(OrderInfoActivity1.this);

		String addr = getIntent().getStringExtra("shop_address");
		shopName = getIntent().getStringExtra("shop_name");

		mOk = (Button) findViewById(R.id.ok_orders);
		mTitle = (TextView) findViewById(R.id.title_text);
		mCancelOrder = (TextView) findViewById(R.id.cancel_order);
		mOrderState = (TextView) findViewById(R.id.order_state);
		mModifyAddress = (TextView) findViewById(R.id.modify_address);
		mRightInfo = (Button) findViewById(R.id.right_info);
		mLeftInfo = (Button) findViewById(R.id.left_inifo);
		mOrderItemLayout = (RelativeLayout) findViewById(R.id.order_item_layout);
		mLineOrder = (TextView) findViewById(R.id.line_order);// 竖线
		mShopId = (TextView) findViewById(R.id.tel_num);
		mShopAddress = (TextView) findViewById(R.id.order_addr);
		mMyAddress = (TextView) findViewById(R.id.my_address);
		mOrderTime = (TextView) findViewById(R.id.order_time);
		mShopName = (TextView) findViewById(R.id.business_name);
		mOrderNo = (TextView) findViewById(R.id.order_num);
		// The text shown here is read back later as the shopId and shopAlias query values, so it
		// must stay the raw shop id.
		mShopId.setText(MyApplication.shopId + "");
		mShopAddress.setText(addr);
		back=(ImageView) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

		mShopName.setText(shopName);
		mOk.setVisibility(View.VISIBLE);
		// The displayed time is the device's current time; the server's orderDate is stored only
		// in MyApplication.orderTime and never replaces this text.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    hh:mm:ss");
		String date = sDateFormat.format(new java.util.Date());
		mOrderTime.setText(date + "");

		// The screen starts in the not-yet-ordered state: the order row and its divider are hidden
		// and the address link is shown. The second request's success branch reverses all three.
		mOrderItemLayout.setVisibility(View.GONE);
		mLineOrder.setVisibility(View.GONE);
		mModifyAddress.setVisibility(View.VISIBLE);

		mModifyAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("lihe", "用户id=="
						+ sp.getString("userid", "") + "");
				// An empty stored userid is treated as not logged in. LoginActivity opens first,
				// and onResume refreshes the address when the user comes back.
				if (sp.getString("userid", "").equals(""))
				{
					Intent login_intent = new Intent(OrderInfoActivity1.this,
							LoginActivity.class);
					startActivity(login_intent);
					overridePendingTransition(R.anim.new_dync_in_from_right,
							R.anim.new_dync_out_to_left);
				} else {
					Intent addr_intent = new Intent(OrderInfoActivity1.this,
							AddressManager.class);
					startActivity(addr_intent);
				}
			}
		});
		mShopAddress.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mShopAddress.setFocusable(true);
				mShopAddress.requestFocus();
                mShopAddress.requestFocusFromTouch();  
			}
		});

		mOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two label checks are separate ifs, but the label only changes inside an
				// asynchronous callback, so one tap can match at most one of them.
				if (mOk.getText().toString().equals("拨打商家电话"))
				{
					Intent intent_tel = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + MyApplication.shopId));
					startActivity(intent_tel);
				}
				if (mOk.getText().toString().equals("确认下单"))
				{
					// An empty address view means no default address is stored in preferences;
					// that case falls to the toast at the end of this branch.
					if (!mMyAddress.getText().toString().equals(""))
					{
						if (sp.getString("userid", "").equals(""))
						{
							Intent intent = new Intent(OrderInfoActivity1.this,
									LoginActivity.class);
							startActivity(intent);
							overridePendingTransition(
									R.anim.new_dync_in_from_right,
									R.anim.new_dync_out_to_left);
						} else
						{
							final FinalHttp fh = new FinalHttp();
							final String url = GloableParams.HOST
									+ "order/addUserOrder.do?userId="
									+ sp.getString("userid", "") + "&"
									+ "shopId="
									+ mShopId.getText().toString();
							// Enabled again once the order is placed, or where no order was made, so
							// a tap while a request runs makes no second order.
							mOk.setEnabled(false);
							// First step: creates the order. Its response must carry ret and, on
							// ret "0", a data string holding the new order's id, number and date.
							fh.get(url, new AjaxCallBack<String>() {

								@Override
								public void onSuccess(String t) {
									super.onSuccess(t);
									try
									{
										JSONObject jsonObject = new JSONObject(t);
										// Here ret is read as an int. The value -2 means the
										// server has no default address for the user, so the
										// button is re-enabled and AddressManager opens; every
										// other value is compared as the string "0" below.
										if (jsonObject
												.getInt("ret") == -2)
										{
											Toast.makeText(
													OrderInfoActivity1.this,
													"请设置默认地址",
													Toast.LENGTH_SHORT).show();
											mOk.setEnabled(true);
											Intent intent = new Intent();
											intent.setClass(
													OrderInfoActivity1.this,
													AddressManager.class);
											startActivity(intent);
										} else if (jsonObject != null)
										{

											if (jsonObject
													.getString("ret")
													.equals("0"))
											{
												// The data value is itself JSON text, so it is
												// parsed a second time to reach the order fields.
												String all = jsonObject
														.getString("data");
												JSONObject json = new JSONObject(
														all);
												userOrderId = json
														.getString("userOrderId");
												userOrderNo = json
														.getString("userOrderNo");

												// Copied into MyApplication's static fields so that
												// code outside this activity can read the order just
												// placed.
												MyApplication.userOrderId = userOrderId;
												MyApplication.orderNum = userOrderNo;
												MyApplication.orderTime = json
														.getString("orderDate");
												// Second step: sets state=1 for the order id just
												// returned, with shopAlias taken from the same shop
												// id text used in the first URL.
												url_1 = GloableParams.HOST
														+ "order/userUodateState.do?userId="
														+ sp.getString(
																"userid",
																"")
														+ "&"
														+ "orderId="
														+ userOrderId
														+ "&"
														+ "state=1&"
														+ "shopAlias="
														+ mShopId.getText()
																.toString()
														+ "";
												// The progress dialog covers only the second request
												// and is closed at the start of both of its
												// callbacks.
												PromptManager
														.showProgressDialog(
																OrderInfoActivity1.this,
																"订单生成中");

												fh.get(url_1,
														new AjaxCallBack<String>() {

															@Override
															public void onSuccess(
																	String t) {
																super.onSuccess(t);

																PromptManager
																		.closeProgressDialog();
																try
																{
																	JSONObject jsonObject = new JSONObject(
																			t);

																	if (jsonObject != null)
																	{
																		if (jsonObject
																				.getString(
																						"ret")
																				.equals("0"))
																		{
																			// The switch to the placed-order state happens only
																			// after both requests report ret "0"; re-enabling
																			// the button here lets the next tap reach the dial
																			// branch.
																			mOrderState
																					.setText("下单成功 等待商家回应...");
																			mOk.setText("拨打商家电话");
																			mOk.setEnabled(true);
																			mModifyAddress
																					.setVisibility(View.GONE);
																			mOrderItemLayout
																					.setVisibility(View.VISIBLE);
																			mTitle.setText("已下单");
																			mOrderNo.setText(userOrderNo);
																		} else
																		{
																			Toast.makeText(
																					OrderInfoActivity1.this,
																					"请稍后在试",
																					Toast.LENGTH_SHORT)
																					.show();
																		}
																	}
																} catch (JSONException e)
																{
																	e.printStackTrace();
																}
															}

															@Override
															public void onFailure(
																	Throwable t,
																	int errorNo,
																	String strMsg) {
																super.onFailure(
																		t,
																		errorNo,
																		strMsg);
																PromptManager
																		.closeProgressDialog();
															}

														});

											} else
											{
												// Any ret other than "0" or -2 leaves the order
												// unplaced, so the button is re-enabled for another
												// try.
												Toast.makeText(
														OrderInfoActivity1.this,
														"请稍后再试",
														Toast.LENGTH_SHORT)
														.show();
												mOk.setEnabled(true);
											}
										}
									} catch (JSONException e)
									{
										e.printStackTrace();
										// A malformed first response also re-enables the button,
										// so the user can tap again.
										mOk.setEnabled(true);
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									PromptManager.closeProgressDialog();
									Toast.makeText(OrderInfoActivity1.this, "请稍后再试",
											Toast.LENGTH_SHORT).show();
									mOk.setEnabled(true);
								}

							});
						}

					} else if (mOk.getText().toString().equals("确认下单"))
					{
						Toast.makeText(OrderInfoActivity1.this, "收货地址不能为空",
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
	}

	/**
	 * Built inside the first request's callback and used right away as the URL for the second
	 * request.
	 */
	String url_1;

	@Override
	protected void onResume() {
		super.onResume();
		// Loading preferences on every resume means a login or address change made in another
		// activity shows up when the user returns here.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		userOrderId = getIntent().getStringExtra("userOrderId");
		userOrderNo = getIntent().getStringExtra("userOrderNo");
		getIntent().getStringExtra("shopId");
		orderDate = getIntent().getStringExtra("orderDate");
		dzAccount = getIntent().getStringExtra("dzAccount");

		// When no default address is stored, the link reads as "add"; otherwise it reads as
		// "modify".
		String address = sp.getString("default_address", "");
		if (address.equals("") || address.length() == 0) {
			mModifyAddress.setText("添加");
		} else {
			mModifyAddress.setText("修改");
		}
		mMyAddress.setText(address);
	}
}
