/*
 * Holds one goal-step row, tied to its badge only by the badgeId value; there is no logic besides
 * storing and returning fields.
 */
package de.velmefen.android.ernaehrungspyramide.data.db;

import java.util.Date;

/**
 * Entity mapped to table "BADGE_GOAL_ENTRY" by BadgeGoalEntryDao: one row per goal step of a badge.
 */
public class BadgeGoalEntry {

    private Long id;
    /**
     * Nothing here checks that a badge with this id exists.
     */
    private Long badgeId;
    private Integer badgeType;
    /**
     * The constructor and setEntryTime keep the caller's Date object itself, so changing that
     * object later changes this entry.
     */
    private Date entryTime;
    private boolean activated;

    public BadgeGoalEntry() {
    }

    public BadgeGoalEntry(Long id) {
        this.id = id;
    }

    public BadgeGoalEntry(Long id, Long badgeId, Integer badgeType, Date entryTime, boolean activated) {
        this.id = id;
        this.badgeId = badgeId;
        this.badgeType = badgeType;
        this.entryTime = entryTime;
        this.activated = activated;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(Long badgeId) {
        this.badgeId = badgeId;
    }

    public Integer getBadgeType() {
        return badgeType;
    }

    public void setBadgeType(Integer badgeType) {
        this.badgeType = badgeType;
    }

    /**
     * Returns the stored Date object, not a copy.
     */
    public Date getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(Date entryTime) {
        this.entryTime = entryTime;
    }

    public boolean getActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

}
