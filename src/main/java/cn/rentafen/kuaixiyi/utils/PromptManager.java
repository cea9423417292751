/*
 * Holds at most one ProgressDialog in a static field: showing a new one first dismisses the old
 * one, and closing always clears the field.
 */
package cn.rentafen.kuaixiyi.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框，同一时间只显示一个
 */
public class PromptManager {
	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context, String msg) {
		// Dismissing first keeps an earlier dialog from staying on screen with no reference left
		// to close it.
		closeProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public static boolean isShow() {
		return dialog != null && dialog.isShowing();
	}
}
