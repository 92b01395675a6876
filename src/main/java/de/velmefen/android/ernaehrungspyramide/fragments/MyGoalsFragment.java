package de.velmefen.android.ernaehrungspyramide.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeAlbumFragment;
import de.velmefen.android.ernaehrungspyramide.badges.BadgeManager;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.utils.Global;
import de.velmefen.android.ernaehrungspyramide.utils.Helper;


/**
 * "Meine Ziele": the daily goal and the reminder switch of every food group, the switch for all
 * reminders, and below them the badge album. Groups are keyed by their pyramid drawable, as in
 * Settings.
 */
public class MyGoalsFragment extends Fragment {
    private static final String TAG = Global.LOG_PREFIX + MyGoalsFragment.class.getSimpleName();
    /**
     * Goals change in half portions and never drop below half a portion.
     */
    private static final float GOAL_STEP = 0.5f;

    private Settings settings;
    private Switch swAllReminders;
    /**
     * Slots the row loop does not fill stay null; refreshSwitches skips them.
     */
    private final Switch[] swGroupReminders = new Switch[Helper.foodIcons.length];
    // Set while the switches are refreshed from the settings, so their listeners do nothing.
    private boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_goals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        settings = new Settings();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        LinearLayout llGoals = view.findViewById(R.id.ll_goals);
        String[] groupNames = getResources().getStringArray(R.array.food_groups);
        // Names and icons share the order of Helper.foodIcons.
        for (int i = 0; i < groupNames.length; i++) {
            // The drawable id is the group's key in Settings.
            final int group = Helper.foodIcons[i];
            View row = inflater.inflate(R.layout.item_goal, llGoals, false);
            ((ImageView) row.findViewById(R.id.iv_group_icon)).setImageResource(group);
            ((TextView) row.findViewById(R.id.tv_group_name)).setText(groupNames[i]);
            final TextView tvGoal = row.findViewById(R.id.tv_goal);
            tvGoal.setText(Helper.formatPortions(settings.getFoodLimit(group)));
            row.findViewById(R.id.btn_goal_minus).setOnClickListener(v -> changeGoal(group, -GOAL_STEP, tvGoal));
            row.findViewById(R.id.btn_goal_plus).setOnClickListener(v -> changeGoal(group, GOAL_STEP, tvGoal));
            swGroupReminders[i] = row.findViewById(R.id.sw_group_reminder);
            swGroupReminders[i].setOnCheckedChangeListener((CompoundButton b, boolean isChecked) -> {
                // Changes made by refreshSwitches are ignored here, or setChecked would write the
                // shown state back to Settings.
                if (refreshing) return;
                settings.setStatusShowNotification(group, isChecked);
                onRemindersChanged(isChecked);
            });
            llGoals.addView(row);
        }

        swAllReminders = view.findViewById(R.id.sw_all_reminders);
        swAllReminders.setOnCheckedChangeListener((CompoundButton b, boolean isChecked) -> {
            if (refreshing) return;
            settings.setStatusShowNotifications(isChecked);
            // Groups switched off one by one carry an off time; switching all on clears them.
            if (isChecked) settings.resetNotificationsForFoodGroups();
            onRemindersChanged(isChecked);
        });
        refreshSwitches();

        // Replace leaves only one album in the container, even when the view is created again.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_album, new BadgeAlbumFragment()).commit();
    }

    private void changeGoal(int group, float step, TextView tvGoal) {
        // The goal is never lowered below 0.5. For example, 0.5 minus 0.5 stays 0.5, and 1.0 plus
        // 0.5 gives 1.5.
        float goal = Math.max(GOAL_STEP, settings.getFoodLimit(group) + step);
        settings.setFoodLimit(group, goal);
        tvGoal.setText(Helper.formatPortions(goal));
    }

    /**
     * A group switch also changes the global one and the global one all groups, so all are shown
     * again. Switching a reminder on asks for the notification permission where needed.
     */
    private void onRemindersChanged(boolean switchedOn) {
        refreshSwitches();
        // Switching off asks for nothing.
        if (!switchedOn) return;
        BadgeManager.checkApplocation(getActivity(), BadgeManager.APPLOCATION_ERINNERUNG);
        // POST_NOTIFICATIONS is a runtime permission only from API 33. Older versions post without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);
        }
    }

    private void refreshSwitches() {
        // setChecked calls the listeners at once, so the flag must be set before the calls and
        // cleared after them.
        refreshing = true;
        swAllReminders.setChecked(settings.getStatusShowNotification());
        for (int i = 0; i < swGroupReminders.length; i++) {
            if (swGroupReminders[i] != null) {
                swGroupReminders[i].setChecked(settings.getStatusShowNotification(Helper.foodIcons[i]));
            }
        }
        refreshing = false;
    }
}
