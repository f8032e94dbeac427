/*
 * Robolectric tests of how DatabaseManager stores TestingResult rows: lookup by type newest first,
 * the list still waiting for upload, a uniqueness rule on testing time, and rows outliving the
 * manager's release. Each test gets its manager through getInstance and releases it afterwards.
 */
package cn.talvizo.psychology.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import cn.talvizo.psychology.TestingResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager manager() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores a not-yet-uploaded result with that time and type and a small JSON payload naming the
     * time, so rows can be told apart by their data.
     */
    private TestingResult store(long time, int type) {
        TestingResult result = new TestingResult(null, new Date(time), null, type, false, "{\"t\":" + time + "}");
        manager().insertTestingResult(result);
        return result;
    }

    @After
    public void release() {
        // Releasing after each test forces the next getInstance to build a new manager.
        DatabaseManager.release();
    }

    @Test
    public void keepsResultsByTypeNewestFirstUntilUploaded() {
        store(1000, 0);
        store(3000, 0);
        store(2000, 1);

        List<TestingResult> tests = manager().getTestingResultsByType(0);
        assertEquals(2, tests.size());
        // Results of type 0 come newest first: 3000 before 1000, though 1000 was stored first.
        assertEquals(3000, tests.get(0).getTestingTime().getTime());
        assertEquals(1000, tests.get(1).getTestingTime().getTime());
        assertEquals("{\"t\":2000}", manager().getTestingResultsByType(1).get(0).getData());
        // Before any upload, queryTestingResults returns all three rows across both types.
        assertEquals(3, manager().queryTestingResults().size());

        TestingResult newest = tests.get(0);
        newest.setIsUpload(true);
        // Marking the newest row uploaded and updating it takes it off the waiting list, leaving
        // two rows.
        manager().updateTestingResult(newest);

        List<TestingResult> waiting = manager().queryTestingResults();
        assertEquals(2, waiting.size());
        for (TestingResult result : waiting) {
            assertEquals(false, result.getIsUpload());
            assertNotEquals(newest.getId(), result.getId());
        }
    }

    @Test
    public void refusesASecondResultOfTheSameTimeAndKeepsRowsAfterRelease() {
        store(5000, 2);
        try {
            // Two results with the same testing time of 5000 may not coexist; the second insert
            // throws SQLiteConstraintException.
            store(5000, 2);
            fail("a result of the same testing time was stored twice");
        } catch (SQLiteConstraintException expected) {
        }

        // After release a new manager reads the same rows, so only the first of the two inserts
        // remains.
        DatabaseManager.release();
        assertEquals(1, manager().getAllTestingResults().size());
    }
}
