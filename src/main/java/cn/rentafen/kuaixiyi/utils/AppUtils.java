/*
 * Stateless helpers used by the screens: reading the installed versionCode, checking that an APK
 * file has this app's package name and signatures, starting the system installer, testing
 * connectivity, opening a share chooser and fetching an image over HTTP. Each call works only from
 * the Context or arguments it is given.
 */
package cn.rentafen.kuaixiyi.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * 应用相关的工具
 */
public class AppUtils {
	/**
	 * 当前版本号(versionCode)，与服务器的versionNo比较
	 */
	public static String getAppVersionCode(Context context) {
		try {
			// versionCode is an int and is turned into text, e.g. 12 becomes "12"; on any
			// exception the result is "".
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionCode + "";
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static boolean isSignedLikeThisApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Rejects an archive the PackageManager cannot parse, one with no signatures, or one built
		// for another package name.
		if (archive == null || archive.signatures == null
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element and in order, so
			// both must hold the same signatures in the same order.
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 安装apk（apk在应用自己的目录中，先让安装程序可读）
	 */
	public static void installApplication(Context context, File file) {
		// The second argument false makes the file readable by every app, so the installer can
		// open it from this app's own directory.
		file.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// NEW_TASK lets the installer start from a Context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 分享给好友，先关闭调用者打开的进度对话框
	 */
	public static void showShare(Context context) {
		PromptManager.closeProgressDialog();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "我在用这个洗衣应用：找附近的洗衣店，在线下单，上门取送，推荐给你！");
		context.startActivity(Intent.createChooser(intent, "分享到"));
	}

	public static Bitmap getBitmap(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		InputStream is = conn.getInputStream();
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return bitmap;
	}
}
