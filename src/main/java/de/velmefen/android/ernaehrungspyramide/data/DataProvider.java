/*
 * Keeps the app's food catalogue, consumption history and badges in a greenDAO database and serves
 * them to the rest of the app through one shared instance. On startup it imports bundled CSV
 * assets into the database on the first run, or when the stored CSV version differs from the
 * bundled one. It then loads every food row into an in-memory map keyed by id. Most reads join
 * history rows with foods from that map, while writes go to the database and some also refresh the
 * map. getFoodEntry reads only the map, so it sees no foods until onStartUp or another loader has
 * filled it.
 */
package de.velmefen.android.ernaehrungspyramide.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.DaoSession;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntryDao;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntry;
import de.velmefen.android.ernaehrungspyramide.data.db.FoodHistoryEntryDao;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.ImageUtils;
import de.velmefen.android.ernaehrungspyramide.utils.Rlog;
import de.velmefen.android.ernaehrungspyramide.utils.SystemHelper;
import de.greenrobot.dao.query.QueryBuilder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All persistent data is stored here.<br/>
 *
 * on first start all FoodEntry's were loaded into {@link de.velmefen.android.ernaehrungspyramide.data.db.DaoSession}
 * and badges were created.
 */
public class DataProvider {

	// column separator of the csv files
	private static final String CSV_SEPARATOR = ";";

	/**
	 * Serves both as the name of a preferences file and as the boolean key inside it, which stays
	 * true until the first import has run.
	 */
	public static final String CSV_IMPORT = DataProvider.class.getName()+".CSV_IMPORT";
	private static final String CSV_FILE_NAME = "food_data_android.csv";

	private static final String CSV_BADGES_FILE_NAME = "badges_android.csv";
	private String TAG = Global.LOG_PREFIX+this.getClass().getSimpleName();
	private Context mContext;
	/**
	 * Key under Global.SHARED_PREFS that holds the CSV version last imported.
	 */
	private final String CSV_VERSION_CURRENT = "csv_version_preference";
	/**
	 * Compared for inequality with the stored value, so changing this constant in either direction
	 * makes the next start reimport the food CSV.
	 */
	private final float CSV_VERSION_IN_ASSETS = 8.8f;

	/**
	 * Created lazily by getInstance; the context of that first call is kept for the life of the
	 * process.
	 */
	private static DataProvider instance = null;
	
	/**
	 * Maps food id to its FoodEntry and is filled by loadFoodToCache. getFoodEntry returns these
	 * same objects, so setters called on them change the cached copies.
	 */
	private final Map<Long, FoodEntry> cachedEntries = 
				new HashMap<Long,FoodEntry>();

	/**
	 * Private constructor
	 *
	 * @param context
	 */
	private DataProvider(Context context) {
		super();
		this.mContext = context;
	}

	/**
	 * Reads only the cache, so it returns null for an id that has not been loaded or when the
	 * cache is empty.
	 */
	public FoodEntry getFoodEntry(long _id) {
		return this.cachedEntries.get(_id);
	}

	/**
	 * Imports the csv data on first start or when the csv version changed
	 * and fills the food cache.
	 */
	public void onStartUp() {
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(CSV_IMPORT, Context.MODE_PRIVATE);
		boolean firstStart = sharedPrefs.getBoolean(CSV_IMPORT,true);
		// Runs on every start, before any import, so an app version change clears the image cache
		// whether or not the CSV is reimported.
		checkImageCacheVersion();
		if(firstStart) {
			Rlog.d(TAG,"Performing first start actions");
			// Badges are imported only here and in clearHistory; a later CSV version change
			// reimports foods but not badges.
			loadCsvIntoDatabase();
			importBadges();
			// Written after both imports return; both catch their own exceptions, so the flag is
			// cleared even if an asset could not be read.
			sharedPrefs.edit().putBoolean(CSV_IMPORT, false).apply();
		} else {
			if(checkFoodCSVIsUpdated()) {
				Rlog.d(TAG,"Performing database update to csv version "+CSV_VERSION_IN_ASSETS);
				loadCsvIntoDatabase();
			}
			// Runs after any reimport above, so user-generated entries reinserted by the import
			// are also checked.
			fixBugCausedByVersion127_128_129();
		}
		// Always the last step, so the cache reflects the imports and repairs above.
		loadFoodToCache();
	}
	
	/**
	 * Fixes image file references of user generated entries that end with
	 * tmp_food.png by replacing them with the real file name.
	 */
	private void fixBugCausedByVersion127_128_129() {
		FoodEntryDao foodEntryDao = DbHelper.getInstance(mContext).getSession().getFoodEntryDao();
		List<FoodEntry> userGenFoods = foodEntryDao.queryBuilder().where(FoodEntryDao.Properties.UserGenerated.eq(true)).list();
		for(FoodEntry entry : userGenFoods) {
			if(entry.getImage()!=null && entry.getImage().endsWith("tmp_food.png")) {
				// Example: entry 42 with image "dir/tmp_food.png" becomes "dir/42_300.jpg".
				// Repaired entries no longer end with the suffix, so later runs leave them alone.
				String alteredFilename = entry.getImage().replace("tmp_food.png", "") + entry.getId() + "_300.jpg";
				entry.setImage(alteredFilename);
				foodEntryDao.update(entry);
			}
		}
	}
	
