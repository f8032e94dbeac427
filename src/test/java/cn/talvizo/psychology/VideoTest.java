/*
 * Robolectric tests of the video screens. VideoListActivity shows a ViewPager whose two pages each
 * hold a RecyclerView of videos. A thumbnail click starts VideoPlayActivity with the video's url,
 * and a detail click starts VideoDetailActivity, whose image starts playback in turn. Each started
 * intent is taken from Host.nextStarted() and fed into a newly built activity, following the path
 * from the list to the player.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /**
     * Takes the page view at that child index of the pager and finds its video_list RecyclerView;
     * both pages must already be attached.
     */
    private static RecyclerView page(ViewPager pager, int index) {
        return pager.getChildAt(index).findViewById(R.id.video_list);
    }

    @Test
    public void theListShowsTheServedVideosInTwoTabsAndAThumbnailPlaysItsVideo() throws Exception {
        Host.start();
        ViewPager pager = Robolectric.buildActivity(VideoListActivity.class).setup().get().findViewById(R.id.view_pager);
        // The lists fill asynchronously, so the test waits until both pager pages exist before
        // reading them.
        Host.waitFor(() -> pager.getChildCount() == 2);
        RecyclerView playing = page(pager, 0);
        // The first tab holds two videos and the second holds one, so the clicks below use the
        // first item of each.
        assertEquals(2, playing.getAdapter().getItemCount());
        assertEquals(1, page(pager, 1).getAdapter().getItemCount());

        playing.getChildAt(0).findViewById(R.id.thumb_img).performClick();
        Intent play = Host.nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The first video of the first tab points at /video/files/1.mp4, under whatever host
        // prefixes the url.
        assertTrue(play.getStringExtra("url").endsWith("/video/files/1.mp4"));

        VideoView view = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get().findViewById(R.id.video_view);
        // The player hands the same url to its VideoView and starts it, which the shadow records
        // as the START state.
        assertEquals(play.getStringExtra("url"), shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void theDetailShowsTheCardsVideoAndItsImagePlaysIt() throws Exception {
        Host.start();
        ViewPager pager = Robolectric.buildActivity(VideoListActivity.class).setup().get().findViewById(R.id.view_pager);
        Host.waitFor(() -> pager.getChildCount() == 2);
        page(pager, 1).getChildAt(0).findViewById(R.id.video_detail).performClick();
        Intent detail = Host.nextStarted();
        // The detail intent carries play set to false; the default of true in the lookup makes a
        // missing extra fail the check.
        assertEquals(false, detail.getBooleanExtra("play", true));

        VideoDetailActivity screen = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        // The type and director labels show the card's fields behind fixed Chinese prefixes.
        assertEquals("类型：心理/讲座", ((TextView) screen.findViewById(R.id.type)).getText().toString());
        assertEquals("导演：赵磊", ((TextView) screen.findViewById(R.id.director)).getText().toString());
        screen.findViewById(R.id.video_img).performClick();
        // A click on the detail image starts playback of the card's own video, 3.mp4.
        assertTrue(Host.nextStarted().getStringExtra("url").endsWith("/video/files/3.mp4"));
    }
}
