/*
 * Two push messages delivered through the host appear on the system-info screen in the order
 * pushed. Its clean menu item must empty both the list and the database's stored messages, and the
 * database instance is released after the test.
 */
package cn.talvizo.psychology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.talvizo.psychology.db.DatabaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemInfoActivityTest {

    @After
    public void release() {
        DatabaseManager.release();
    }

    @Test
    public void listsThePushMessagesAndTheCleanMenuDeletesThem() {
        Application app = RuntimeEnvironment.getApplication();
        Host.push(app, "系统维护");
        Host.push(app, "新课程");
        SystemInfoActivity activity = Robolectric.buildActivity(SystemInfoActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.system_info);
        // setup lays the list out, so both rows exist as children; the second is the later push.
        assertEquals(2, list.getChildCount());
        assertEquals("新课程", ((TextView) list.getChildAt(1).findViewById(R.id.info)).getText().toString());
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.time)).getText().length() > 0);

        // clickMenuItem returns true only when the item is handled.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.clean_data));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(DatabaseManager.getInstance(app).getPushMessages().isEmpty());
    }
}
