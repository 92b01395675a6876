/*
 * Builds one database session that holds a DAO for each of four entity types: food entries, food
 * history entries, badge entries and badge goal entries. The constructor copies each DAO's shared
 * configuration, gives the copy an identity scope of the requested type, builds the DAO on that
 * copy and registers it under its entity class. Callers then get the DAOs through the getters, and
 * clear() drops the cached entity instances of all four scopes.
 */
package de.velmefen.android.ernaehrungspyramide.data.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    /**
     * These are copies of the configurations in the map, one per session, and each copy owns the
     * identity scope its DAO uses.
     */
    private final DaoConfig foodEntryDaoConfig;
    private final DaoConfig foodHistoryEntryDaoConfig;
    private final DaoConfig badgeEntryDaoConfig;
    private final DaoConfig badgeGoalEntryDaoConfig;

    private final FoodEntryDao foodEntryDao;
    private final FoodHistoryEntryDao foodHistoryEntryDao;
    private final BadgeEntryDao badgeEntryDao;
    private final BadgeGoalEntryDao badgeGoalEntryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        
        // The map must hold an entry for each of the four DAO classes, or get returns null and
        // clone fails. Cloning keeps this session's identity scope apart from other sessions built
        // from the same map.
        foodEntryDaoConfig = daoConfigMap.get(FoodEntryDao.class).clone();
        foodEntryDaoConfig.initIdentityScope(type);

        foodHistoryEntryDaoConfig = daoConfigMap.get(FoodHistoryEntryDao.class).clone();
        foodHistoryEntryDaoConfig.initIdentityScope(type);

        badgeEntryDaoConfig = daoConfigMap.get(BadgeEntryDao.class).clone();
        badgeEntryDaoConfig.initIdentityScope(type);

        badgeGoalEntryDaoConfig = daoConfigMap.get(BadgeGoalEntryDao.class).clone();
        badgeGoalEntryDaoConfig.initIdentityScope(type);

        // The configs are prepared first because each DAO is built on a finished config.
        foodEntryDao = new FoodEntryDao(foodEntryDaoConfig, this);
        foodHistoryEntryDao = new FoodHistoryEntryDao(foodHistoryEntryDaoConfig, this);
        badgeEntryDao = new BadgeEntryDao(badgeEntryDaoConfig, this);
        badgeGoalEntryDao = new BadgeGoalEntryDao(badgeGoalEntryDaoConfig, this);

        // Registration maps each entity class to its DAO, so the base session's generic entity
        // methods can find the right DAO.
        registerDao(FoodEntry.class, foodEntryDao);
        registerDao(FoodHistoryEntry.class, foodHistoryEntryDao);
        registerDao(BadgeEntry.class, badgeEntryDao);
        registerDao(BadgeGoalEntry.class, badgeGoalEntryDao);
    }
    
    /**
     * Empties the cached entities in all four identity scopes, so later loads read the rows again.
     */
    public void clear() {
        foodEntryDaoConfig.getIdentityScope().clear();
        foodHistoryEntryDaoConfig.getIdentityScope().clear();
        badgeEntryDaoConfig.getIdentityScope().clear();
        badgeGoalEntryDaoConfig.getIdentityScope().clear();
    }

    public FoodEntryDao getFoodEntryDao() {
        return foodEntryDao;
    }

    public FoodHistoryEntryDao getFoodHistoryEntryDao() {
        return foodHistoryEntryDao;
    }

    public BadgeEntryDao getBadgeEntryDao() {
        return badgeEntryDao;
    }

    public BadgeGoalEntryDao getBadgeGoalEntryDao() {
        return badgeGoalEntryDao;
    }

}
