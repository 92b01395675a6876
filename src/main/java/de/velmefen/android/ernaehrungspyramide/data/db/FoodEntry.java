/*
 * Holds one food item of the FOOD_ENTRY table: a name, image references, eight optional portion
 * sizes, and favorite, user-generated and deleted flags. It also keeps a consumption count and a
 * last-consumed date, which FoodEntryDao neither writes nor reads. Equality and hashing use only
 * id, image and name. guessGroup turns the portion sizes into a drawable id for one pyramid group.
 * getImageOrPlaceholder turns the image field into a Uri whose form depends on whether the user
 * created the entry.
 */
package de.velmefen.android.ernaehrungspyramide.data.db;

import android.net.Uri;

import de.velmefen.android.ernaehrungspyramide.R;

import java.util.Date;

/**
 * Entity mapped to table "FOOD_ENTRY".
 */
public class FoodEntry {

    /**
     * Null until the row is inserted; FoodEntryDao then writes the row id here.
     */
    private Long id;
    private String name;
    /**
     * Holds a full URI string for user-generated entries and a drawable resource name for all
     * others; see getImageOrPlaceholder.
     */
    private String image;
    private String image2;
    /**
     * Boxed so that a NULL column stays null. hasPortionSize and guessGroup unbox all eight sizes,
     * so they need every size to be non-null.
     */
    private Float portionSizeBeverages;
    private Float portionSizeVegetables;
    private Float portionSizeFruits;
    private Float portionSizeBread;
    private Float portionSizeMilkproducts;
    private Float portionSizeMeatAndFish;
    private Float portionSizeFatAndOil;
    private Float portionSizeExtras;
    private boolean favorite;
    private boolean userGenerated;
    private boolean markedDeleted;
    /**
     * Neither the full constructor nor FoodEntryDao's columns include these two fields. After a
     * load they keep their defaults (0 and null) unless a setter changes them.
     */
    private int consumedTotalCount;
    private Date lastConsumedAt;


    public FoodEntry() {
    }

    public FoodEntry(Long id) {
        this.id = id;
    }

    /**
     * The argument order follows the column order that FoodEntryDao.readEntity passes in.
     */
    public FoodEntry(Long id, String name, String image, String image2, Float portionSizeBeverages, Float portionSizeVegetables, Float portionSizeFruits, Float portionSizeBread, Float portionSizeMilkproducts, Float portionSizeMeatAndFish, Float portionSizeFatAndOil, Float portionSizeExtras, boolean favorite, boolean userGenerated, boolean markedDeleted) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.image2 = image2;
        this.portionSizeBeverages = portionSizeBeverages;
        this.portionSizeVegetables = portionSizeVegetables;
        this.portionSizeFruits = portionSizeFruits;
        this.portionSizeBread = portionSizeBread;
        this.portionSizeMilkproducts = portionSizeMilkproducts;
        this.portionSizeMeatAndFish = portionSizeMeatAndFish;
        this.portionSizeFatAndOil = portionSizeFatAndOil;
        this.portionSizeExtras = portionSizeExtras;
        this.favorite = favorite;
        this.userGenerated = userGenerated;
        this.markedDeleted = markedDeleted;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public Float getPortionSizeBeverages() {
        return portionSizeBeverages;
    }

    public void setPortionSizeBeverages(Float portionSizeBeverages) {
        this.portionSizeBeverages = portionSizeBeverages;
    }

    public Float getPortionSizeVegetables() {
        return portionSizeVegetables;
    }

    public void setPortionSizeVegetables(Float portionSizeVegetables) {
        this.portionSizeVegetables = portionSizeVegetables;
    }

    public Float getPortionSizeFruits() {
        return portionSizeFruits;
    }

    public void setPortionSizeFruits(Float portionSizeFruits) {
        this.portionSizeFruits = portionSizeFruits;
    }

    public Float getPortionSizeBread() {
        return portionSizeBread;
    }

    public void setPortionSizeBread(Float portionSizeBread) {
        this.portionSizeBread = portionSizeBread;
    }

    public Float getPortionSizeMilkproducts() {
        return portionSizeMilkproducts;
    }

    public void setPortionSizeMilkproducts(Float portionSizeMilkproducts) {
        this.portionSizeMilkproducts = portionSizeMilkproducts;
    }

    public Float getPortionSizeMeatAndFish() {
        return portionSizeMeatAndFish;
    }

    public void setPortionSizeMeatAndFish(Float portionSizeMeatAndFish) {
        this.portionSizeMeatAndFish = portionSizeMeatAndFish;
    }

    public Float getPortionSizeFatAndOil() {
        return portionSizeFatAndOil;
    }

    public void setPortionSizeFatAndOil(Float portionSizeFatAndOil) {
        this.portionSizeFatAndOil = portionSizeFatAndOil;
    }

    public Float getPortionSizeExtras() {
        return portionSizeExtras;
    }

    public void setPortionSizeExtras(Float portionSizeExtras) {
        this.portionSizeExtras = portionSizeExtras;
    }

    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean getUserGenerated() {
        return userGenerated;
    }

    public void setUserGenerated(boolean userGenerated) {
        this.userGenerated = userGenerated;
    }

    public boolean getMarkedDeleted() {
        return markedDeleted;
    }

