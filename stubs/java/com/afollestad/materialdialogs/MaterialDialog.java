// Stand-in for the material-dialogs library (com.afollestad.materialdialogs, 0.9 API). The real
// library is served but needs the old com.android.support libraries, which are not served; this
// holds only what the app calls, built on the platform's AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * An AlertDialog set up by {@link Builder}. The buttons and list items dismiss the dialog after
 * their callback ran, so a callback that dismisses it too does no harm.
 */
public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    protected MaterialDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        // A second call finds the dialog no longer showing and does nothing.
        if (isShowing()) {
            super.dismiss();
        }
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private View customView;
        private boolean wrapInScrollView;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private CharSequence[] items;
        private ListCallback itemsCallback;

        public Builder(Context context) {
            this.context = context;
        }

        /** A null title shows no title. */
        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /** A null content shows no text. */
        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * This stub keeps content and items set before this call: the content still shows as the
         * message, and in show() the items' list replaces the custom view. material-dialogs throws
         * IllegalStateException when customView is combined with content or items.
         */
        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder items(int arrayRes) {
            this.items = context.getResources().getTextArray(arrayRes);
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.itemsCallback = callback;
            return this;
        }

        public MaterialDialog show() {
            final MaterialDialog dialog = new MaterialDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(content);

            View view = customView;
            if (view != null && wrapInScrollView) {
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(view);
                view = scrollView;
            }
            if (items != null) {
                ListView listView = new ListView(context);
                listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                        if (itemsCallback != null) {
                            itemsCallback.onSelection(dialog, itemView, position, items[position]);
                        }
                        dialog.dismiss();
                    }
                });
                view = listView;
            }
            if (view != null) {
                dialog.setView(view);
            }

            // The platform dismisses the dialog after a button's listener returns.
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, buttonListener(dialog, onPositive, DialogAction.POSITIVE));
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, buttonListener(dialog, onNegative, DialogAction.NEGATIVE));
            }

            dialog.show();
            return dialog;
        }

        private static DialogInterface.OnClickListener buttonListener(final MaterialDialog dialog,
                final SingleButtonCallback callback, final DialogAction action) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (callback != null) {
                        callback.onClick(dialog, action);
                    }
                }
            };
        }
    }
}
