/*
 * Downloads an update package over HTTP into the app's files directory and hands it to the system
 * installer, showing progress in a modal dialog. The constructor shows the dialog first and then
 * starts a worker thread. The worker writes the file and the shared progress field and posts
 * status codes to mHandler. The handler runs on the constructing thread and updates or dismisses
 * the dialog, starts the install or shows a toast. startActionFile is a separate static helper
 * that opens any local file with a view intent.
 */
package org.telvirio.earthquakewarn.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class ApkDownload {

	private static final String TAG = "ApkDownload";

	private static final int BUFFER_SIZE = 1024 * 10;

	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;
	private static final int DOWNLOAD_NOT_FILE = 4;
	private ProgressDialog PgDialog;
	private String apkPath;
	private File apkFile;
	private Context mContext;
	private int progress;
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object. The
	 * class must therefore be built on a thread with a Looper, normally the UI thread, so that
	 * dialog calls run there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_WORK:
				// progress is a percentage written by the worker thread, matching the dialog
				// maximum of 100.
				PgDialog.setProgress(progress);
				break;
			case DOWNLOAD_OK:
				PgDialog.dismiss();
				try {

					installAPk(apkFile);
				} catch (ActivityNotFoundException e) {

					Toast.makeText(mContext, "没有合适的程序打开此文件", Toast.LENGTH_SHORT).show();
				}
				break;
			case DOWNLOAD_ERROR:
				PgDialog.dismiss();
				Toast.makeText(mContext, "下载出错", Toast.LENGTH_SHORT).show();
				break;
			case DOWNLOAD_NOT_FILE:
				PgDialog.dismiss();
				Toast.makeText(mContext, "未找到文件", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 打开本地文件
	 *
	 * @param context
	 * @param file：文件
	 * @param contentType：MIME类型
	 * @throws ActivityNotFoundException
	 */
	public static void startActionFile(Context context, File file, String contentType) throws ActivityNotFoundException {
		// Does nothing for a null context or a file that is missing, is a directory or is empty.
		// The file itself must not be null.
		if (context == null || !file.exists() || !file.isFile() || file.length() <= 0L) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 用于FileProvider
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);// 用于FileProvider
		intent.setDataAndType(getUriForFile(context, file), contentType);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(intent);
	}

	private static Uri getUriForFile(Context context, File file) {
		if (context == null || file == null) {
			throw new NullPointerException();
		}
		Uri uri = null;
		// From API 24 a content URI is used, which needs a FileProvider declared with this
		// authority. Older versions use a plain file URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, "android.support.v4.fileprovider", file);
		} else {
			uri = Uri.fromFile(file);
		}
		return uri;
	}

	public ApkDownload(Context mContext, String apkURL) {
		this.mContext = mContext;
		// The package is stored in an "update" subfolder of the app's private files directory.
		this.apkPath = new File(mContext.getFilesDir(), "update").getAbsolutePath();
		showLoadingView();
		Upload(apkURL);
	}

	/**
	 * 安装应用
	 */
	private void installAPk(File apkfile) {

		Intent intent = new Intent(Intent.ACTION_VIEW);

		// 执行linux命令，修改文件权限（仅允许安装程序读取）
		try {
			// The chmod process is started without waiting for it to finish, and an IOException
			// from starting it is ignored.
			String command[] = new String[3];
			command[0] = "chmod";
			command[1] = "644";
			command[2] = apkfile.toString();
			ProcessBuilder builder = new ProcessBuilder(command);
			builder.start();
		} catch (IOException e) {
		}

		// 设置intent的data和Type属性。
		intent.setDataAndType(getUriForFile(mContext, apkfile), "application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 用于FileProvider

		// 在新任务中开启activity。
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mContext.startActivity(intent);

	}

	/**
	 * 加载进度弹窗
	 * 
	 */
	private void showLoadingView() {
		PgDialog = new ProgressDialog(mContext);
		PgDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		PgDialog.setCancelable(false);
		PgDialog.setTitle("更新版本");
		PgDialog.setMessage("正在加载，请稍后");
		PgDialog.setMax(100);
		PgDialog.show();
	}

	/**
	 * 下载更新的APK
	 * 
	 * @param apkURL：下载路径
	 */
	private void Upload(final String apkURL) {
		new Thread() {
			public void run() {
				URL url = null;
				HttpURLConnection urlConnection = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					url = new URL(apkURL);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.setDoOutput(false);
					urlConnection.setConnectTimeout(10 * 1000);
					urlConnection.setReadTimeout(10 * 1000);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");
					urlConnection.setRequestProperty("Charset", "UTF-8");
					urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
					urlConnection.connect();
					// getContentLength returns -1 when the server sends no length.
					long bytetotal = urlConnection.getContentLength();
					long bytesum = 0;
					int byteread = 0;
					in = urlConnection.getInputStream();
					// 手动设置了Accept-Encoding，压缩的响应需自行解压
					if ("gzip".equals(urlConnection.getContentEncoding())) {
						in = new GZIPInputStream(in);
					} else if ("deflate".equals(urlConnection.getContentEncoding())) {
						in = new InflaterInputStream(in);
					}
					File apkPathFile = new File(apkPath);
					String apkName = "地震预警系统.apk";
					if (!apkPathFile.exists()) {
						apkPathFile.mkdir();
					}
					// Making the folder executable for all users lets other processes pass through
					// it to reach the file by its path.
					apkPathFile.setExecutable(true, false);
					apkFile = new File(apkPath, apkName);
					out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[BUFFER_SIZE];
					int oldProgress = 0;
					while ((byteread = in.read(buffer)) != -1) {
						bytesum += byteread;
						out.write(buffer, 0, byteread);
						// 未知长度（-1）时不计算进度
						progress = bytetotal > 0 ? (int) (bytesum * 100L / bytetotal) : 0;
						// 进度未变化时不更新，避免更新太频繁造成界面卡顿
						if (progress != oldProgress) {
							mHandler.sendEmptyMessage(DOWNLOAD_WORK);
						}
						oldProgress = progress;
					}
					mHandler.sendEmptyMessage(DOWNLOAD_OK);
				} catch (Exception e) {
					Log.e("ApkDownload", "download apk file error");
					mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
				} finally {
					// Both streams are closed whether or not the download succeeded, and errors
					// from closing are ignored.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
				super.run();
			};
		}.start();
	}
}