    public void setMarkedDeleted(boolean markedDeleted) {
        this.markedDeleted = markedDeleted;
    }

    public int getConsumedTotalCount() {
        return consumedTotalCount;
    }

    public void setConsumedTotalCount(int consumedTotalCount) {
        this.consumedTotalCount = consumedTotalCount;
    }

    public Date getLastConsumedAt() {
        return lastConsumedAt;
    }

    public void setLastConsumedAt(Date lastConsumedAt) {
        this.lastConsumedAt = lastConsumedAt;
    }

    @Override
    public String toString() {
        // Returns the name, or null when it is unset.
        return this.name;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal entries get equal hashes. An entry's id,
        // image and name must not change while it sits in a hash-based collection.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.id == null)? 0 : this.id.hashCode());
        result = prime * result + ((this.image == null)? 0 : this.image.hashCode());
        result = prime * result + ((this.name == null)? 0 : this.name.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Two entries are equal when id, image and name all match, where null matches only null.
        // Portion sizes and flags are ignored, so two unsaved entries with null ids and the same
        // name and image compare equal.
        if(this == obj) {
            return true;
        }
        if(obj == null) {
            return false;
        }
        if(getClass() != obj.getClass()) {
            return false;
        }
        FoodEntry other = (FoodEntry)obj;
        if(this.id == null) {
            if(other.id != null) {
                return false;
            }
        } else if(!this.id.equals(other.id)) {
            return false;
        }
        if(this.image == null) {
            if(other.image != null) {
                return false;
            }
        } else if(!this.image.equals(other.image)) {
            return false;
        }
        if(this.name == null) {
            if(other.name != null) {
                return false;
            }
        } else if(!this.name.equals(other.name)) {
            return false;
        }
        return true;
    }

    /**
     * True when any of the eight sizes differs from 0, and a negative size also counts. Every size
     * must be non-null, because each one is unboxed for the comparison.
     */
    public boolean hasPortionSize() {
        if (portionSizeBeverages != 0 || portionSizeVegetables != 0 || portionSizeFruits != 0 || portionSizeBread != 0 || portionSizeMilkproducts != 0 || portionSizeMeatAndFish != 0 || portionSizeFatAndOil != 0 || portionSizeExtras != 0) {
            return true;
        } else return false;
    }

    /**
     * Try to guess the correct food pyramide group based on portion size
     * @return a drawable id
     */
    public int guessGroup() {
        // The array puts fruits before vegetables, unlike the field order, so index 1 is fruits
        // and index 2 is vegetables; the switch below depends on this order. Building the array
        // unboxes each size, so none may be null.
        float[] portionSizes = {portionSizeBeverages, portionSizeFruits, portionSizeVegetables, portionSizeBread, portionSizeMilkproducts, portionSizeMeatAndFish, portionSizeFatAndOil, portionSizeExtras};
        // groupIndex ends as the index of the only positive size, or 8 when two or more are
        // positive. With no positive size it stays 0, the same as a beverages-only entry. Example:
        // sizes {0, 0, 1.5, 0, ...} give index 2.
        int groupIndex = 0;
        int count = 0;
        // Sizes of 0 or below are not counted. Example: beverages 1 and bread 2 raise count to 2
        // at index 3, so the loop stops with groupIndex 8.
        for (int i = 0; i < 8; i++) {
            if (portionSizes[i] > 0) {
                groupIndex = i;
                count++;
            }
            if (count > 1) {
                groupIndex = 8;
                break;
            }
        }

        // Each index from 0 to 7 picks one group drawable, and 8 picks groupmisc_full. The loop
        // only yields values from 0 to 8, so result is never left at 0.
        int result = 0;
        switch (groupIndex) {
            case 0:
                result = R.drawable.group6_pyramide_full;
                break;
            case 1:
                result = R.drawable.group5a_pyramide_full;
                break;
            case 2:
                result = R.drawable.group5b_pyramide_full;
                break;
            case 3:
                result = R.drawable.group4a_pyramide_full;
                break;
            case 4:
                result = R.drawable.group3a_pyramide_full;
                break;
            case 5:
                result = R.drawable.group3b_pyramide_full;
                break;
            case 6:
                result = R.drawable.group2a_pyramide_full;
                break;
            case 7:
                result = R.drawable.group1_pyramide_full;
                break;
            case 8:
                result = R.drawable.groupmisc_full;
                break;
        }
        return result;
    }

    /**
     * returns the image uri or the uri of a placeholder image
     * @return Uri
     */
    public Uri getImageOrPlaceholder() {
        // The placeholder from the app's assets is returned when image is null or empty.
        Uri imageUri = Uri.parse("file:///android_asset/placeholder_own_product3.png");
        if (userGenerated) {
            // A user-created entry keeps a complete URI, which is parsed as it stands.
            if (this.image != null && !this.image.isEmpty()) {
                imageUri = Uri.parse(this.image);
            }
        } else {
            if (this.image != null && !this.image.isEmpty()) {
                // A built-in entry stores only a resource name, which is appended to this
                // package's drawable resource path.
                imageUri = Uri.parse("android.resource://de.velmefen.android.ernaehrungspyramide/drawable/" + this.image);
            }
        }
        return imageUri;
    }

}
