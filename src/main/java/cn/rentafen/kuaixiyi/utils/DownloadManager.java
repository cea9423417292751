/*
 * Streams a URL into a file in 1 KB chunks, moving a ProgressDialog's bar as bytes arrive, and
 * returns the file, or null after any exception.
 */
package cn.rentafen.kuaixiyi.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.ProgressDialog;

/**
 * 下载文件，在进度对话框上显示进度
 */
public class DownloadManager {
	/**
	 * @param path 保存的文件路径
	 * @return 下载好的文件，失败时为null
	 */
	public static File download(String url, String path, ProgressDialog pd) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			// The bar's maximum is the response's Content-Length in bytes and the progress is the
			// running byte count, so three full chunks show 3072 of that total.
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(path);
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
			fos.close();
			is.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
