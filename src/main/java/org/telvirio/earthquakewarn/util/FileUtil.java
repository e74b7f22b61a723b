/*
 * Static file helpers. They resolve a content: or file: Uri to a filesystem path, check whether
 * that file is larger than 5 MB, and convert a whole file to or from Base64 text. isOver5MB relies
 * on getFilePathFromUri, so a Uri that cannot be resolved is reported as not over the limit.
 */
package org.telvirio.earthquakewarn.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

	/**
	 * 从Uri中获得实际文件路径
	 */
	public static String getFilePathFromUri(Context context, Uri uri) {
		// content: URIs are resolved through the MediaStore DATA column and file: URIs through
		// their path. Any other scheme, or a content: URI with no such row or column, returns null.
		String scheme = uri.getScheme();
		String filePath = null;
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			ContentResolver contentResolver = context.getContentResolver();
			Cursor cursor = contentResolver.query(uri, filePathColumn, null,
					null, null);
			if (cursor != null) {
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (cursor.moveToFirst() && columnIndex >= 0) {
					filePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
		} else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			File file = new File(uri.getPath());
			filePath = file.getAbsolutePath();
		}
		return filePath;
	}

	/**
	 * 根据uri判断文件是否超过5MB
	 */
	public static boolean isOver5MB(Context context, Uri uri) {
		String path = getFilePathFromUri(context, uri);
		File file = path == null ? null : new File(path);
		if (file != null) {
			// The limit is 5 * 1024 * 1024 = 5,242,880 bytes, and a file of exactly that size is
			// not over it. A path that names no file has a length of 0 and also returns false.
			if (file.length() > 5 * 1024 * 1024) {
				return true;
			}
		}
		return false;
	}

	// 编码文件
	public static String encodeBase64File(String path) {
		FileInputStream inputFile = null;
		try {
			File file = new File(path);
			if (!file.exists()) {
				return null;
			}
			inputFile = new FileInputStream(file);
			// The buffer is sized from file.length(), and the int cast limits this to files under
			// 2 GB.
			byte[] buffer = new byte[(int) file.length()];
			inputFile.read(buffer);
			// Base64.DEFAULT inserts line breaks into the output. decoderBase64File decodes with
			// the same flag.
			String base64 = Base64.encodeToString(buffer, Base64.DEFAULT);
			return base64;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputFile != null) {
				try {
					inputFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when opening, reading or encoding threw. Callers get null both for a
		// missing file and for a failed read.
		return null;
	}

	// 解码文件
	public static void decoderBase64File(String base64Code, String savePath)
			throws Exception {
		// Malformed input makes Base64.decode throw IllegalArgumentException before any file is
		// opened. An existing file at savePath is overwritten.
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		FileOutputStream out = new FileOutputStream(savePath);
		try {
			out.write(buffer);
		} finally {
			out.close();
		}
	}
}
