/*
 * Plays one remote video full screen, starting as soon as the screen is created.
 */
package cn.talvizo.psychology;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import cn.talvizo.psychology.base.BaseActivity;

import roboguice.inject.InjectView;

/**
 * Plays the video at the "url" the play request returned.
 */
public class VideoPlayActivity extends BaseActivity {

    @InjectView(R.id.video_view)
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        // The "url" extra must be present; it is parsed and handed to VideoView, which streams it.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
