/*
 * A themed dialog that offers a choice between the camera and the photo library, reports the
 * choice through the Handler passed in, and then closes itself.
 */
package cn.rentafen.kuaixiyi.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.rentafen.kuaixiyi.R;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * 
 * @des 选择图片
 */
public class SelectPhotoDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView mPhoto, mCamera;
	Handler mExitDialogHandler;
	NetworkImageView image;
	String userId;
	ImageLoader mImageLoader;
	private String url_photo;// 图片url

	/**
	 * The handler must be non-null, because onClick sends to it without a check.
	 */
	public SelectPhotoDialog(Context context, int theme, Handler mExitDialogHandler) {
		super(context, theme);
		this.mContext = context;
		this.mExitDialogHandler = mExitDialogHandler;
		init();
	}

	public void init() {

		setContentView(R.layout.image_select);
		mCamera = (TextView) this.findViewById(R.id.camera);
		mPhoto = (TextView) this.findViewById(R.id.photo);
		
		mCamera.setOnClickListener(this);
		mPhoto.setOnClickListener(this);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// The camera item sends an empty message with what=1 and the photo item one with what=2.
		// The receiving handler tells the choices apart only by these values.
		switch (v.getId()) {
		case R.id.camera:
			mExitDialogHandler.sendEmptyMessage(1);
			this.dismiss();
			break;
		case R.id.photo:
			mExitDialogHandler.sendEmptyMessage(2);
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
