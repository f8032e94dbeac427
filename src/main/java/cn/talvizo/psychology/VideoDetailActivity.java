/*
 * Shows the details of a Video passed in the "video" extra and requests a play address when its
 * image is tapped. onCreate reads the extras, loads the cover through the Picasso instance from
 * the RoboGuice injector, and fills the text fields. Tapping the image sends PlayVideoRequest. The
 * PlayVideoResponse subscriber opens VideoPlayActivity with "url" and "lib_id" only on success
 * with code 200; all other replies are ignored without feedback.
 */
package cn.talvizo.psychology;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.bean.Video;
import cn.talvizo.psychology.network.request.PlayVideoRequest;
import cn.talvizo.psychology.network.request.PlayVideoResponse;

import com.google.inject.Injector;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.Iterator;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class VideoDetailActivity extends BaseActivity{

    @InjectView(R.id.video_img)
    ImageView videoImg;
    @InjectView(R.id.name)
    TextView videoName;
    @InjectView(R.id.describe)
    TextView describe;
    @InjectView(R.id.director)
    TextView director;
    @InjectView(R.id.star)
    TextView star;
    @InjectView(R.id.deadline)
    TextView deadline;
    @InjectView(R.id.type)
    TextView type;
    @InjectView(R.id.praise_count)
    TextView praiseCount;
    @InjectView(R.id.play_count)
    TextView playCount;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.play)
    ImageView playImg;

    Video video;
    /**
     * Read from the "play" extra; it only controls whether the play icon is visible.
     */
    boolean isAutoPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        toolbar.setTitle(R.string.video_detail);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        isAutoPlay = getIntent().getBooleanExtra("play", false);
        // The extra must be present, because every following line dereferences video.
        video = (Video) getIntent().getSerializableExtra("video");
        Injector injector = RoboGuice.getInjector(this);
        Picasso picasso = injector.getInstance(Picasso.class);
        picasso.load(video.getImg_url()).into(videoImg);
        videoName.setText(video.getName());
        director.setText("导演：" + video.getDirector());
        star.setText("主演：" + video.getStarring());
        deadline.setText("时间：" + video.getTime_end() + " 截止");
        playCount.setText("播放：" + video.getClick_cnt() + "次");
        praiseCount.setText(video.getPraise_cnt() + "次");
        String typeText = "类型：";
        // Joins the types with "/", then drops the trailing slash. For example, ["A","B"] gives
        // "类型：A/B", and an empty list leaves just "类型：".
        Iterator<String> types = video.getType().iterator();
        while(types.hasNext()) {
            typeText += types.next() + "/";
        }
        if (typeText.endsWith("/")) {
            typeText = typeText.substring(0, typeText.length() - 1);
        }
        type.setText(typeText);
        // An empty introduction still shows the heading, followed by a blank line.
        if(TextUtils.isEmpty(video.getIntroduction())) {
            describe.setText("视频介绍：\n");
        } else {
            describe.setText("视频介绍：\n" + video.getIntroduction());
        }
        playImg.setVisibility(isAutoPlay?View.VISIBLE:View.INVISIBLE);
        videoImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No loading dialog is shown; the reply is handled in handlePlayVideoResponse.
                new PlayVideoRequest(video.getId()).request();
            }
        });
    }

    @Subscribe
    public void handlePlayVideoResponse(PlayVideoResponse res) {
        switch (res.result) {
            case SUCCESS:
                // A SUCCESS result with any other error code is dropped silently.
                if(res.errorCode == 200) {
                    Intent i = new Intent(this, VideoPlayActivity.class);
                    i.putExtra("url", res.url);
                    i.putExtra("lib_id", res.libId);
                    startActivity(i);
                }
                break;
            default:
                break;
        }
    }
}
