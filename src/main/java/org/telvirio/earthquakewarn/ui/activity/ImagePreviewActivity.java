/*
 * Shows one image whose location comes from an intent extra. A URL is handed to the Universal
 * Image Loader singleton. Any other value is treated as a local file path and shown only if that
 * file exists. Page views and time spent are reported to Umeng analytics on resume and pause.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.telvirio.earthquakewarn.R;
import org.telvirio.earthquakewarn.util.StringUtil;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends BaseActivity {
    /**
     * Holds either a URL or a local file path.
     */
    public static final String INTENT_EXTRA_IMAGE_PATH = "org.telvirio.earthquakewarn.ImagePreviewActivity.INTENT_IMAGE_PATH";

    private ImageView ivImage;

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        initNavBar(R.string.image_detail);

        ivImage = (ImageView) findViewById(R.id.ivImage);
        imagePath = getIntent().getStringExtra(INTENT_EXTRA_IMAGE_PATH);

        if (StringUtil.isUrl(imagePath)) {
            // 如果是URL
            ImageLoader.getInstance().displayImage(imagePath, ivImage);
        } else {
            File file = new File(imagePath);
            // A missing file leaves the ImageView empty.
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                ivImage.setImageURI(uri);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ImagePreviewActivity"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ImagePreviewActivity"); // 统计页面
        MobclickAgent.onPause(this); // 统计时长
    }
}
