/*
 * Reads an InputStream to its end into one byte array, 1024 bytes at a time, and closes the stream
 * after the last read.
 */
package cn.rentafen.kuaixiyi.ask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读取
 */
public class FileHelper {
	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Only len bytes of each read are copied, so a short final read adds no stale buffer
		// bytes.
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		return out.toByteArray();
	}
}
