package de.velmefen.android.ernaehrungspyramide.pojos;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the image search (JSON "items"). A reply without "items" gives an empty list, so
 * callers can ask isEmpty() directly.
 */
public class ImageSearchTransporter {

    private List<Link> items = new ArrayList<>();

    public List<Link> getItems() {
        return items;
    }

    public void setItems(List<Link> items) {
        // A null list replaces the empty default, and getItems then returns null.
        this.items = items;
    }
}
