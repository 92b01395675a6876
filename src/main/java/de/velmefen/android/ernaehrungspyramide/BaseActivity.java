/*
 * Abstract activity base that tracks whether dialogs may be shown and offers MaterialDialog
 * helpers: an error dialog, an OK-only dialog with an optional callback, an OK/Cancel confirm
 * dialog, and a confirm dialog with a checkbox. The activityAlive flag is raised in onResume and
 * onActivityResult and dropped in onPause and onSaveInstanceState. Every helper shows its dialog
 * only while the flag is set and the activity is not finishing. Otherwise it silently does
 * nothing, so its callbacks never fire.
 */
package de.velmefen.android.ernaehrungspyramide;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import de.velmefen.android.ernaehrungspyramide.utils.Rlog;

/**
 * plain vanilla Activity which will be inherited from all custom Activities
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected final String TAG = getClass().getName();
    /**
     * Starts false, so a helper called before the first onResume shows nothing.
     */
    private boolean activityAlive;

    /**
     * logs the error message and displays an error dialog.
     */
    public void showError(Throwable throwable) {
        Rlog.e(TAG, throwable.getMessage());
        String message = throwable.getMessage();
        String title = getString(R.string.error);

        // Logging has already happened, so the error is recorded even when the dialog is
        // suppressed.
        if (!isFinishing() && activityAlive) {
            new MaterialDialog.Builder(this)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    public interface CustomSimpleDialogAction {
        void onDismissed();
    }

    public interface CallbackSimpleDismissDialog {
        void onDialogDismissed();
    }

    public interface CallbackConfirmDialog {
        void onPositiveButtonClicked();

        void onNegativeButtonClicked();
    }

    public interface CallbackConfirmDialogCheckbox {
        void onPositiveButtonClicked(boolean checkBoxIsSet);

        void onNegativeButtonClicked(boolean checkBoxIsSet);
    }

    protected void showSimpleDismissDialog(int messageResId) {
        // Resolves the resource and falls through to the two-argument form with no title, which
        // then becomes an empty string.
        showSimpleDismissDialog(getString(messageResId));
    }

    protected void showSimpleDismissDialog(String message) {
        showSimpleDismissDialog(message, null);
    }
    protected void showSimpleDismissDialog(String message, String title) {
        // A null title or message is shown as an empty string rather than passed on as null.
        if (title == null) title = "";
        if (message == null) message = "";

        if (!isFinishing() && activityAlive) {
            new MaterialDialog.Builder(this)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * The callback is dereferenced when OK is pressed, so it must be non-null; it runs after the
     * dialog is dismissed, and only the positive button handler calls it.
     */
    protected void showSimpleDismissDialog(String message, String title
            , final CallbackSimpleDismissDialog callback) {
        if (title == null) title = "";
        if (message == null) message = "";

        if (!isFinishing() && activityAlive) {
            new MaterialDialog.Builder(this)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            callback.onDialogDismissed();
                        }
                    })
                    .show();
        }
    }

    protected void showConfirmDialog(int messageResourceId, Integer titleResourceId
            , final CallbackConfirmDialog callback) {
        // titleResourceId is boxed so that null means no title; that null reaches the builder
        // unchanged, because the String overload does no null replacement.
        showConfirmDialog(getString(messageResourceId), titleResourceId != null
                ? getString(titleResourceId) : null, callback);
    }

    protected void showConfirmDialog(String message, String title
            , final CallbackConfirmDialog callback) {
        // Unlike showSimpleDismissDialog, a null title or message is not replaced here, and each
        // button dismisses the dialog before calling its own callback method.
        if (!isFinishing() && activityAlive) {
            new MaterialDialog.Builder(this)
                    .title(title)
                    .content(message)
                    .positiveText(android.R.string.ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            callback.onPositiveButtonClicked();
                        }
                    })
                    .negativeText(android.R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            callback.onNegativeButtonClicked();
                        }
                    })
                    .show();
        }
    }

    /**
     * Resolves message and title the same way as showConfirmDialog, but the button labels stay
     * resource ids and are passed through.
     */
    protected void showConfirmDialogWithCheckBox(int messageResourceId, Integer titleResourceId
            , int positiveButtonResourceId, int negativeButtonResourceId
            , final CallbackConfirmDialogCheckbox callback) {
        showConfirmDialogWithCheckBox(getString(messageResourceId), titleResourceId != null
                ? getString(titleResourceId) : null
                , positiveButtonResourceId, negativeButtonResourceId
                , callback);
    }

    protected void showConfirmDialogWithCheckBox(String message, String title
            , int positiveButtonResourceId, int negativeButtonResourceId
            , final CallbackConfirmDialogCheckbox callback) {

        // The layout is inflated without a parent and before the alive check, so it is built even
        // when no dialog is shown.
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_dont_ask_again, null);
        TextView textView = view.findViewById(R.id.tv);
        // Declared final so the button handlers can read it; its state is read at click time, so
        // each callback gets whatever the user left ticked.
        final CheckBox checkBox = view.findViewById(R.id.checkBox);

        textView.setText(message);

        if (!isFinishing() && activityAlive) {
            new MaterialDialog.Builder(this)
                    .title(title)
                    .customView(view, false)
                    .positiveText(positiveButtonResourceId)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            callback.onPositiveButtonClicked(checkBox.isChecked());
                        }
                    })
                    .negativeText(negativeButtonResourceId)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            callback.onNegativeButtonClicked(checkBox.isChecked());
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once state is saved, dialogs are suppressed until the next onResume or onActivityResult.
        activityAlive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityAlive = true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        activityAlive = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // onActivityResult is delivered before onResume, so the flag is raised first to let a
        // dialog shown while handling the result appear, whether from this call or from a subclass
        // override after super.
        activityAlive = true;
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exposes the same flag the helpers check, without the isFinishing part.
     */
    public boolean isActivityAlive() {
        return activityAlive;
    }
}
