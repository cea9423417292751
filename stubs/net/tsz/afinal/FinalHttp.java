// Stand-in for the afinal HTTP library (net.tsz.afinal): real HTTP over java.net.HttpURLConnection.
// Each request runs on a small background pool; the AjaxCallBack gets onStart, then onSuccess with
// the body decoded in the configured charset (default UTF-8), or onFailure(exception, HTTP status or
// 0, message) for I/O errors and non-2xx answers, all posted to the main thread. The timeout (connect
// and read) is 10 s unless configured; URL characters outside printable ASCII go out as UTF-8 %XX.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FinalHttp {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String charset = "UTF-8";
	private int timeout = 10000;

	public void configCharset(String charSet) {
		charset = charSet;
	}

	/** Connect and read timeout, in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void get(String url, AjaxCallBack<String> callBack) {
		send(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send(url, params, callBack);
	}

	private void send(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(ascii(url)).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					if (params != null)
						params.writeBody(conn, charset);
					status = conn.getResponseCode();
					if (status < 200 || status > 299) {
						String msg = conn.getResponseMessage();
						conn.disconnect();
						throw new IOException(msg == null ? "HTTP " + status : msg);
					}
					InputStream in = conn.getInputStream();
					final String body = new String(readAll(in), charset);
					in.close();
					conn.disconnect();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} catch (final Exception e) {
					final int errorNo = status;
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, errorNo, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}

	/** Percent-encodes (as UTF-8) the characters of a URL that are not printable ASCII. */
	private static String ascii(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			sb.append(c <= 0x20 || c > 0x7e ? String.format("%%%02X", c) : String.valueOf((char) c));
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			bytes.write(buf, 0, n);
		return bytes.toByteArray();
	}
}
