/*
 * Carries the outcome of loading one food's details: the food entry, its counts for the last week,
 * the last month and in total, plus a message and an error flag. The entry and the counts are
 * fixed at construction, while the message and the flag can still be changed afterwards.
 */
package de.velmefen.android.ernaehrungspyramide.data;

import de.velmefen.android.ernaehrungspyramide.data.db.FoodEntry;

public class LoadFoodDetailsResult {

    private final FoodEntry mFoodEntry;
    private final int mLastWeekCount;
    private final int mLastMonthCount;
    private final int mTotalCount;
    private String message;
    private boolean error;

    public LoadFoodDetailsResult(FoodEntry foodEntry, int lastWeekCount, int lastMonthCount, int totalCount, String message, boolean error) {
        mFoodEntry = foodEntry;
        mLastWeekCount = lastWeekCount;
        mLastMonthCount = lastMonthCount;
        mTotalCount = totalCount;
        this.message = message;
        this.error = error;
    }

    public FoodEntry getFoodEntry() {
        return mFoodEntry;
    }

    public int getLastWeekCount() {
        return mLastWeekCount;
    }

    public int getLastMonthCount() {
        return mLastMonthCount;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
