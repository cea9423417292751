/*
 * Shows and edits the signed-in user's profile. It reads the stored user id from the "config"
 * preferences, shows that id in the phone field, and fetches the nickname and avatar from the
 * server through filldata. The nickname row switches between a view mode and an edit mode, keyed
 * on the button text, and a confirmed name is sent with a GET request. The avatar passes through
 * several activity results: the photo dialog posts a message to mExitDialogHandler, the camera or
 * gallery returns an image, crop turns it into a 250 by 250 JPEG in tempFile, and uploadFile posts
 * that file and reloads the profile.
 */
package cn.rentafen.kuaixiyi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rentafen.kuaixiyi.R;
import cn.rentafen.kuaixiyi.myview.AppTitle;
import cn.rentafen.kuaixiyi.myview.HomeViewBottom;
import cn.rentafen.kuaixiyi.myview.SelectPhotoDialog;
import cn.rentafen.kuaixiyi.params.GloableParams;
import cn.rentafen.kuaixiyi.utils.ActivityManager;
import cn.rentafen.kuaixiyi.utils.BitmapCache;
import cn.rentafen.kuaixiyi.utils.PromptManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends Activity implements View.OnClickListener
{
	private AppTitle mAppTitle;
	private NetworkImageView mPhoto;

	private TextView mNickName;
	private TextView mModifyName;

	private EditText mEditName;

	private TextView mPhone;
	private LinearLayout ll_show_photo;

	private HomeViewBottom mBottomView;

	/**
	 * Preferences file "config"; its "userid" entry serves as the user id in every request and is
	 * also displayed as the phone number.
	 */
	private SharedPreferences sp;

	private String userId;

	/**
	 * Volley loader backed by BitmapCache; the NetworkImageView needs it to fetch the avatar URL
	 * returned by the profile request.
	 */
	private ImageLoader mImageLoader;

	private RequestQueue mQueue;

	private String url_photo;

	/**
	 * Crop output file, assigned by crop and by the camera branch of onActivityResult; the
	 * crop-result branch uploads whatever it points to, so it must be set before PHOTO_REQUEST_CUT
	 * comes back.
	 */
	private File tempFile;

	private Bitmap bitmap;

	/**
	 * These request codes let onActivityResult tell the camera, gallery and crop results apart;
	 * camera and gallery results both lead on to a crop.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;

	private static final int PHOTO_REQUEST_GALLERY = 2;

	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * The camera writes to this name in the external storage root, and the camera-result branch
	 * rebuilds the same path to find the picture.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_myinfo);
		init();
	}

	private void init()
	{
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// An empty string is used when no id has been stored, and the request URLs then carry an
		// empty userId.
		userId = sp.getString("userid", "");
		mAppTitle = (AppTitle) findViewById(R.id.my_title);
		mAppTitle.setTitleName("个人资料");
		mAppTitle.setBackOnClick(this);
		mPhoto = (NetworkImageView) findViewById(R.id.my_info_photo);
		mNickName = (TextView) findViewById(R.id.my_nickname);
		mPhone = (TextView) findViewById(R.id.my_phone);

		ll_show_photo = (LinearLayout) findViewById(R.id.ll_show_photo);
		mBottomView = (HomeViewBottom) findViewById(R.id.bottom_view);
		mModifyName = (TextView) findViewById(R.id.modify_name);
		mEditName = (EditText) findViewById(R.id.edit_name);
		mBottomView.setFocus(false);

		mPhone.setText(userId);
		// The image loader shares this queue, and onDestroy stops it.
		mQueue = Volley.newRequestQueue(this);
		BitmapCache mCache = new BitmapCache();
		mImageLoader = new ImageLoader(mQueue, mCache);

		// filldata hands mImageLoader to the photo view, so the queue and loader must be built
		// before this call.
		filldata();
		Listener();
	}

	private void Listener()
	{
		ll_show_photo.setOnClickListener(this);
		mModifyName.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.back:
			finish();
			break;
		case R.id.ll_show_photo:
			// The dialog receives mExitDialogHandler and reports the choice as a message: what 1
			// means camera, 2 means gallery.
			SelectPhotoDialog mSelectPhotoDialog = new SelectPhotoDialog(
					MyInfoActivity.this, R.style.dialog, mExitDialogHandler);// 创建Dialog并设置样式主题
			mSelectPhotoDialog.show();// 显示对话框
			break;
		case R.id.modify_name:
			// The button label doubles as the mode flag: "修改" means viewing and "确认" means
			// editing, so changing either text breaks the toggle.
			if (mModifyName.getText().toString().equals("修改"))
			{
				mModifyName.setText("确认");
				mModifyName.setBackgroundResource(R.color.textcolor_modify_r);
				// The edit box starts from the nickname currently shown.
				mEditName.setText(mNickName.getText() + "");
				mNickName.setVisibility(View.GONE);
				mEditName.setVisibility(View.VISIBLE);
			}
			else if (mModifyName.getText().toString().equals("确认"))
			{
				if (!mEditName.getText().toString().equals(""))
				{
					// Any space rejects the name, e.g. "a b"; an empty name has already been
					// caught by the outer check.
					if (mEditName.getText().toString().contains(" "))
					{
						Toast.makeText(getApplicationContext(), "名字输入不正确",
								Toast.LENGTH_LONG).show();
					}
					else
					{
						// Only the nickname is URL-encoded; the user id is read again from
						// preferences instead of from the userId field.
						String name_url = GloableParams.HOST
								+ "user//updateName.do?userId="
								+ sp.getString("userid", "") + "&nick_name="
								+ Uri.encode(mEditName.getText().toString());
						FinalHttp name_fh = new FinalHttp();
						name_fh.get(name_url, new AjaxCallBack<String>()
						{
							public void onSuccess(String t)
							{
								super.onSuccess(t);
								if (t != null)
								{
									try
									{
										JSONObject jsonObject = new JSONObject(
												t);
										// Only ret equal to "0" switches back to display mode, so
										// a failed save leaves the edit box open for another try.
										if (jsonObject != null
												&& jsonObject.getString("ret")
														.equals("0"))
										{
											Toast.makeText(
													getApplicationContext(),
													"修改成功", Toast.LENGTH_SHORT)
													.show();
											mNickName
													.setVisibility(View.VISIBLE);
											mEditName
													.setVisibility(View.GONE);
											mNickName.setText(mEditName
													.getText().toString());
											mModifyName.setText("修改");
											mModifyName
													.setBackgroundResource(R.color.textcolor_modify_g);
											MyCenterActivity.tag = 1;
										}
										else
										{
											Toast.makeText(getApplicationContext(),
													"修改失败", Toast.LENGTH_SHORT).show();
										}
									}
									catch (JSONException e)
									{
										// A reply that is not JSON is only logged, and the user
										// sees no toast.
										e.printStackTrace();
									}
								}
							}

							public void onFailure(Throwable t, int errorNo,
									String strMsg)
							{
								super.onFailure(t, errorNo, strMsg);
								Toast.makeText(getApplicationContext(), "修改失败",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "名称不能为空！",
							Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Created during construction on the main thread, so it handles messages there and camera()
	 * and photo() can start activities directly.
	 */
	private Handler mExitDialogHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				camera();
				break;
			case 2:
				photo();
				break;

			default:
				break;
			}
		}
	};

	public void photo()
	{
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The pick returns as PHOTO_REQUEST_GALLERY and goes on to crop.
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera()
	{
		// 激活相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard())
		{
			// Without a mounted card no output file is set; the camera-result branch checks
			// hasSdcard again and shows a toast instead of cropping.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private void filldata()
	{
		PromptManager.showProgressDialog(MyInfoActivity.this, "正在获取信息");
		FinalHttp fh = new FinalHttp();
		String url = GloableParams.HOST + "user/getUserInfo.do?userId="
				+ userId;
		fh.get(url, new AjaxCallBack<String>()
		{

			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				PromptManager.closeProgressDialog();
				JSONObject jsonObject;
				try
				{
					jsonObject = new JSONObject(t);
					// Fields are read only when ret is "0"; any other code just closes the dialog
					// without a message.
					if (jsonObject != null && jsonObject.getString("ret").equals("0"))
					{
						JSONObject all = jsonObject.getJSONObject("data");
						url_photo = all.getString("userPic");
						// getString turns a JSON null into the text "null", so that value means
						// there is no picture, and the current image is kept.
						if (url_photo != null && !url_photo.equals("null"))
						{
							mPhoto.setImageUrl(url_photo, mImageLoader);
						}
						// A missing key throws, is caught below, and leaves the later fields and
						// the tag unset.
						mNickName.setText(all.getString("nickName"));
						MyCenterActivity.tag = 1;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				super.onFailure(t, errorNo, strMsg);
				PromptManager.closeProgressDialog();
				Toast.makeText(MyInfoActivity.this, "获取信息失败，请检查网络",
						Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void uploadFile(Uri uri)
	{
		try
		{
			PromptManager.showProgressDialog(MyInfoActivity.this, "正在上传图片");
			FinalHttp fh = new FinalHttp();
			fh.configCharset("UTF-8");
			AjaxParams params = new AjaxParams();
			// The content stream is opened here, before the request is sent, and goes out as
			// multipart field "filename" with file name img.png; a stream that cannot be opened
			// lands in the catch below, which closes the dialog.
			params.put("filename", getContentResolver()
					.openInputStream(uri), "img.png");
			String url = GloableParams.HOST
					+ "file/updateImageByUser.do?userId=" + userId;
			fh.post(url, params, new AjaxCallBack<String>()
			{
				@Override
				public void onSuccess(String t)
				{
					super.onSuccess(t);
					PromptManager.closeProgressDialog();
					// Any non-null body counts as success; ret is not read here.
					if (t != null)
					{
						Toast.makeText(MyInfoActivity.this, "提交成功",
								Toast.LENGTH_SHORT).show();

						// filldata is asynchronous, so mPhoto is re-added at once and picks up the
						// new image URL when the profile reply arrives.
						ll_show_photo.removeAllViews();
						filldata();
						ll_show_photo.addView(mPhoto);
					}
				}

				public void onFailure(Throwable t, int errorNo, String strMsg)
				{
					super.onFailure(t, errorNo, strMsg);
					PromptManager.closeProgressDialog();
					Toast.makeText(MyInfoActivity.this, "提交失败,错误代码：" + errorNo,
							Toast.LENGTH_SHORT).show();
				}

			});

		}
		catch (Exception e)
		{
			PromptManager.closeProgressDialog();
			Log.e("Exception", e.getMessage(), e);
		}
	}

	private boolean hasSdcard()
	{
		// Only the fully mounted state counts; a card mounted read-only returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri)
	{
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		// This fixed path is what the crop-result branch uploads, because that branch reads
		// tempFile.
		tempFile = new File("/sdcard/kuaixiyiShop/my_shop_photo.jpg");
		File temp = new File("/sdcard/kuaixiyiShop/");
		// mkdir creates only the last level of the path.
		if (!temp.exists())
		{
			temp.mkdir();
		}
		intent.putExtra("output", Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		// 开始剪切
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The gallery result ignores resultCode; when data is null nothing happens.
		if (requestCode == PHOTO_REQUEST_GALLERY)
		{
			if (data != null)
			{
				Uri uri = data.getData();
				crop(uri);
			}
		}
		else if (requestCode == PHOTO_REQUEST_CUT && resultCode == RESULT_OK)
		{
			try
			{
				// Reads from tempFile, which was set by the crop call that started this result.
				uploadFile(Uri.fromFile(tempFile));
				tempFile.delete();

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK)
		{
			// The camera result is read from the file named in EXTRA_OUTPUT, rebuilt here from the
			// same path, not from the returned intent.
			if (hasSdcard())
			{
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
				tempFile.delete();
			}
			else
			{
				Toast.makeText(MyInfoActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the Volley queue so that pending avatar requests are not dispatched after the
		// activity is gone.
		mQueue.stop();
	}

}
