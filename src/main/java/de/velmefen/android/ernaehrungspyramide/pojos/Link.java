package de.velmefen.android.ernaehrungspyramide.pojos;

/**
 * One hit of the image search: the absolute URL of a picture (JSON "link").
 */
public class Link {

    /**
     * Null until setLink is called.
     */
    private String link;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
