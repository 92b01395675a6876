/*
 * Holds one consumption record: the id of the food eaten, when it was eaten and the portion size,
 * plus a consumed count and an optional FoodEntry object. No constructor sets consumedCount or
 * associatedFoodEntry, so they stay 0 and null until their setters are called.
 */
package de.velmefen.android.ernaehrungspyramide.data.db;

import java.util.Date;

public class FoodHistoryEntry {

    private Long id;
    /**
     * A primitive long, so it is 0, not null, when unset.
     */
    private long foodEntryId;

    private float portionSize;
    private int consumedCount;
    /**
     * Kept separate from foodEntryId: setting one does not update the other, so callers must keep
     * the two in step.
     */
    private FoodEntry associatedFoodEntry;

    private Date consumedAt;


    public FoodHistoryEntry() {
    }

    public FoodHistoryEntry(Long id) {
        this.id = id;
    }

    /**
     * The argument order differs from the field order: consumedAt comes before portionSize.
     */
    public FoodHistoryEntry(Long id, long foodEntryId, Date consumedAt, float portionSize) {
        this.id = id;
        this.foodEntryId = foodEntryId;
        this.consumedAt = consumedAt;
        this.portionSize = portionSize;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getFoodEntryId() {
        return foodEntryId;
    }

    public void setFoodEntryId(long foodEntryId) {
        this.foodEntryId = foodEntryId;
    }

    public Date getConsumedAt() {
        return consumedAt;
    }

    public void setConsumedAt(Date consumedAt) {
        this.consumedAt = consumedAt;
    }

    public float getPortionSize() {
        return portionSize;
    }

    public void setPortionSize(float portionSize) {
        this.portionSize = portionSize;
    }

    public FoodEntry getAssociatedFoodEntry() {
        return associatedFoodEntry;
    }

    public void setAssociatedFoodEntry(FoodEntry associatedFoodEntry) {
        this.associatedFoodEntry = associatedFoodEntry;
    }

    public int getConsumedCount() {
        return consumedCount;
    }

    public void setConsumedCount(int consumedCount) {
        this.consumedCount = consumedCount;
    }

}
