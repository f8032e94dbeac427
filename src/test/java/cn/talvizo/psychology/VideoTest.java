package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** Runs the main looper until the condition holds, giving the network real time. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        fail("the app did not get there in five seconds");
    }

    static Intent nextStarted() throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    private static RecyclerView page(ViewPager pager, int index) {
        return pager.getChildAt(index).findViewById(R.id.video_list);
    }

    @Test
    public void theListShowsTheServedVideosInTwoTabsAndAThumbnailPlaysItsVideo() throws Exception {
        Host.start();
        ViewPager pager = Robolectric.buildActivity(VideoListActivity.class).setup().get().findViewById(R.id.view_pager);
        await(() -> pager.getChildCount() == 2);
        RecyclerView playing = page(pager, 0);
        assertEquals(2, playing.getAdapter().getItemCount());
        assertEquals(1, page(pager, 1).getAdapter().getItemCount());

        playing.getChildAt(0).findViewById(R.id.thumb_img).performClick();
        Intent play = nextStarted();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("url").endsWith("/video/files/1.mp4"));

        VideoView view = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get().findViewById(R.id.video_view);
        assertEquals(play.getStringExtra("url"), shadowOf(view).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void theDetailShowsTheCardsVideoAndItsImagePlaysIt() throws Exception {
        Host.start();
        ViewPager pager = Robolectric.buildActivity(VideoListActivity.class).setup().get().findViewById(R.id.view_pager);
        await(() -> pager.getChildCount() == 2);
        page(pager, 1).getChildAt(0).findViewById(R.id.video_detail).performClick();
        Intent detail = nextStarted();
        assertEquals(false, detail.getBooleanExtra("play", true));

        VideoDetailActivity screen = Robolectric.buildActivity(VideoDetailActivity.class, detail).setup().get();
        assertEquals("类型：心理/讲座", ((TextView) screen.findViewById(R.id.type)).getText().toString());
        assertEquals("导演：赵磊", ((TextView) screen.findViewById(R.id.director)).getText().toString());
        screen.findViewById(R.id.video_img).performClick();
        assertTrue(nextStarted().getStringExtra("url").endsWith("/video/files/3.mp4"));
    }
}
