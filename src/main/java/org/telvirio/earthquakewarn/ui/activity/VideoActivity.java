/*
 * Plays a video from a URL passed by launch() in a VideoView with standard playback controls,
 * under the popular-science title.
 */
package org.telvirio.earthquakewarn.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import org.telvirio.earthquakewarn.R;

/**
 * 视频播放
 */
public class VideoActivity extends BaseActivity {
    private static final String INTENT_EXTRA_URL = "org.telvirio.earthquakewarn.VideoActivity.INTENT_EXTRA_URL";

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(INTENT_EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        initNavBar(R.string.popular_science);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        // MediaController shows play, pause and seek controls when the video is touched.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(INTENT_EXTRA_URL)));
        // start() may come before the stream is prepared; VideoView begins playing once it is
        // ready.
        videoView.start();
    }
}
