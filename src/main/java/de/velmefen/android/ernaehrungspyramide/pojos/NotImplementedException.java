/*
 * Unchecked exception without a message, so throwing it needs no throws clause.
 */
package de.velmefen.android.ernaehrungspyramide.pojos;

public class NotImplementedException  extends RuntimeException {

    public NotImplementedException() {
    }
}
