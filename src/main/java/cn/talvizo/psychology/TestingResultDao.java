/*
 * Maps TestingResult objects to rows of the TESTING_RESULT SQLite table through the greenDAO
 * AbstractDao base class. Properties fixes each field's column index and name. bindValues writes
 * the fields into a prepared statement in that order, and both readEntity methods read them back
 * from a cursor at the same offsets, so all three must change together. Null fields stay SQL NULL
 * in both directions, a Date is stored as epoch milliseconds and a Boolean as 1 or 0. After an
 * insert, the generated row id is copied into the entity.
 */
package cn.talvizo.psychology;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "TESTING_RESULT".
*/
public class TestingResultDao extends AbstractDao<TestingResult, Long> {

    public static final String TABLENAME = "TESTING_RESULT";

    /**
     * Properties of entity TestingResult.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks _id as the primary key. Ordinals 0 to 5 are the cursor offsets used
         * by readEntity, and each ordinal plus one is the bind position used in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TestingTime = new Property(1, Date.class, "testingTime", false, "TESTING_TIME");
        public final static Property SimpleTestingTime = new Property(2, String.class, "simpleTestingTime", false, "SIMPLE_TESTING_TIME");
        public final static Property TestType = new Property(3, Integer.class, "testType", false, "TEST_TYPE");
        public final static Property IsUpload = new Property(4, Boolean.class, "isUpload", false, "IS_UPLOAD");
        public final static Property Data = new Property(5, String.class, "data", false, "DATA");
    };


    public TestingResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db) {
        // The empty constraint gives a plain CREATE TABLE with no IF NOT EXISTS, so running this
        // on a database that already has the table makes execSQL throw.
        String constraint = "";
        // TESTING_TIME is UNIQUE, so a second row with the same millisecond timestamp breaks the
        // constraint on insert. An unbound _id lets SQLite assign the key.
        db.execSQL("CREATE TABLE " + constraint + "\"TESTING_RESULT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TESTING_TIME\" INTEGER UNIQUE," + // 1: testingTime
                "\"SIMPLE_TESTING_TIME\" TEXT," + // 2: simpleTestingTime
                "\"TEST_TYPE\" INTEGER," + // 3: testType
                "\"IS_UPLOAD\" INTEGER," + // 4: isUpload
                "\"DATA\" TEXT);"); // 5: data
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db) {
        String sql = "DROP TABLE IF EXISTS \"TESTING_RESULT\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values to the statement. */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TestingResult entity) {
        // The statement is reused, so bindings are cleared first. Without this, a field that is
        // null here would keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // With a null id, position 1 stays NULL and SQLite picks the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Date testingTime = entity.getTestingTime();
        if (testingTime != null) {
            // Stored as milliseconds since the epoch, e.g. a Date 1,000 ms after the epoch binds
            // 1000.
            stmt.bindLong(2, testingTime.getTime());
        }
 
        String simpleTestingTime = entity.getSimpleTestingTime();
        if (simpleTestingTime != null) {
            stmt.bindString(3, simpleTestingTime);
        }
 
        Integer testType = entity.getTestType();
        if (testType != null) {
            stmt.bindLong(4, testType);
        }
 
        Boolean isUpload = entity.getIsUpload();
        if (isUpload != null) {
            // SQLite has no boolean type, so true is bound as 1 and false as 0.
            stmt.bindLong(5, isUpload ? 1L: 0L);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(6, data);
        }
    }

    /** Reads the key from the cursor. */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is the _id column; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads a new entity from the cursor. */
    @Override
    public final TestingResult readEntity(Cursor cursor, int offset) {
        // offset shifts every column index so the entity can be read from a cursor that has other
        // columns first, e.g. offset 3 reads _id from column 3 and DATA from column 8.
        TestingResult entity = new TestingResult( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)), // testingTime
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // simpleTestingTime
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // testType
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isUpload
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // data
        );
        return entity;
    }
     
    /** Reads the cursor's values into an existing entity. */
    @Override
    public final void readEntity(Cursor cursor, TestingResult entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTestingTime(cursor.isNull(offset + 1) ? null : new Date(cursor.getLong(offset + 1)));
        entity.setSimpleTestingTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTestType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // Any nonzero stored value reads as true, so 1 comes back as true and 0 as false.
        entity.setIsUpload(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setData(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** Sets the row id as the entity's key after insert. */
    @Override
    protected final Long updateKeyAfterInsert(TestingResult entity, long rowId) {
        // Copies the row id SQLite generated so the caller's entity now carries its new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the entity's key. */
    @Override
    public final Long getKey(TestingResult entity) {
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
