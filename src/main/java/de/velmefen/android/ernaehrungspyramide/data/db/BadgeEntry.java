/*
 * Holds one badge row as plain fields. It is filled through the full constructor or the setters
 * and read back through the getters, and it neither checks nor links any of its values.
 */
package de.velmefen.android.ernaehrungspyramide.data.db;

/**
 * Entity mapped to table "BADGE_ENTRY" by BadgeEntryDao.
 */
public class BadgeEntry {

    /**
     * Boxed, so an entry can exist without an id; the id-only constructor sets nothing else.
     */
    private Long id;
    /**
     * Boxed and possibly null, unlike the two boolean flags.
     */
    private Integer badgeType;
    private String badgeSetting;
    private String title;
    private String description;
    private String imageName;
    /**
     * Primitive flags: the no-argument and id-only constructors leave both false.
     */
    private boolean repeat;
    private boolean activated;

    public BadgeEntry() {
    }

    public BadgeEntry(Long id) {
        this.id = id;
    }

    public BadgeEntry(Long id, Integer badgeType, String badgeSetting, String title, String description, String imageName, boolean repeat, boolean activated) {
        this.id = id;
        this.badgeType = badgeType;
        this.badgeSetting = badgeSetting;
        this.title = title;
        this.description = description;
        this.imageName = imageName;
        this.repeat = repeat;
        this.activated = activated;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getBadgeType() {
        return badgeType;
    }

    public void setBadgeType(Integer badgeType) {
        this.badgeType = badgeType;
    }

    public String getBadgeSetting() {
        return badgeSetting;
    }

    public void setBadgeSetting(String badgeSetting) {
        this.badgeSetting = badgeSetting;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * Named get rather than is, matching the other accessors of this entity.
     */
    public boolean getRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean getActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

}
