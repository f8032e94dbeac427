/*
 * Maps PushMsg objects to the PUSH_MSG SQLite table for greenDAO's AbstractDao, which calls these
 * overrides to bind statements, read cursors and manage keys. Each entry in Properties has an
 * ordinal that is its column position. bindValues uses ordinal + 1 as the statement index, and the
 * read methods use offset + ordinal as the cursor column. createTable and dropTable are static and
 * work directly on a raw database.
 */
package cn.talvizo.psychology;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PUSH_MSG".
 */
public class PushMsgDao extends AbstractDao<PushMsg, Long> {

    public static final String TABLENAME = "PUSH_MSG";

    /**
     * Properties of entity PushMsg.
     */
    public static class Properties {
        /**
         * Id is the primary key and maps to the "_id" column; the other five columns use
         * upper-case names.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Ticker = new Property(2, String.class, "ticker", false, "TICKER");
        public final static Property Body = new Property(3, String.class, "body", false, "BODY");
        public final static Property MsgId = new Property(4, String.class, "msgId", false, "MSG_ID");
        public final static Property Time = new Property(5, Long.class, "time", false, "TIME");
    }


    public PushMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE ").append("").append("\"PUSH_MSG\" (");
        // AUTOINCREMENT gives an insert with a NULL id a new row id, which updateKeyAfterInsert
        // then copies back into the entity.
        sql.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        sql.append("\"TITLE\" TEXT,");
        sql.append("\"TICKER\" TEXT,");
        sql.append("\"BODY\" TEXT,");
        sql.append("\"MSG_ID\" TEXT,");
        sql.append("\"TIME\" INTEGER);");
        db.execSQL(sql.toString());
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS \"PUSH_MSG\"");
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, PushMsg entity) {
        // Null fields below skip binding. Clearing first makes each skipped parameter NULL, which
        // is SQLite's value for an unbound parameter, instead of a value bound earlier on the same
        // statement.
        stmt.clearBindings();

        // Statement indexes start at 1. For example, a new message with a null id leaves _id
        // unbound, so SQLite assigns the id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String ticker = entity.getTicker();
        if (ticker != null) {
            stmt.bindString(3, ticker);
        }

        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(4, body);
        }

        String msgId = entity.getMsgId();
        if (msgId != null) {
            stmt.bindString(5, msgId);
        }

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(6, time);
        }
    }

    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key is column offset + 0; a NULL key yields null.
        if (cursor.isNull(offset + 0)) return null;
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public final PushMsg readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. With offset 0 the title
        // is column 1; with offset 6 it would be column 7.
        PushMsg entity = new PushMsg(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ticker
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // body
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // msgId
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // time
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, PushMsg entity, int offset) {
        // Fills an existing entity in place instead of creating one, reading each column the same
        // way as the other readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTicker(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBody(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(PushMsg entity, long rowId) {
        // Writes the database row id into the entity, so its id is no longer null after insert,
        // and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(PushMsg entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