	private void updateCurrentCSVVersion() {
		// Uses Global.SHARED_PREFS, not the CSV_IMPORT preferences file that holds the first-start
		// flag.
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(Global.SHARED_PREFS, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPrefs.edit();
		edit.putFloat(CSV_VERSION_CURRENT, CSV_VERSION_IN_ASSETS);
		edit.apply();		
	}
	
	/**
	 * Returns true if the stored csv version differs from the version in the assets
	 * 
	 * @return true if the csv has to be imported again
	 */
	private boolean checkFoodCSVIsUpdated() {
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(Global.SHARED_PREFS, Context.MODE_PRIVATE);
		// An install that never stored a version reads 0.0f, which differs from the bundled
		// version and so reports an update.
		float current_version = sharedPrefs.getFloat(CSV_VERSION_CURRENT, 0.0f);
		Rlog.d(TAG,"Current csv version "+current_version);
		// putFloat and getFloat keep the float as is, so after updateCurrentCSVVersion the stored
		// value equals the constant and this returns false.
		return CSV_VERSION_IN_ASSETS != current_version;
	}
	
	private void checkImageCacheVersion() {
		int oldVersion = SystemHelper.getStoredAppVersion(mContext);
		int newVersion = SystemHelper.getCurrentAppVersion(mContext);
		// Any difference, upgrade or downgrade, deletes the cache. The current version is stored
		// afterwards so the next start compares against it.
		if(oldVersion != newVersion)
			SystemHelper.deleteCache(mContext);
		SystemHelper.storeAppVersion(mContext);
	}

	/**
	 * Returns an instance
	 * 
	 * @param context
	 * @return instance
	 */
	public static DataProvider getInstance(Context context) {
		// Only the first call creates the instance; later calls ignore their context argument.
		if(instance==null)
			instance = new DataProvider(context);
		return instance;
	}

	/**
	 * Loads all badges from the datastore.
	 * 
	 * @return all stored badges as list
	 */
	public List<BadgeEntry> onAllBadges() {
		// Reads straight from the database; rows there come from importBadges.
		return DbHelper.getInstance(mContext).getSession().getBadgeEntryDao().loadAll();
	}

	/**
	 * Sets or clears the favorite flag of the given FoodEntry
	 * 
	 * @param _id
	 * @param _isFavorite
	 */
	public void onSetFoodAsFavorite(long _id, boolean _isFavorite) {
		DaoSession session = DbHelper.getInstance(mContext).getSession();
		// Takes the object from the cache, so the cached entry itself is flagged and then written;
		// the id must be present in the cache.
		FoodEntry entry = this.cachedEntries.get(_id);
		entry.setFavorite(_isFavorite);
		session.getFoodEntryDao().update(entry);
	}

	/**
	 * Can update a FoodEntry
	 * 
	 * @param _entry to update
	 */
	public void updateFoodEntry(FoodEntry _entry) {
		// Writes to the database only. The cache still holds its own object, which is the same one
		// when the caller got it from getFoodEntry.
		DbHelper.getInstance(mContext).getSession().getFoodEntryDao().update(_entry);				
	}

	/**
	 * Marks the given entry as deleted. It won't be deleted completely from database, since
	 * there may be entries in the food history for this food.
	 * 
	 * @param _deleteEntry
	 */
	public void onRemoveFoodEntry(FoodEntry _deleteEntry) {
		DaoSession dbSession = DbHelper.getInstance(mContext).getSession();
		FoodEntryDao foodEntryDao = dbSession.getFoodEntryDao();
		// Soft delete: the row stays so history rows can still resolve their food, and
		// deleteFoodFromHistory removes it once its last history entry goes.
		_deleteEntry.setMarkedDeleted(true);
		foodEntryDao.update(_deleteEntry);
		// Puts the updated object into the cache so that onGetFoodList, which skips marked
		// entries, stops listing it.
		cachedEntries.put(_deleteEntry.getId(), _deleteEntry);
	}

	/**
	 * Can create a new FoodEntry
	 * 
	 * @param _foodEntry
	 * 
	 * @return id of new entry
	 */
	public long insertFoodEntry(FoodEntry _foodEntry) {
		// insertWithoutSettingPk lets the database choose the id and returns it. The whole cache
		// is then reloaded so that getFoodEntry can find the new entry.
		long id = DbHelper.getInstance(mContext).getSession().getFoodEntryDao().insertWithoutSettingPk(_foodEntry);
		loadFoodToCache();
		return id;
	}

	public Bitmap onModifyPicture(Uri _imgUri) {
		return ImageUtils.createFoodImage(mContext, _imgUri,300);
	}

	/**
	 * Deletes an entry in the food history for the given id
	 *
	 * @param _id to delete
	 */
	public void deleteFoodFromHistory(long _id) {
		FoodHistoryEntryDao foodHistoryEntryDao = DbHelper.getInstance(mContext).getSession().getFoodHistoryEntryDao();
		FoodEntryDao foodEntryDao = DbHelper.getInstance(mContext).getSession().getFoodEntryDao();

		// The history row must exist; its food id is read before the row is deleted.
		Long foodEntryId = foodHistoryEntryDao.load(_id).getFoodEntryId();
		
		FoodEntry entry = foodEntryDao.load(foodEntryId);
		if(entry.getMarkedDeleted()) {
			// Counted before the history row is removed, so a count of 1 means this row is the
			// food's last. Example: a marked-deleted food has history rows 7 and 9. Deleting 7
			// sees count 2 and keeps the food; deleting 9 afterwards sees count 1 and removes the
			// food row too.
			Long cnt = foodHistoryEntryDao.queryBuilder().where(FoodHistoryEntryDao.Properties.FoodEntryId.eq(foodEntryId)).count();
			if(cnt == 1)
				foodEntryDao.deleteByKey(foodEntryId);
		}
		
		// Deleted last, after the count above has been taken.
		foodHistoryEntryDao.deleteByKey(_id);
	}

	/**
	 * Adds a new FoodHistoryEntry for the given id
	 *
	 * @param portionSize
	 * @param consumedAt
	 *            the date of consumption
	 * @param foodEntryId
	 */
	public void addFoodToHistory(float portionSize, Date consumedAt, Long foodEntryId) {
		FoodHistoryEntryDao foodHistoryEntryDao =
				DbHelper.getInstance(mContext).getSession().getFoodHistoryEntryDao();
		// The id is left unset so insertWithoutSettingPk can have the database assign one.
		FoodHistoryEntry historyEntry = new FoodHistoryEntry();
		historyEntry.setConsumedAt(consumedAt);
		historyEntry.setFoodEntryId(foodEntryId);
		historyEntry.setPortionSize(portionSize);
		foodHistoryEntryDao.insertWithoutSettingPk(historyEntry);
	}

	/**
	 * Deletes the complete history data from the database and refills it with
	 * initial data.
	 */
	public void clearHistory() {
		DaoSession session = DbHelper.getInstance(mContext).getSession();
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(CSV_IMPORT, Context.MODE_PRIVATE);

		// Empties badges, badge goals, foods and history, so the reimport below starts from an
		// empty food table and keeps no user-generated entries or favorites.
		session.getBadgeEntryDao().deleteAll();
		session.getBadgeGoalEntryDao().deleteAll();
		session.getFoodEntryDao().deleteAll();
		session.getFoodHistoryEntryDao().deleteAll();

		// Repeats the first-start imports; the first-start flag is then written false and the
		// image cache deleted.
		loadCsvIntoDatabase();
		importBadges();
		loadFoodToCache();
		sharedPrefs.edit().putBoolean(CSV_IMPORT, false).apply();
		SystemHelper.deleteCache(mContext);
	}

	/**
	 * Loads the history data as well as some basic food data
	 *
	 * @param foodId
	 */
	public LoadFoodDetailsResult onLoadFoodDetails(long foodId) {
		DaoSession session = DbHelper.getInstance(mContext).getSession();
		
		Calendar monthAgo = Calendar.getInstance();
		// Both bounds are taken from the current time, and WEEK_OF_MONTH minus one moves back
		// seven days. Example: on 31 March, Calendar clamps the month boundary to 28 or 29
		// February at the same time of day.
		monthAgo.add(Calendar.MONTH, -1);
		Calendar weekAgo = Calendar.getInstance();
		weekAgo.add(Calendar.WEEK_OF_MONTH, -1);
		
		// Filtering to one food and grouping by it gives at most one row. A food never consumed
		// returns no row, so its count stays 0.
		String query = "SELECT count(*) AS total, "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName+
				" FROM FOOD_HISTORY_ENTRY WHERE ("+FoodHistoryEntryDao.Properties.FoodEntryId.columnName+" = "+foodId +") "+
						"GROUP BY "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName;
		Cursor c = session.getDatabase().rawQuery(query, null);
		int totalCount = 0;
	
		if(c.moveToFirst()) {
			totalCount = c.getInt(0);
		} 
		c.close();
		
		// ConsumedAt is compared with epoch milliseconds, and the lower bound is inclusive.
		String query2 = "SELECT count(*) AS total, "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName+
				" FROM FOOD_HISTORY_ENTRY WHERE ("+FoodHistoryEntryDao.Properties.FoodEntryId.columnName+" = "+foodId+" AND "+FoodHistoryEntryDao.Properties.ConsumedAt.columnName+
					" >= "+monthAgo.getTimeInMillis()+") GROUP BY "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName;
		Cursor c2 = session.getDatabase().rawQuery(query2, null);
		int lastMonthCount = 0;
	
		if(c2.moveToFirst()) {
			lastMonthCount = c2.getInt(0);
		} 

		c2.close();

		String query3 = "SELECT count(*) AS total, "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName+
				" FROM FOOD_HISTORY_ENTRY WHERE ("+FoodHistoryEntryDao.Properties.FoodEntryId.columnName+" = "+foodId +" AND "+FoodHistoryEntryDao.Properties.ConsumedAt.columnName+
					" >= "+weekAgo.getTimeInMillis()+") GROUP BY "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName;
		Cursor c3 = session.getDatabase().rawQuery(query3, null);
		int lastWeekCount = 0;
	
		if(c3.moveToFirst()) {
			lastWeekCount = c3.getInt(0);
		} 

		c3.close();

		// The food comes from the cache, so it is null if the cache lacks this id.
		FoodEntry foodEntry = cachedEntries.get(foodId);

		return new LoadFoodDetailsResult(foodEntry, lastWeekCount, lastMonthCount, totalCount, null,false);
	}

	/**
	 * Loads the top 25 most consumed food
	 * 
	 * @return list containing at most 25 most consumed food ordered by most
	 *         consumed
	 */
	public List<FoodEntry> onGetTop25Food() {
		DaoSession session = DbHelper.getInstance(mContext).getSession();
		// Ranks foods by their number of history rows, highest first, and keeps at most 25.
		String query = "SELECT count(*) AS foodCount, "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName+
				" FROM FOOD_HISTORY_ENTRY GROUP BY "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName+
				" ORDER BY foodCount DESC LIMIT 25";
		Cursor c = session.getDatabase().rawQuery(query, null);
		List<FoodEntry> result = new ArrayList<FoodEntry>();
		List<Long> food_ids = new ArrayList<Long>();
		StringBuilder sb = new StringBuilder();
		while(c.moveToNext()) {
			// Column 1 is the food id and column 0 the count. Ids are collected both as a comma
			// list for raw SQL and as a list for the query builder.
			long foodEntryId = c.getLong(1);
			sb.append(foodEntryId);
			sb.append(",");
			
			// May add null when a history row refers to a food that is not in the cache.
			result.add(cachedEntries.get(foodEntryId));
			food_ids.add(foodEntryId);
		}
		c.close();
		if(sb.length()>0) {
			// Drops the trailing comma: ids 3 and 8 give "3,8".
			sb.deleteCharAt(sb.length() - 1);
			// Counts history rows per food again for the same ids, building the map that sets each
			// entry's consumed total.
			String query2 = "SELECT count(*) AS count, "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName+" FROM FOOD_HISTORY_ENTRY WHERE "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName+" IN (" + sb.toString() + ") GROUP BY "+FoodHistoryEntryDao.Properties.FoodEntryId.columnName;
			Cursor c2 = session.getDatabase().rawQuery(query2, null);
			Map<Long,Integer> foodCount = new HashMap<Long, Integer>();
			while(c2.moveToNext()) {
				int count = c2.getInt(0);
				long foodId = c2.getLong(1);
				foodCount.put(foodId, count);
			}
			c2.close();

			// Sorted oldest first, so the last row seen for a food sets its newest consumption
			// time.
			List<FoodHistoryEntry> queryFoodHistoryResult = session.getFoodHistoryEntryDao()
					.queryBuilder()
					.where(FoodHistoryEntryDao.Properties.FoodEntryId.in(food_ids))
					.orderAsc(FoodHistoryEntryDao.Properties.ConsumedAt)
					.list();

			Set<FoodEntry> set = new HashSet<FoodEntry>();
			set.addAll(result);

			for (FoodHistoryEntry foodHistoryEntry : queryFoodHistoryResult) {
				FoodEntry foodEntry = cachedEntries.get(foodHistoryEntry.getFoodEntryId());
				if(foodEntry == null) continue;
				if (set.contains(foodEntry)) {									
					foodEntry.setConsumedTotalCount(foodCount.get(foodHistoryEntry.getFoodEntryId()));
					foodEntry.setLastConsumedAt(foodHistoryEntry.getConsumedAt());
				} else
					result.remove(foodEntry);
			}
		}

		// Keeps the order of the first query: most consumed first.
		return result;
	}

	/**
	 * @return list containing all favorites
	 */
	public List<FoodEntry> onGetFoodFavorites() {
		DaoSession session = DbHelper.getInstance(mContext).getSession();

		// Query 1: load all favorite foods from DB
		List<FoodEntry> favorites = session.getFoodEntryDao().queryBuilder()
				.where(FoodEntryDao.Properties.Favorite.eq(true))
				.orderAsc(FoodEntryDao.Properties.Name)
				.list();

		// Returning early here also keeps the comma list below from being empty.
		if (favorites.size() == 0) {
			return favorites;
		}

		// Query 2: get all food ids and food counts
		List<Long> food_ids = new ArrayList<Long>();
		StringBuilder sb = new StringBuilder();
		for(FoodEntry entry : favorites) {
			food_ids.add(entry.getId());
			String id = String.valueOf(entry.getId());
			sb.append(id);
			sb.append(",");
		}
		// Removes the comma left after the last id.
		sb.deleteCharAt(sb.length() - 1);
		String query2 = "SELECT count(*) AS count, " + FoodHistoryEntryDao.Properties.FoodEntryId.columnName + " FROM FOOD_HISTORY_ENTRY WHERE " + FoodHistoryEntryDao.Properties.FoodEntryId.columnName + " IN (" + sb.toString() + ") GROUP BY " + FoodHistoryEntryDao.Properties.FoodEntryId.columnName;
		Cursor c2 = session.getDatabase().rawQuery(query2, null);
		
		// Query 3: get food history entries
		List<FoodHistoryEntry> queryFoodHistoryResult = session.getFoodHistoryEntryDao()
				.queryBuilder()
				.where(FoodHistoryEntryDao.Properties.FoodEntryId.in(food_ids))
				.orderAsc(FoodHistoryEntryDao.Properties.ConsumedAt)
				.list();

		Map<Long,Integer> foodCount = new HashMap<Long, Integer>();
		while(c2.moveToNext()) {
			int count = c2.getInt(0);
			long foodId = c2.getLong(1);
			foodCount.put(foodId, count);
		}
		c2.close();

		Set<FoodEntry> set = new HashSet<FoodEntry>();
		set.addAll(favorites);

		for (FoodHistoryEntry foodHistoryEntry : queryFoodHistoryResult) {
			FoodEntry foodEntry = cachedEntries.get(foodHistoryEntry.getFoodEntryId());
			// History is ascending, so each food ends with its newest consumption as
			// lastConsumedAt.
			if (set.contains(foodEntry)) {                                    
				// The history query and the count query use the same id filter, so every food seen
				// here has an entry in foodCount.
				foodEntry.setConsumedTotalCount(foodCount.get(foodHistoryEntry.getFoodEntryId()));
				foodEntry.setLastConsumedAt(foodHistoryEntry.getConsumedAt());
				set.add(foodEntry);
			}
		}

		List<FoodEntry> result = new ArrayList<FoodEntry>();
		// Copied out of a HashSet, so the list follows the set's iteration order rather than the
		// name order of the first query.
		result.addAll(set);

		return result;
	}

	/**
	 * Loads the complete food history
	 * 
	 * @return list of history sorted in descending order by consumption time
	 */
	public List<FoodHistoryEntry> getFoodHistoryComplete() {
		// Two nulls select the branch without a date filter.
		return getFoodHistory(null, null);
	}

	/**
	 * Loads history elements by date -- if no dates are supplied, return _all_ entries
	 * 
	 * @param _startDate excluded from search
	 * @param _endDate excluded from search
	 * @return list of history sorted in descending order by consumption time
	 */
	public List<FoodHistoryEntry> getFoodHistory(Date _startDate, Date _endDate) {
		DaoSession session = DbHelper.getInstance(mContext).getSession(); 
		
		QueryBuilder<FoodHistoryEntry> queryBuilder = session.getFoodHistoryEntryDao().queryBuilder();
		// The filter applies only when both dates are given; with one null, all entries are
		// returned. gt and lt make both bounds exclusive, so an entry consumed exactly at
		// _startDate is left out.
		if (_startDate != null && _endDate != null)
			queryBuilder
				.where(FoodHistoryEntryDao.Properties.ConsumedAt.gt(_startDate.getTime()), 
					   FoodHistoryEntryDao.Properties.ConsumedAt.lt(_endDate.getTime()))
				.orderDesc(FoodHistoryEntryDao.Properties.ConsumedAt);
		else
			queryBuilder.orderDesc(FoodHistoryEntryDao.Properties.ConsumedAt);
		List<FoodHistoryEntry> result = queryBuilder.list();
		FoodEntry fE;
		List<Long> idsWithMissingFoodEntries = new ArrayList<Long>();
		for(int i=0;i<result.size();i++) {
			FoodHistoryEntry foodHistoryEntry = result.get(i);
			// Uses the cache first; on a miss it loads from the database and caches the result.
			fE = cachedEntries.get(foodHistoryEntry.getFoodEntryId());
			if(fE==null) {
				fE = session.getFoodEntryDao().load(foodHistoryEntry.getFoodEntryId());
				if(fE!=null) {
					cachedEntries.put(fE.getId(), fE);
					foodHistoryEntry.setAssociatedFoodEntry(fE);
				} else {
					idsWithMissingFoodEntries.add(foodHistoryEntry.getId());
					// i is stepped back after the removal so that the element moved into slot i is
					// not skipped.
					result.remove(i);
					i--;
					Rlog.d(TAG,"Had to delete FoodHistoryEntry with ID " + foodHistoryEntry.getId() + " b/c aussociated FoodEntry does not exists!");
				}
			} else {
				foodHistoryEntry.setAssociatedFoodEntry(fE);
			}			
		}
		// delete all remnants from a possibly corrupted database
		session.getFoodHistoryEntryDao().queryBuilder().where(FoodHistoryEntryDao.Properties.Id.in(idsWithMissingFoodEntries)).buildDelete().executeDeleteWithoutDetachingEntities();
		return result;
	}

	/**
	 * Returns the last 150 entries from history
	 * @return list of history sorted in descending order by consumption time
	 */
	public List<FoodHistoryEntry> getFoodHistoryLast150() {
		DaoSession session = DbHelper.getInstance(mContext).getSession(); 
		
		// The string is raw SQL after the WHERE keyword: "where 1" matches every row, and the
		// newest 150 by consumed_at are returned.
		List<FoodHistoryEntry> result = session.getFoodHistoryEntryDao().queryRaw("where 1 order by consumed_at desc limit 150 ");
		FoodEntry fE;
		List<Long> idsWithMissingFoodEntries = new ArrayList<Long>();
		// Same join and cleanup as getFoodHistory; removed rows are not replaced, so fewer than
		// 150 may come back.
		for(int i=0;i<result.size();i++) {
			FoodHistoryEntry foodHistoryEntry = result.get(i);
			fE = cachedEntries.get(foodHistoryEntry.getFoodEntryId());
			if(fE==null) {
				fE = session.getFoodEntryDao().load(foodHistoryEntry.getFoodEntryId());
				if(fE!=null) {
					cachedEntries.put(fE.getId(), fE);
					foodHistoryEntry.setAssociatedFoodEntry(fE);
				} else {
					idsWithMissingFoodEntries.add(foodHistoryEntry.getId());
					result.remove(i);
					i--;
					Rlog.d(TAG,"Had to delete FoodHistoryEntry with ID " + foodHistoryEntry.getId() + " b/c aussociated FoodEntry does not exists!");
				}
			} else {
				foodHistoryEntry.setAssociatedFoodEntry(fE);
			}
			
		}
		// delete all remnants from a possibly corrupted database
		session.getFoodHistoryEntryDao().queryBuilder().where(FoodHistoryEntryDao.Properties.Id.in(idsWithMissingFoodEntries)).buildDelete().executeDeleteWithoutDetachingEntities();
		return result;
	}
	
	/**
	 * Returns all cached food entries that are not marked as deleted
	 * 
	 * @return list of food entries
	 */
	public List<FoodEntry> onGetFoodList() {
		// An empty cache is reloaded first, so this works even before onStartUp.
		if(this.cachedEntries.size()==0)
			loadFoodToCache();
		List<FoodEntry> result = new ArrayList<FoodEntry>();
		for (Map.Entry<Long, FoodEntry> entry : cachedEntries.entrySet()) {
			// Marked-deleted foods stay cached for history lookups but are left out of this list.
			if(!entry.getValue().getMarkedDeleted())
				result.add(entry.getValue());
		}
		return result;
	}

	/**
	 * Rebuilds the cache from scratch, so objects callers got earlier are no longer the cached
	 * ones.
	 */
	private void loadFoodToCache() {
		List<FoodEntry> foodfullList = DbHelper.getInstance(mContext).getSession().getFoodEntryDao().loadAll();
		cachedEntries.clear();
		for (FoodEntry foodEntry : foodfullList) {
			cachedEntries.put(foodEntry.getId(), foodEntry);
		}
		// Both checks do nothing unless Global.DEBUG is set.
		checkImages(foodfullList);
		checkDuplicateNames(foodfullList);
	}
	
	/**
	 * Checks if all FoodEntry's have an associated image
	 *
	 * @param foodfullList
	 */
	private void checkImages(List<FoodEntry> foodfullList) {
		if(Global.DEBUG) {
			Resources r = mContext.getResources();
			String message = "";
			for (FoodEntry foodEntry : foodfullList) {
				if(!foodEntry.getUserGenerated()) {				
					String image = foodEntry.getImage();
					// getIdentifier returns 0 when no drawable has that name; the names here are
					// the ones produced by toResourceName during import.
					int imgId = r.getIdentifier(image, "drawable", mContext.getPackageName());
					if(imgId==0)
						message += "Image file " + image + " for entry with id " +foodEntry.getId()+ " missing\n";
				}
			}
			// Logged even when no image is missing and the message is empty.
			Rlog.e(TAG, message);
		}
	}
	
	/**
	 * Logs default food entries sharing the same name (debug builds only)
	 * 
	 * @param foodfullList
	 */
	private void checkDuplicateNames(List<FoodEntry> foodfullList) {
		if(Global.DEBUG) {
			int index = 0;
			String message = "";
			for (FoodEntry foodEntry : foodfullList) {
				if(!foodEntry.getUserGenerated() && !foodEntry.getMarkedDeleted()) {
					long id = foodEntry.getId();
					// The inner loop starts after the outer position, so each pair is compared
					// once. For n entries that is n(n-1)/2 comparisons, e.g. 45 for 10 entries.
					for(int i=index+1;i<foodfullList.size();i++) {
						FoodEntry compare = foodfullList.get(i);
						if(!compare.getUserGenerated() && !compare.getMarkedDeleted()) {
							long c_id = compare.getId();
							String name1 = foodEntry.getName();
							String name2 = compare.getName();
							// Case is ignored, so "Apfel" and "apfel" count as duplicates.
							if(name1.equalsIgnoreCase(name2) && (id != c_id)) 
								message += "Duplicate entry. Id1: "+id+" Id2: "+c_id+". Name1: "+name1 + " Name2: "+name2 +"\n";
						}
					}
				}
				// Advanced for skipped entries too, so index keeps pace with the outer loop's
				// position in the list.
				index++;
			}
			Rlog.e(TAG, message);
		}
	}


	/**
	 * Reads the badge CSV from assets and inserts each row as a new badge; called from onStartUp
	 * on first start and from clearHistory after all badges are deleted.
	 */
	private void importBadges() {
		DaoSession session = DbHelper.getInstance(mContext).getSession();
		List<BadgeEntry> allBadges = new ArrayList<BadgeEntry>();
		try (BufferedReader br = new BufferedReader(
					new InputStreamReader(mContext.getAssets()
							.open(CSV_BADGES_FILE_NAME)))) {
			String line;
			int i = 0;
			while ((line = br.readLine()) != null) {
				String trimmed = line.trim();
				// Limit -1 keeps trailing empty fields, so blank columns still have an index. A
				// line needs at least eight fields, because column 7 holds the title.
				String[] badgeLine = trimmed.split(CSV_SEPARATOR,-1);				
				
				// Columns 0, 1, 2, 5 and 6 must be non-blank; the description in column 3 and the
				// title in column 7 may be empty.
				if (badgeLine[0].trim().length() == 0 || badgeLine[1].trim().length() == 0 || badgeLine[2].trim().length() == 0 || badgeLine[5].trim().length() == 0 || badgeLine[6].trim().length() == 0) {
					Rlog.d(TAG,"Cannot import badge at line "+i+". ID, setting, type, image or repeat is null!");
	    	  		i++;
	    	  		continue;
	    	  	}
				// skip lines that does not begin with a digit 
	    	  	if(!badgeLine[0].trim().matches("\\d+")) continue;
				BadgeEntry badgeEntry = new BadgeEntry();
				long id = Long.valueOf(badgeLine[0]);
				badgeEntry.setId(id);
				badgeEntry.setBadgeSetting(trimmed.split(CSV_SEPARATOR)[1].trim().toLowerCase());
				badgeEntry.setBadgeType(BadgeManager.getBadgeTypeConstantFor(trimmed.split(CSV_SEPARATOR)[2].trim()));
				badgeEntry.setDescription(badgeLine[3]);
				badgeEntry.setImageName(trimmed.split(CSV_SEPARATOR)[5]);
				// Any value other than "NO", in any case, makes the badge repeatable; e.g. "yes",
				// "1" or "x" all give true.
				badgeEntry.setRepeat(trimmed.split(CSV_SEPARATOR)[6].equalsIgnoreCase("NO") ? false : true);
				badgeEntry.setTitle(badgeLine[7]);
				// Every imported badge starts deactivated.
				badgeEntry.setActivated(false);
				allBadges.add(badgeEntry);
				Rlog.d(TAG, "Adding '" + badgeEntry.getTitle()+"'["+id+"] ...");
			}
			// Inserted in one transaction after the whole file has been read; if reading fails,
			// the error is logged and nothing is inserted.
			session.getBadgeEntryDao().insertInTx(allBadges);

		}catch(FileNotFoundException e){
			Rlog.d(TAG, "FileNotFoundException: "+e.getMessage());
		}catch(IOException e){
			Rlog.d(TAG, "IOException: "+e.getMessage());
		}
	}
	
	/**
	 * Imports the food csv into the database, keeping favorites and user generated entries
	 */
	private void loadCsvIntoDatabase() {
		DaoSession session = DbHelper.getInstance(mContext).getSession();
		List<FoodEntry> allFoodEntries = new ArrayList<FoodEntry>();
		try (BufferedReader br = new BufferedReader(
					new InputStreamReader(mContext.getAssets()
							.open(CSV_FILE_NAME)))) {
			
			// Read before deleteAll below empties the table; these rows are reinserted after the
			// CSV rows.
			List<FoodEntry> userGenerated = session.getFoodEntryDao().queryBuilder().where(FoodEntryDao.Properties.UserGenerated.eq(true)).list();
			
			// Favorite flags of CSV foods are remembered by id and restored on CSV rows with the
			// same id. User-generated entries keep their flag because the same objects are
			// reinserted.
			Set<Long> favorites = new HashSet<Long>();
			List<FoodEntry> entries = session.getFoodEntryDao().loadAll();
			for (FoodEntry foodEntry : entries) {
				if(foodEntry.getFavorite()) {
					favorites.add(foodEntry.getId());
				}
			}
			
			String line;
			int i=0;
			while ((line = br.readLine()) != null) {
				// remove quotation marks around text columns
				String trimmed = line.replace("\"", "").trim();
				// Limit -1 keeps trailing empty columns. Reading up to column 15 means a line
				// needs at least 16 fields.
				String[] foodLine = trimmed.split(CSV_SEPARATOR,-1);
				if(foodLine[0].trim().length()==0 || foodLine[1].trim().length()==0 || foodLine[2].trim().length()==0) {
	    	  		Rlog.d(TAG,"Cannot import line "+i+". ID, name or image is null!");
	    	  		i++;
	    	  		continue;
	    	  	}
	    	  	// skip lines that does not begin with a digit 
	    	  	if(!foodLine[0].trim().matches("\\d+")) continue;
	    	  	FoodEntry fE = new FoodEntry();
				long id = Long.valueOf(foodLine[0]);
				fE.setId(id);
				if(favorites.contains(fE.getId()))
					fE.setFavorite(true);
				fE.setName(foodLine[1]);
				fE.setImage(toResourceName(foodLine[2]));
				String markedDeletedRaw = foodLine[4];
				// "TRUE" or "YES", in any case, marks the food deleted; anything else, including
				// blank, leaves it visible.
				fE.setMarkedDeleted(markedDeletedRaw.equalsIgnoreCase("TRUE") || markedDeletedRaw.equalsIgnoreCase("YES") ? true : false);
				String rawPortionSizeBread = foodLine[5].trim();
				// Decimal commas become points before parsing, so "1,5" gives 1.5 and a blank
				// column gives 0. A value that still fails to parse throws and is caught below.
				fE.setPortionSizeBread(rawPortionSizeBread.length()>0 ? Float.valueOf(rawPortionSizeBread.replaceAll(",",".")) : 0);
				String rawPortionSizeExtras = foodLine[6].trim();
				fE.setPortionSizeExtras(rawPortionSizeExtras.length()>0 ? Float.valueOf(rawPortionSizeExtras.replaceAll(",",".")) : 0);
				String rawPortionSizeFatAndOil = foodLine[7].trim();
				fE.setPortionSizeFatAndOil(rawPortionSizeFatAndOil.length()>0 ? Float.valueOf(rawPortionSizeFatAndOil.replaceAll(",",".")) : 0);
				String rawPortionSizeMeatAndFish = foodLine[8].trim();
				fE.setPortionSizeMeatAndFish(rawPortionSizeMeatAndFish.length()>0 ? Float.valueOf(rawPortionSizeMeatAndFish.replaceAll(",",".")) : 0);
				String rawPortionSizeVegetables = foodLine[9].trim();
				fE.setPortionSizeVegetables(rawPortionSizeVegetables.length()>0 ? Float.valueOf(rawPortionSizeVegetables.replaceAll(",",".")) : 0);
				String rawPortionSizeBeverages = foodLine[10].trim();
				fE.setPortionSizeBeverages(rawPortionSizeBeverages.length()>0 ? Float.valueOf(rawPortionSizeBeverages.replaceAll(",",".")) : 0);
				String rawPortionSizeMilkproducts = foodLine[11].trim();
				fE.setPortionSizeMilkproducts(rawPortionSizeMilkproducts.length()>0 ? Float.valueOf(rawPortionSizeMilkproducts.replaceAll(",",".")) : 0);
				String rawPortionSizeFruits = foodLine[12].trim();
				fE.setPortionSizeFruits(rawPortionSizeFruits.length()>0 ? Float.valueOf(rawPortionSizeFruits.replaceAll(",",".")) : 0);
				String image2 = foodLine[15];
				fE.setImage2(toResourceName(image2));				
				allFoodEntries.add(fE);
				i++;
			}
			// Reached only after the whole file has parsed. An exception before this point leaves
			// the table as it was and skips updateCurrentCSVVersion, so the import is tried again
			// on the next start.
			session.getFoodEntryDao().deleteAll();
			session.getFoodEntryDao().insertInTx(allFoodEntries);
			
			for (FoodEntry foodEntry : userGenerated) {
				long oldId = foodEntry.getId();
				// A null id makes the database assign a fresh one, so a user entry cannot clash
				// with an id now taken by a CSV row. The old id is kept to move its history and
				// picture.
				foodEntry.setId(null);
				session.getFoodEntryDao().insert(foodEntry);
				List<FoodHistoryEntry> associated = session.getFoodHistoryEntryDao().queryBuilder()
						.where(FoodHistoryEntryDao.Properties.FoodEntryId.eq(oldId)).build().list();
				for (FoodHistoryEntry foodHistoryEntry : associated) {
					// Pointing the history rows at the new id keeps them joined to the reinserted
					// entry.
					foodHistoryEntry.setFoodEntryId(foodEntry.getId());
				}
				session.getFoodHistoryEntryDao().updateInTx(associated);
				
				// Renames the stored picture from the old id to the new one, matching the id-based
				// file names.
				ImageUtils.renameFoodPic(mContext, oldId, foodEntry.getId());
			}
			
			
			// Reached only when every step above succeeded.
			updateCurrentCSVVersion();

		} catch (FileNotFoundException e) {
			Rlog.e(TAG, "FileNotFoundException: "+e.getMessage());
		} catch (Exception e) {
			Rlog.e(TAG, "Exception: "+e.getMessage());
		}
	}
	
	private String toResourceName(String imageName) {
		// Example: "Apfel-Saft.PNG" becomes "apfel_saft_png", and "ä" becomes "ae"; checkImages
		// later looks up drawables by these names.
		imageName = imageName.toLowerCase().trim();
		imageName = imageName.replace("@", "_");
		imageName = imageName.replace(" ", "_");
		imageName = imageName.replace("-", "_");
		imageName = imageName.replace(".", "_");
		imageName = imageName.replace("\u00e4", "ae");
		imageName = imageName.replace("\u00df", "ss");
		imageName = imageName.replace("\u00fc", "ue");
		imageName = imageName.replace("\u00f6", "oe");
		return imageName;
	}

}
