/*
 * Lets a logged-in user choose a default delivery address and then place an order with the shop
 * held in MyApplication.shopId. onCreate builds the confirm screen and registers a receiver for
 * address-list broadcasts, and both onResume and that receiver refill the address rows through
 * getAddressList. Checking a row's box sends that choice to the server in setDefaultAddr. The tag
 * field records whether a default address is confirmed, and order placement reads it. Tapping
 * confirm creates an order, then updates its state and switches to the placed-order view. The
 * "config" preferences carry the user id, default address, name and dzId between these steps.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.MyApplication;
import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.bean.Address;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.myview.OrderBottomView;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.ActivityManager;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyOfOrderInfoActivity1 extends Activity implements View.OnClickListener {

	private LinearLayout mAddressLayout;
	private OrderBottomView mOrderBottomView;
	private Button mOk;
	private AppTitle mAppTitle;
	private TextView mMyName;
	private TextView mMyAddress;
	private String mUserId;
	private TextView mOrderState, mOrderNumber;
	private LinearLayout mClothLayout;
	private TextView mModifyAddress;
	private RelativeLayout mOrderItemLayout;
	private TextView mShopAddress;
	private TextView mOrderTime;
	private String shopName;
	private TextView mShopName;
	private LinearLayout mMyAddresslayout, address_item_lyout;
	private ImageView mCall;
	private List<Address> addressList;
	private TextView address, name;
	/**
	 * These hold the address whose box was last checked. The checkbox listener fills them and
	 * setDefaultAddr reads them when it saves the choice.
	 */
	private String dzId, mCurrentDistrictName, dzContent;
	/**
	 * Holds the state-update URL, built from the order id that the create-order response returns.
	 */
	String url_1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy_activity_order_info1);
		// Opened before anything else because mUserId and every later callback read from these
		// preferences.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		ActivityManager.getInstance().addActivity(CopyOfOrderInfoActivity1.this);
		mAppTitle = (AppTitle) findViewById(R.id.title);
		mAppTitle.setBackOnClick(this);
		mAppTitle.setTitleName("确认订单信息");
		// An empty string means no user is logged in; onClick and onResume both test for it.
		mUserId = sp.getString("userid", "");
		mMyAddresslayout = (LinearLayout) findViewById(R.id.my_address_layout);
		mClothLayout = (LinearLayout) findViewById(R.id.item_layout);
		mMyName = (TextView) findViewById(R.id.my_name);
		mMyAddress = (TextView) findViewById(R.id.my_address);
		mCall = (ImageView) findViewById(R.id.call);
		mOrderState = (TextView) findViewById(R.id.order_state);
		mOrderNumber = (TextView) findViewById(R.id.order_num);
		mAddressLayout = (LinearLayout) findViewById(R.id.address_layout);
		String addr = getIntent().getStringExtra("shop_address");
		shopName = getIntent().getStringExtra("shop_name");

		mModifyAddress = (TextView) findViewById(R.id.modify_address);
		mOrderItemLayout = (RelativeLayout) findViewById(R.id.order_item_layout);
		mShopAddress = (TextView) findViewById(R.id.order_addr);
		mOrderTime = (TextView) findViewById(R.id.order_time);
		mShopName = (TextView) findViewById(R.id.business_name);
		mOrderBottomView = (OrderBottomView) findViewById(R.id.order_buttom_view);
		mShopAddress.setText(addr);
		mShopName.setText(shopName);
		mOrderBottomView.setLayoutGone(true);
		mClothLayout.setVisibility(View.GONE);
		// The order time shown is the device time when the screen opened, not a server value.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		String date = sDateFormat.format(new Date());
		mOrderTime.setText("" + date);

		mOrderBottomView.setMessageHint(true, "", "确认下单");

		mOk = mOrderBottomView.getOKBtn();
		// Gives the bottom view's button a fixed id so that the switch in onClick can match it
		// with the literal case 1122900.
		mOk.setId(1122900);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshAddress.list");
		intentFilter.addAction("action.delAddress.list");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		mOrderItemLayout.setVisibility(View.GONE);
		mModifyAddress.setVisibility(View.VISIBLE);
		mAddressLayout.setVisibility(View.VISIBLE);
		mCall.setOnClickListener(this);
		mModifyAddress.setOnClickListener(this);
		mOrderBottomView.setOnClickListener(this);
		mOk.setOnClickListener(this);
	}

	private boolean isCheck = false;
	/**
	 * tag is -1 until an address is known. It becomes 1 once a default is confirmed, either
	 * through a stored dzId match in getAddressList or a successful setDefaultAddr. It becomes 0
	 * after a box is unchecked.
	 */
	private int tag = -1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1122900:
			// Acts only while the button shows the confirm label set by setMessageHint in
			// onCreate.
			if (mOk.getText().toString().equals("确认下单")) {
				// With no user id, the user is sent to login instead of placing an order.
				if (mUserId.equals("")) {
					Intent intent = new Intent(CopyOfOrderInfoActivity1.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
					break;
				}
				final FinalHttp fh = new FinalHttp();
				String url = GloableParams.HOST + "order/addUserOrder.do?userId=" + mUserId + "&shopId=" + MyApplication.shopId;
				Log.i("devtag", "tag=" + tag);
				// Enabled again where no order was made, so a tap while a request runs makes no second order.
				mOk.setEnabled(false);
				fh.get(url, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							// The create request has already been sent when this check runs. A ret
							// of -2, or a tag other than 1, is treated as a missing default
							// address and the button is re-enabled. A missing ret throws and lands
							// in the catch, which also re-enables it.
							if (jsonObject.getInt("ret") != -2 && tag == 1) {
								if (jsonObject != null) {
									String number = jsonObject.getString("ret");
									if (number.equals("0")) {
										String all = jsonObject.getString("data");
										JSONObject json = new JSONObject(all);
										String userOrderId = json.getString("userOrderId");
										String userOrderNo = json.getString("userOrderNo");
										MyApplication.userOrderId = userOrderId;
										MyApplication.orderNum = userOrderNo;
										MyApplication.orderTime = json.getString("orderDate");
										// The second request sets the new order's state to 1,
										// using the order id just returned and
										// MyApplication.shopId.
										url_1 = GloableParams.HOST + "order/userUodateState.do?userId=" + sp.getString("userid", "") + "&orderId=" + userOrderId + "&state=1" + "&shopAlias=" + MyApplication.shopId;
										// The progress dialog covers only this second request, and
										// both of its callbacks close it.
										PromptManager.showProgressDialog(CopyOfOrderInfoActivity1.this, "订单生成中");
										fh.get(url_1, new AjaxCallBack<String>() {

											@Override
											public void onSuccess(String t) {
												super.onSuccess(t);
												PromptManager.closeProgressDialog();
												try {
													JSONObject jsonObject = new JSONObject(t);
													if (jsonObject != null) {
														String number = jsonObject.getString("ret");
														if (number.equals("0")) {
															// On ret "0" the screen becomes the placed-order
															// view. The address picker, button and modify link
															// are hidden. The order number is shown, along with
															// the address and name that getAddressList or
															// setDefaultAddr saved in preferences.
															mAddressLayout.setVisibility(View.GONE);
															mOrderState.setText("下单成功 等待商家回应...");
															mOk.setVisibility(View.GONE);
															mModifyAddress.setVisibility(View.GONE);
															mOrderItemLayout.setVisibility(View.VISIBLE);
															mAppTitle.setTitleName("已下单");
															mOrderNumber.setText(MyApplication.orderNum);
															mMyAddresslayout.setVisibility(View.VISIBLE);
															Log.i("devtag", "获取到的默认地址=" + sp.getString("default_address", ""));
															mMyAddress.setText(sp.getString("default_address", ""));
															mOrderBottomView.setVisibility(View.GONE);
															mMyName.setText(sp.getString("username", ""));
														} else {
															Toast.makeText(CopyOfOrderInfoActivity1.this, "请稍后在试", Toast.LENGTH_SHORT).show();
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
											}
										});

									} else {
										Toast.makeText(CopyOfOrderInfoActivity1.this, "请稍后再试", Toast.LENGTH_SHORT).show();
										mOk.setEnabled(true);
									}
								}
							} else {
								Toast.makeText(CopyOfOrderInfoActivity1.this, "请设置默认地址", Toast.LENGTH_SHORT).show();
								mOk.setEnabled(true);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mOk.setEnabled(true);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						PromptManager.closeProgressDialog();
						mOk.setEnabled(true);
					}
				});
			}
			break;
		case R.id.modify_address:
			// A logged-in user goes to address management; anyone else goes to login first.
			if (!mUserId.equals("")) {
				Intent addr_intent = new Intent(CopyOfOrderInfoActivity1.this, AddressManager.class);
				startActivity(addr_intent);
				break;
			}
			Intent intent = new Intent(CopyOfOrderInfoActivity1.this, LoginActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.new_dync_in_from_right, R.anim.new_dync_out_to_left);
			break;
		case R.id.call:
			Intent intent_tel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + MyApplication.shopId));
			startActivity(intent_tel);
			break;
		default:
			break;
		}
	}

	/**
	 * Both actions trigger the same reload. It happens only after a list has loaded once, because
	 * addressList stays null until getAddressList first succeeds.
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action.refreshAddress.list")) {
				if (mAddressLayout != null && addressList != null) {
					Log.i("devtag", "1");
					mAddressLayout.removeAllViews();
					addressList.clear();
					getAddressList();
				}
			}
			if (action.equals("action.delAddress.list")) {
				if (mAddressLayout != null && addressList != null) {
					mAddressLayout.removeAllViews();
					addressList.clear();
					getAddressList();
				}
			}
		}

	};
	private SharedPreferences sp;

	/**
	 * Sends dzId to the server as the user's default address. Only a ret of "0" stores district
	 * plus content, the name and dzId in preferences and sets tag to 1. A non-zero or unparsable
	 * reply returns early and leaves tag as it was.
	 */
	private void setDefaultAddr() {
		FinalHttp addressfh = new FinalHttp();
		String add_url = GloableParams.HOST + "user//setDefaultDZ.do?userId=" + mUserId + "&dzId=" + dzId;
		PromptManager.showProgressDialog(CopyOfOrderInfoActivity1.this, "加载中");
		addressfh.get(add_url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					if (!new JSONObject(t).getString("ret").equals("0")) {
						Toast.makeText(CopyOfOrderInfoActivity1.this, "请稍后在试", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				// The shared editor field is reused by getAddressList, which also writes
				// default_address and username.
				edit = sp.edit();
				edit.putString("default_address", mCurrentDistrictName + dzContent);
				edit.putString("username", username);
				edit.putString("dzId", dzId);
				Log.i("devtag", "默认地址=" + mCurrentDistrictName + dzContent);
				Log.i("devtag", "name=" + username);
				tag = 1;
				edit.commit();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
			}
		});
	}

	private String username;
	private SharedPreferences.Editor edit;

	/**
	 * Fetches the user's addresses and adds one row per entry to mAddressLayout. Callers clear the
	 * layout first so that rows are not stacked twice.
	 */
	private void getAddressList() {
		FinalHttp fh = new FinalHttp();
		String url = GloableParams.HOST + "address/getUserAddresslist.do?userId=" + mUserId;
		Log.i("devtag", "url=" + url);
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					if (jsonObject != null) {
						String number = jsonObject.getString("ret");
						if (number.equals("0")) {

							String all = jsonObject.getString("data");
							// Replaces addressList with a fresh list, so the receiver's null check
							// passes from here on.
							addressList = JSON.parseArray(all, Address.class);
							for (int i = 0; i < addressList.size(); i++) {
								address_item_lyout = (LinearLayout) LayoutInflater.from(CopyOfOrderInfoActivity1.this).inflate(R.layout.address_item, null);
								name = (TextView) address_item_lyout.findViewById(R.id.name);
								address = (TextView) address_item_lyout.findViewById(R.id.my_address);
								final CheckBox address_checkbox = (CheckBox) address_item_lyout.findViewById(R.id.address_checkbox);
								// checkbox ids are 10000 + index in addressList
								address_checkbox.setId(10000 + i);
								final String addr = addressList.get(i).getDistrictName() + addressList.get(i).getDzContent();
								String mName=addressList.get(i).getUsername();
								String mdzId=addressList.get(i).getDzId();
								// A row whose id matches the stored dzId is checked and confirms
								// the default (tag 1). Its address and name are rewritten to
								// preferences so that the placed-order view shows current values.
								if (mdzId.equals(sp.getString("dzId", ""))) {
									address_checkbox.setChecked(true);
									isCheck = true;
									tag = 1;
									edit=sp.edit();
									edit.putString("default_address", addr);
									edit.putString("username", mName);
									edit.commit();
								}else{
									address_checkbox.setChecked(false);
								}

								name.setText(addressList.get(i).getUsername());
								address.setText(addr);
								mAddressLayout.addView(address_item_lyout);
								// The listener is attached after the initial setChecked call, so
								// building the rows never fires it.
								address_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										int checkbox_id = address_checkbox.getId();
										if (isChecked) {
											// Example with three rows where the second (id 10001)
											// is checked: the loop unchecks 10000, copies index 1
											// into the fields and calls setDefaultAddr, then
											// unchecks 10002. Unchecking a box that was checked
											// fires its listener with false and sets tag to 0. The
											// later setDefaultAddr success sets tag back to 1.
											for (int n = 0; n < addressList.size(); n++) {
												if (checkbox_id == (n + 10000)) {
													dzId = addressList.get(n).getDzId();
													username = addressList.get(n).getUsername();
													mCurrentDistrictName = addressList.get(n).getDistrictName();
													dzContent = addressList.get(n).getDzContent();
													isCheck = true;
													setDefaultAddr();
												} else {
													// findViewById on the activity reaches these boxes
													// because the rows were added to mAddressLayout,
													// which is part of the content view.
													CheckBox cb = (CheckBox) findViewById(n + 10000);
													cb.setChecked(false);
												}
											}
											// Returning here keeps the checked path from falling
											// through to the tag reset below.
											return;
										}

										// Unchecking blocks order placement until another address
										// is confirmed as the default.
										tag = 0;
										Log.i("devtag", "不选择的tag=" + tag);
									}
								});
							}
						} else {
							Toast.makeText(CopyOfOrderInfoActivity1.this, "请稍后在试", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read because the user may have logged in through LoginActivity since onCreate. The
		// list is then reloaded on every resume, including the first one.
		mUserId = sp.getString("userid", "");
		Log.i("devtag", "获取到的数据=" + mUserId);
		if (!mUserId.equals("")) {
			Log.i("devtag", "执行了");
			mAddressLayout.removeAllViews();
			getAddressList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate, so the receiver stops once the activity
		// is destroyed.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
}
