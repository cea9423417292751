/*
 * One form serves both adding and editing an address: extras with isNotify true fill the five
 * fields and carry the address id, otherwise the form starts empty. Saving checks the fields in
 * order and sends them as a GET query to the add or update endpoint. On a ret of "0" it broadcasts
 * action.refreshAddress.list so a list screen can reload, then closes.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增或修改地址
 */
public class AddAddressActivity extends Activity {
	private AppTitle mAppTitle;
	private SharedPreferences sp;
	/**
	 * Shares its indices with FIELD_NAMES and with the extra keys read in onCreate: 0 contact, 1
	 * province, 2 city, 3 district, 4 detail.
	 */
	private EditText[] mFields;
	private Button mSave;
	// true: 修改地址
	private boolean isNotify;
	private String dzId;

	private static final String[] FIELD_NAMES = { "联系人", "省份", "城市", "区县", "详细地址" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		mAppTitle = (AppTitle) findViewById(R.id.title);
		mAppTitle.setBackOnClick(this);
		mFields = new EditText[] { (EditText) findViewById(R.id.et_name), (EditText) findViewById(R.id.et_province),
				(EditText) findViewById(R.id.et_city), (EditText) findViewById(R.id.et_district),
				(EditText) findViewById(R.id.et_detail) };
		mSave = (Button) findViewById(R.id.btn_save);

		Bundle b = getIntent().getExtras();
		// When launched with no extras, b is null and the screen opens in add mode.
		isNotify = b != null && b.getBoolean("isNotify");
		if (isNotify) {
			mAppTitle.setTitleName("修改地址");
			// The extras name the district "area"; this key order must match mFields.
			String[] keys = { "name", "province", "city", "area", "detail" };
			for (int i = 0; i < keys.length; i++) {
				mFields[i].setText(b.getString(keys[i]));
			}
			dzId = b.getString("dzId");
		} else {
			mAppTitle.setTitleName("新增地址");
		}

		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress();
			}
		});
	}

	// 保存地址
	private void saveAddress() {
		String[] values = new String[mFields.length];
		for (int i = 0; i < mFields.length; i++) {
			values[i] = mFields[i].getText().toString();
			// Only an empty field stops the save, so a field of spaces passes. The first empty one
			// gets focus and is named in the toast, e.g. with only the contact filled, the
			// province field is focused and "请填写省份" shows.
			if (values[i].length() == 0) {
				mFields[i].requestFocus();
				Toast.makeText(this, "请填写" + FIELD_NAMES[i], Toast.LENGTH_SHORT).show();
				return;
			}
		}
		PromptManager.showProgressDialog(AddAddressActivity.this, "正在保存");
		// Field text is percent-encoded with Uri.encode; the user id and dzId are appended as they
		// are, and dzId only in edit mode.
		String url = GloableParams.HOST + (isNotify ? "address/updateAddress.do?" : "address/addAddress.do?")
				+ "userId=" + sp.getString("userid", "") + "&username=" + Uri.encode(values[0])
				+ "&provinceName=" + Uri.encode(values[1]) + "&cityName=" + Uri.encode(values[2])
				+ "&districtName=" + Uri.encode(values[3]) + "&dzContent=" + Uri.encode(values[4])
				+ (isNotify ? "&dzId=" + dzId : "");
		FinalHttp fh = new FinalHttp();
		fh.get(url, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				try {
					JSONObject jsonObject = new JSONObject(t);
					// Any ret other than "0" keeps the form open with its values for another try;
					// a body that is not JSON only prints the stack trace.
					if (jsonObject.getString("ret").equals("0")) {
						Toast.makeText(AddAddressActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						sendBroadcast(new Intent("action.refreshAddress.list"));
						finish();
					} else {
						Toast.makeText(AddAddressActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
				Toast.makeText(AddAddressActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
