/*
 * Checked exception with an optional detail message, so callers must catch or declare it.
 */
package de.velmefen.android.ernaehrungspyramide.pojos;

public class BackendException extends Exception {

    public BackendException(String detailMessage) {
        super(detailMessage);
    }

    public BackendException() {

    }
}
