/*
 * Shows two tabs of videos, with the play list on page 0 and the trailers on page 1. onCreate
 * shows a loading dialog and requests the list. The response builds a pager adapter from the two
 * lists in that order. Both the header tabs and page swipes go through switchTab, which highlights
 * the active label and shows its indicator. Play responses open VideoPlayActivity in the same way
 * as the detail screen.
 */
package cn.talvizo.psychology;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.psychology.adapter.VideoListAdapter;
import cn.talvizo.psychology.base.BaseActivity;
import cn.talvizo.psychology.bean.Video;
import cn.talvizo.psychology.network.request.GetVideoListRequest;
import cn.talvizo.psychology.network.request.GetVideoListResponse;
import cn.talvizo.psychology.network.request.PlayVideoResponse;
import cn.talvizo.psychology.view.DividerDecoration;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class VideoListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{

    @InjectView(R.id.toolbar)
    private Toolbar toolbar;

    @InjectView(R.id.view_pager)
    ViewPager viewPager;
    @InjectView(R.id.play)
    RelativeLayout playLayout;
    @InjectView(R.id.play_txt)
    TextView playTxt;
    @InjectView(R.id.play_img)
    ImageView playImg;
    @InjectView(R.id.fore_notice)
    RelativeLayout foreNoticeLayout;
    @InjectView(R.id.fore_notice_txt)
    TextView foreNoticeTxt;
    @InjectView(R.id.fore_notice_img)
    ImageView foreNoticeImg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        toolbar.setTitle(R.string.video_list);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundResource(R.color.main_color);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both header tabs share this activity's onClick, which tells them apart by view id.
        playLayout.setOnClickListener(this);
        foreNoticeLayout.setOnClickListener(this);

        showLoadingDialog(true);
        new GetVideoListRequest().request();
    }

    @Subscribe
    public void handleVideoList(GetVideoListResponse res) {
        dismissLoadingDialog();
        switch (res.result) {
            case SUCCESS:
                if (res.errorCode == 200) {
                    // Order fixes the page index: plays become page 0 and trailers page 1, which
                    // instantiateItem and switchTab rely on.
                    List<List<Video>> videoLists = new ArrayList<>();
                    videoLists.add(res.plays);
                    videoLists.add(res.trailers);
                    VideoListViewPager videoListViewPager = new VideoListViewPager(videoLists);
                    viewPager.setAdapter(videoListViewPager);
                    // With only two pages, a limit of 2 keeps both instantiated, so the adapter,
                    // which defines no destroyItem, never has to remove a page.
                    viewPager.setOffscreenPageLimit(2);
                    // Registered only after a successful load, so swipe-driven tab updates start
                    // then.
                    viewPager.addOnPageChangeListener(VideoListActivity.this);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void handlePlayVideoResponse(PlayVideoResponse res) {
        switch (res.result) {
            case SUCCESS:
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the header highlight in step with swipes.
        switchTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play:
                // switchTab is also called directly, so the header updates even when the page is
                // already current or no listener is registered yet.
                viewPager.setCurrentItem(0);
                switchTab(0);
                break;
            case R.id.fore_notice:
                viewPager.setCurrentItem(1);
                switchTab(1);
                break;
        }
    }

    public class VideoListViewPager extends PagerAdapter {

        List<List<Video>> videoPages = new ArrayList<>();

        public VideoListViewPager(List<List<Video>> videoPages) {
            this.videoPages = videoPages;
        }

        @Override
        public int getCount() {
            // Fixed at 2 whatever the lists hold, so videoPages must contain exactly the two lists
            // built in handleVideoList.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are identified by the inflated root view that instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(VideoListActivity.this, R.layout.video_list, null);
            RecyclerView rv = view.findViewById(R.id.video_list);
            // The last argument is true only for the plays page.
            VideoListAdapter adapter = new VideoListAdapter(VideoListActivity.this, videoPages.get(position)
                    , position==0);
            rv.addItemDecoration(new DividerDecoration(VideoListActivity.this));
            rv.setLayoutManager(new LinearLayoutManager(VideoListActivity.this));
            rv.setAdapter(adapter);
            container.addView(view);
            return view;
        }
    }

    /**
     * Position 0 highlights the play tab; any other value highlights the trailer tab and dims the
     * first.
     */
    private void switchTab(int position) {
        if(position == 0) {
            playTxt.setTextColor(getResources().getColor(R.color.main_color));
            playImg.setVisibility(View.VISIBLE);
            foreNoticeTxt.setTextColor(getResources().getColor(R.color.remind_txt_gray));
            foreNoticeImg.setVisibility(View.INVISIBLE);
        } else {
            foreNoticeTxt.setTextColor(getResources().getColor(R.color.main_color));
            foreNoticeImg.setVisibility(View.VISIBLE);
            playTxt.setTextColor(getResources().getColor(R.color.remind_txt_gray));
            playImg.setVisibility(View.INVISIBLE);
        }
    }

}
