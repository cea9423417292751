/*
 * Lists the user's saved addresses in a swipeable list. Tapping an item opens the edit screen, the
 * add row opens the add screen, and the swipe-revealed right action deletes an address.
 * getAddressList loads the list from the server using the user id stored in the config
 * preferences. The loaded addressList and adapter are shared state that deleteAddress and
 * onItemClick index by position. A receiver registered at runtime reloads the list on the refresh
 * action and is unregistered in onDestroy. A successful delete updates the row, the list and the
 * adapter, then broadcasts a delete action.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.adapter.AddressListAdapter;
import cn.rentafen.kuaixiyi.bean.Address;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.myview.SwipeListView;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.alibaba.fastjson.JSON;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址管理列表
 * 
 */
public class AddressManager extends Activity implements AdapterView.OnItemClickListener{
    private AppTitle mAppTitle;
    private SharedPreferences sp;
	private LinearLayout mAddAddress;
	private SwipeListView mAddressListView;
	/**
	 * Copied from the tapped address just before being forwarded to the edit screen.
	 */
	private String  name,province,city,area,detail,dzId;
	
	/**
	 * Null until the first successful load; positions from clicks and right-item deletes index
	 * directly into it.
	 */
	private List<Address> addressList;// 地址列表
	private AddressListAdapter adapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_manager);
        mAppTitle = (AppTitle) findViewById(R.id.title);
        sp =  getSharedPreferences("config", Context.MODE_PRIVATE);
        mAppTitle.setTitleName("地址管理");
        mAppTitle.setBackOnClick(this);
        mAddAddress = (LinearLayout) findViewById(R.id.add_layout);		
		mAddressListView = (SwipeListView) findViewById(R.id.address_list);
		// 广播接收器接收刷新地址列表广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.refreshAddress.list");
		// Registered here and unregistered in onDestroy; any sender of this action triggers a full
		// reload from the server.
		registerReceiver(mRefreshBroadcastReceiver, intentFilter);//动态注册
		
		mAddressListView.setOnItemClickListener(this);		
		// 添加地址
		mAddAddress.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The add path sends isNotify false and no address fields, while onItemClick sends
				// true with the selected address's fields.
				Intent intent = new Intent(AddressManager.this,AddAddressActivity.class);
				Bundle b = new Bundle();
				// 新增地址
				b.putBoolean("isNotify", false);
				intent.putExtras(b);
				startActivity(intent);
			}			
		});
		// 加载地址列表
		getAddressList();
    }
    
	// 加载地址列表
	private void getAddressList() {
			// The dialog is closed in both onSuccess and onFailure, so it does not outlive the
			// request.
			PromptManager.showProgressDialog(AddressManager.this, "数据加载中");
			FinalHttp fh = new FinalHttp();
			// The user id is read from the config preferences and is an empty string if none is
			// saved.
			String url = GloableParams.HOST + "address/getUserAddresslist.do?" + "userId=" +sp.getString("userid", "");
			Log.i("lihe", "地址列表="+url);
			fh.get(url, new AjaxCallBack<String>() {				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					PromptManager.closeProgressDialog();
					try {
						// A body that is not JSON throws JSONException, which is caught and only
						// printed; the dialog has already been closed by then.
						JSONObject jsonObject = new JSONObject(t);
						if(jsonObject != null){
                    		if(jsonObject.getString("ret").equals("0")){
                    			String all = jsonObject.getString("data");
                    			addressList = JSON.parseArray(all, Address.class);
                    			PromptManager.closeProgressDialog();
                    			if (addressList != null) {										
									// Each reload builds a fresh adapter over the new list and
									// attaches the delete listener again, so the adapter field
									// matches the list being shown.
									adapter = new AddressListAdapter(AddressManager.this, addressList,mAddressListView.getRightViewWidth());
									mAddressListView.setAdapter(adapter);
									// 删除地址
									if (adapter != null) {										
										adapter.setOnRightItemClickListener(new AddressListAdapter.onRightItemClickListener() {											
											@Override
											public void onRightItemClick(View v,int position) {
												// The position is the row index in addressList,
												// which deleteAddress uses to find the dzId.
												deleteAddress(position);
											}											
										});
									}
								}
                    		}else{
                    			  // A non-zero ret leaves the previous list and adapter in place
                    			  // and only shows a toast.
                    			  Toast.makeText(AddressManager.this,"请稍后在试",Toast.LENGTH_SHORT).show();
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
	}	
	// 删除地址
	private void deleteAddress(final int pos) {
			PromptManager.showProgressDialog(AddressManager.this, "正在删除");
			FinalHttp fh = new FinalHttp();
			// The dzId is read when the request is built, so pos must be a valid index into
			// addressList at call time.
			String url = GloableParams.HOST + "/address/deleteAddress.do?" + "userId=" + sp.getString("userid", "")
					+ "&dzId=" + addressList.get(pos).getDzId();
			fh.get(url, new AjaxCallBack<String>() {
				
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					PromptManager.closeProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(t);
						if(jsonObject != null){
                    		if(jsonObject.getString("ret").equals("0")){
                    			// getChildAt takes an index among the visible rows, so the list
                    			// position is offset by the first visible position; for example,
                    			// position 7 with first visible 5 gives child 2.
                    			mAddressListView.deleteItem(mAddressListView.getChildAt(pos - mAddressListView.getFirstVisiblePosition()));
                    			// Removing the entry shifts later positions down by one, so the
                    			// adapter is notified to rebind the rows.
                    			addressList.remove(pos);
                    			adapter.notifyDataSetChanged();	
                    			Intent intent = new Intent();
                    			// Announces the deletion to any receiver listening for this
                    			// action.
                    			intent.setAction("action.delAddress.list");
                    			sendBroadcast(intent);
                    			Log.i("lihe", "删除第  "+(pos + 1) + " 对话记录");
                    		}else{
                    			Toast.makeText(AddressManager.this, "删除失败", Toast.LENGTH_SHORT).show();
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

	}	
	// 刷新地址列表
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked again even though the filter only admits this one action.
			if (intent.getAction().equals("action.refreshAddress.list")) {
				getAddressList();
			}
		}
	};	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; skipping it would leak the receiver registered
		// to this activity.
		unregisterReceiver(mRefreshBroadcastReceiver);
	}	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Requires addressList to be loaded, since the position indexes it directly.
		name = addressList.get(position).getUsername();
		province = addressList.get(position).getProvinceName();
		city = addressList.get(position).getCityName();			
		area = addressList.get(position).getDistrictName();
		Log.i("lihe", "区="+area);
		detail = addressList.get(position).getDzContent();
		dzId = addressList.get(position).getDzId();			
		Intent intent = new Intent(AddressManager.this,AddAddressActivity.class);
		Bundle b = new Bundle();
		b.putString("name", name);
		// The display string joins province, city and area with two spaces, for example "A  B  C";
		// the parts are also sent separately.
		b.putString("address", province+"  "+city+"  "+area);
		b.putString("province", province);
		b.putString("city", city);
		b.putString("area", area);
		b.putString("detail", detail);
		b.putString("dzId", dzId);
		// isNotify true, together with dzId, sets this edit path apart from the add path, which
		// sends false.
		b.putBoolean("isNotify", true);
		intent.putExtras(b);
		startActivity(intent);
		
	}

}
