/*
 * Shows one badge in a dialog with its image, title and message, and lets the user share it or
 * close it. newInstance packs the three values into the fragment arguments, onCreateDialog reads
 * them back to build an AlertDialog around a custom layout, and onClick handles the close and
 * share buttons. Closing dismisses the dialog and asks BadgeManager for the next badge to show, so
 * badges can be displayed one after another. dismiss also clears BadgeManager.badgeDialogShowing
 * unless a DialogDismiss listener takes over that step.
 */
package de.velmefen.android.ernaehrungspyramide.badges;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;

import de.velmefen.android.ernaehrungspyramide.BaseActivity;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.db.BadgeEntry;
import de.velmefen.android.ernaehrungspyramide.utils.SystemHelper;

public class BadgeDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Badge area of the layout that is handed to the share helper; it stays null until
     * onCreateDialog has run.
     */
    private View vBadgeView = null;
    /**
     * Optional hook; when it is set, dismiss calls it instead of resetting the shared showing
     * flag.
     */
    private DialogDismiss dialogDismiss = null;

    /**
     * The values go into the arguments bundle rather than into fields, so the framework restores
     * them when it recreates the fragment; the keys must match the ones read in onCreateDialog and
     * onClick.
     */
    public static BadgeDialogFragment newInstance(String badgeTitle,
                                                  String badgeMessage,
                                                  int resIdBadge) {
        BadgeDialogFragment fragment = new BadgeDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", badgeTitle);
        args.putString("message", badgeMessage);
        args.putInt("resIdBadge", resIdBadge);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        int resIdBadge = getArguments().getInt("resIdBadge");
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_badge, null);
        vBadgeView = rootView.findViewById(R.id.rl_badge_screen);
        ImageView btnClose = rootView.findViewById(R.id.iv_btn_close);
        ImageView badge = rootView.findViewById(R.id.iv_badge);
        TextView tvBadgeTitle = rootView.findViewById(R.id.tv_badge_title);

        TextView tvBadgeMessage = rootView.findViewById(R.id.tv_badge_message);
        TextView tvBadgeShare = rootView.findViewById(R.id.tv_share_badge);
        btnClose.setOnClickListener(this);
        tvBadgeShare.setOnClickListener(this);

        Picasso.with(getActivity())
                .load(resIdBadge)
                .into(badge);
        tvBadgeTitle.setText(title);
        tvBadgeMessage.setText(message);

        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(null)
                .setView(rootView)
                .setInverseBackgroundForced(true)
                .create();
    }

    @Override
    public void onClick(View v) {
        // dismiss runs before the next badge is requested, so when no listener is set the showing
        // flag is already false by the time showBadge is called with the next entry.
        if (v.getId() == R.id.iv_btn_close) {
            dismiss();
            BadgeEntry nextBadge = BadgeManager.getNextBadge();

            BadgeManager.showBadge((BaseActivity)getActivity(), nextBadge, true);
            

        } else if (v.getId() == R.id.tv_share_badge) {
            String badgeTitle = getArguments().getString("title");

            // Example: for a title of "Fruit Fan", the subject is the app name followed by " -
            // Fruit Fan".
            String subject = getActivity().getString(R.string.app_name) + " - " + badgeTitle;
            String text = getActivity().getString(R.string.i_got_badge_argBadgeName_argAppName,
                                                  badgeTitle,
                                                  getActivity().getString(R.string.app_name));
            String chooser = getActivity().getString(R.string.app_name);
            SystemHelper.shareView(getActivity(), vBadgeView, subject, text, chooser);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        // Exactly one of the two branches runs, so a caller that installs a listener takes over
        // whatever flag handling the default branch would have done.
        if (dialogDismiss != null) {
            dialogDismiss.onDismissCalled();
        } else {
            BadgeManager.badgeDialogShowing = false;
        }
        super.dismiss();
    }

    public void setDialogDismiss(DialogDismiss dialogDismissParam) {
        dialogDismiss = dialogDismissParam;
    }

    interface DialogDismiss {
        void onDismissCalled();
    }
}
