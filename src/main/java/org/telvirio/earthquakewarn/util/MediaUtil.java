/*
 * Builds intents for picking or cropping images, picking or recording video and picking audio, and
 * extracts a video thumbnail. All callers share one static Uri: createTempImageUri sets it, and
 * getSelectImageIntent calls that method. getCropImageIntent writes its output to whichever Uri is
 * current, so a temp Uri must be created before a crop intent is built, or the output extra is
 * null.
 */
package org.telvirio.earthquakewarn.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;

import org.telvirio.earthquakewarn.ui.activity.SelectPictureActivity;

/**
 * 多媒体工具类包含以下功能:
 * 1、裁剪图片
 * 2、获取视频缩略图
 * 3、从相册里获取图片或视频
 */
public class MediaUtil {
	// 本地当前的Uri
	private static Uri tempImageUri = null;

	public static Uri getTempImageUri() {
		return tempImageUri;
	}

	// 创建临时拍照的图片Url
	public static Uri createTempImageUri(Context context) {
		String path = context.getExternalCacheDir().getAbsolutePath()
				+ File.separator + "image" + File.separator;
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Naming the file by the current time in milliseconds gives each call a new name under the
		// cache image folder. Only the Uri is made here; the file itself is not created.
		File imageFile = new File(path + System.currentTimeMillis() + ".jpg");
		tempImageUri = Uri.fromFile(imageFile);
		return tempImageUri;
	}

	// 裁剪图片
	public static Intent getCropImageIntent(Context context, Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		// The cropped image is written to tempImageUri rather than returned in the result intent,
		// which matches return-data being false.
		intent.putExtra("output", tempImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		return intent;
	}

	public static Intent getSelectImageIntent(Context context) {
		createTempImageUri(context);
		Intent intent = new Intent(context, SelectPictureActivity.class);

		return intent;
	}

	public static Intent getSelectVideoIntent(Context context) {
		Intent selectVideo = new Intent(Intent.ACTION_GET_CONTENT);
		selectVideo.setType("video/*");
		Intent captureVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Recordings are capped at 5 * 1024 * 1024 = 5,242,880 bytes, the same 5 MB limit that
		// FileUtil.isOver5MB checks.
		captureVideo.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024L);
		// The chooser lists apps that can pick an existing video and adds camera capture as an
		// extra initial choice.
		Intent onChooser = Intent.createChooser(selectVideo, null);
		onChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				new Parcelable[] { captureVideo });
		return onChooser;
	}

	public static Intent getSelectAudioIntent(Context context) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		return intent;
	}

	/**
	 * Returns null when the path cannot be read or no frame is available. The finally block
	 * releases the retriever in every case.
	 */
	public static Bitmap getVideoThumbnail(String videoFilePath) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoFilePath);
			// 取得视频的一帧图片
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}
}
