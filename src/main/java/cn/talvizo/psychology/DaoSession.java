/*
 * Gives each session its own copies of the two DAO configs, each set to the requested identity
 * scope, and builds one DAO per table over them. Both DAOs are registered by entity class so the
 * base session's generic entity methods can find them. The getters return the same instances for
 * the session's whole life.
 */
package cn.talvizo.psychology;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession
{

  private final DaoConfig testingResultDaoConfig;
  private final DaoConfig pushMsgDaoConfig;

  private final TestingResultDao testingResultDao;
  private final PushMsgDao pushMsgDao;

  /**
   * The map must hold entries for both TestingResultDao and PushMsgDao. A missing entry makes
   * daoConfigMap.get return null and throws NullPointerException.
   */
  public DaoSession(SQLiteDatabase db, IdentityScopeType identityScopeType, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap)
  {
    super(db);

    // Cloning keeps the identity scope per session. Initializing the shared config from the map
    // instead would let separate sessions share cached entities.
    testingResultDaoConfig = daoConfigMap.get(TestingResultDao.class).clone();
    testingResultDaoConfig.initIdentityScope(identityScopeType);

    pushMsgDaoConfig = daoConfigMap.get(PushMsgDao.class).clone();
    pushMsgDaoConfig.initIdentityScope(identityScopeType);

    testingResultDao = new TestingResultDao(testingResultDaoConfig, this);
    pushMsgDao = new PushMsgDao(pushMsgDaoConfig, this);

    registerDao(TestingResult.class, testingResultDao);
    registerDao(PushMsg.class, pushMsgDao);
  }
  
  public final TestingResultDao getTestingResultDao()
  {
    return testingResultDao;
  }

  public final PushMsgDao getPushMsgDao()
  {
		return pushMsgDao;
	}

}
