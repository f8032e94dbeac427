/*
 * Wraps a single lazily created greenDAO session over "psychology.db". getInstance opens the
 * database on first use, the query methods go through that session's DAOs, and release closes it
 * so the next getInstance opens it again.
 */
package cn.talvizo.psychology.db;

import android.content.Context;

import cn.talvizo.psychology.DaoMaster;
import cn.talvizo.psychology.DaoSession;
import cn.talvizo.psychology.PushMsg;
import cn.talvizo.psychology.TestingResult;
import cn.talvizo.psychology.TestingResultDao;

import java.util.List;

/**
 * The app's local store: test and training results and push messages, in one greenDAO session.
 */
public class DatabaseManager {

    public static final String DATABASE_NAME = "psychology.db";

    private static DatabaseManager instance;

    private final DaoMaster.DevOpenHelper helper;
    private final DaoSession session;

    private DatabaseManager(Context context) {
        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version goes up,
        // so stored rows do not survive an upgrade.
        helper = new DaoMaster.DevOpenHelper(context, DATABASE_NAME);
        // The writable database is opened here, synchronously, so the first getInstance call does
        // disk work on the calling thread.
        session = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so no activity is held by
            // the singleton.
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Closes the database; the next getInstance opens it again. */
    public static synchronized void release() {
        // After release, callers must call getInstance again and not keep the old reference,
        // because its database is closed.
        if (instance != null) {
            instance.helper.close();
            instance = null;
        }
    }

    /** Throws when a result with the same testing time is already stored. */
    public void insertTestingResult(TestingResult result) {
        session.getTestingResultDao().insert(result);
    }

    public void updateTestingResult(TestingResult result) {
        session.getTestingResultDao().update(result);
    }

    /** The results of one type, newest first. */
    public List<TestingResult> getTestingResultsByType(int type) {
        return session.getTestingResultDao().queryBuilder()
                .where(TestingResultDao.Properties.TestType.eq(type))
                .orderDesc(TestingResultDao.Properties.TestingTime)
                .list();
    }

    /** The results not yet uploaded. */
    public List<TestingResult> queryTestingResults() {
        // Filters on IsUpload being false; no ordering is applied.
        return session.getTestingResultDao().queryBuilder()
                .where(TestingResultDao.Properties.IsUpload.eq(false))
                .list();
    }

    public List<TestingResult> getAllTestingResults() {
        return session.getTestingResultDao().loadAll();
    }

    public List<PushMsg> getPushMessages() {
        return session.getPushMsgDao().loadAll();
    }

    public void clearPushMessages() {
        // Deletes every stored push message row.
        session.getPushMsgDao().deleteAll();
    }
}
