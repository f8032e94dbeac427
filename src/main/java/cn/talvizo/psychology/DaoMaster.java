/*
 * Sets up the SQLite schema for two DAO-backed tables and hands out sessions over one database.
 * The open helpers create both tables when the database is first made. On any version change, the
 * dev helper drops and recreates them, losing every stored row. The master registers both DAO
 * classes under schema version 1. newSession then builds a DaoSession from the registered configs,
 * defaulting to a session-wide identity scope.
 */
package cn.talvizo.psychology;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster
{
  /**
   * Creates underlying database table using DAOs.
   */
  public static void createAllTables(SQLiteDatabase sqLiteDatabase)
  {
    TestingResultDao.createTable(sqLiteDatabase);
    PushMsgDao.createTable(sqLiteDatabase);
  }

  /**
   * Drops underlying database table using DAOs.
   */
  public static void dropAllTables(SQLiteDatabase sqLiteDatabase)
  {
    TestingResultDao.dropTable(sqLiteDatabase);
    PushMsgDao.dropTable(sqLiteDatabase);
  }

  /**
   * Drops all tables on upgrade and recreates them.
   */
  public static class DevOpenHelper extends DaoMaster.OpenHelper
  {
	  public DevOpenHelper(Context context, String name)
	  {
	   super(context, name);
	  }
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	  {
	    Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
	    DaoMaster.dropAllTables(db);
	    onCreate(db);
	  }
  }
  public abstract static class OpenHelper extends SQLiteOpenHelper
  {
	  public OpenHelper(Context context, String name)
	  {
	    // The cursor factory is null and the version is 1, the same schema version the master
	    // passes to its base class in its constructor.
	    super(context, name, null, 1);
	  }
	  @Override
	  public void onCreate(SQLiteDatabase db)
	  {
	    Log.i("greenDAO", "Creating tables for schema version 1");
	    DaoMaster.createAllTables(db);
	  }

  }
  public DaoMaster(SQLiteDatabase db)
  {
    super(db, 1);
    // Each DAO class registered here gets an entry in daoConfigMap. DaoSession looks up both
    // entries, so dropping a registration breaks session creation.
    registerDaoClass(TestingResultDao.class);
    registerDaoClass(PushMsgDao.class);
  }

  public final DaoSession newSession()
  {
    return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
  }

  @Override
  public final DaoSession newSession(IdentityScopeType identityScopeType)
  {
    return new DaoSession(db, identityScopeType, daoConfigMap);
  }

  
}
