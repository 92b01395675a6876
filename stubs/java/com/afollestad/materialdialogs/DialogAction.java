// Stand-in for the material-dialogs library (com.afollestad.materialdialogs, 0.9 API). The real
// library is served but needs the old com.android.support libraries, which are not served; this
// holds only what the app calls.
package com.afollestad.materialdialogs;

/**
 * The dialog button that was clicked.
 */
public enum DialogAction {
    /**
     * Unlike the library, this stub has no NEUTRAL.
     */
    POSITIVE,
    NEGATIVE
}
