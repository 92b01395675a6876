/*
 * Settings screen that loads stored preferences into two spinners, two switches and a pair of
 * toggle buttons, and writes each user change back. onViewCreated drives setupUI, which builds the
 * start-of-week spinner first because that step creates the Settings instance that the
 * notification spinner then reads. Switch and toggle changes go through onCheckedChanged into
 * PreferenceHelper, while spinner choices go to Settings. A changed notification period also
 * reschedules the repeating alarm in AidAlarmReceiver. Two extra buttons open the spinners, and
 * two clear buttons share a confirm dialog that wipes the history and the settings.
 */
package de.velmefen.android.ernaehrungspyramide.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import de.velmefen.android.ernaehrungspyramide.MainActivity;
import de.velmefen.android.ernaehrungspyramide.PreferenceHelper;
import de.velmefen.android.ernaehrungspyramide.R;
import de.velmefen.android.ernaehrungspyramide.data.DataProvider;
import de.velmefen.android.ernaehrungspyramide.data.Settings;
import de.velmefen.android.ernaehrungspyramide.notifications.AidAlarmReceiver;

import java.util.Calendar;

public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Holds the Calendar day constant read from Settings during setup, and afterwards the last
     * spinner position seen by the listener; a new day is written only when the position differs
     * from it.
     */
    private int startOfWeek;
    /**
     * Set after the first notification-period selection callback of each view, so only later,
     * user-made selections are saved.
     */
    private boolean secondTime = false;
    /**
     * Assigned in setupStartOfWeekSpinner, so any use before that setup step would hit null.
     */
    private Settings settings;

    private Spinner spinnerStartOfWeek;

    private Spinner spinnerNotificationsPeriod;

    private SwitchCompat switchAskNextAction;
    private SwitchCompat switchNotificationOwnProducts;
    /**
     * For a known stored tab, paintToggleButtons keeps one of this pair checked and the other
     * unchecked, so the two act like a radio group.
     */
    private ToggleButton tbPyramid;
    private ToggleButton tbOtherItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has returned the layout, so the getView() calls inside the setup
        // helpers find it.
        setupUI(view);
    }

    private void setupUI(View view) {
        // Must stay before the notification setup: it assigns settings, which
        // setupNotificationsSpinner reads at once.
        setupStartOfWeekSpinner();
        setupNotificationsSpinner();

        view.findViewById(R.id.btn_clearHistory).setOnClickListener(this);
        view.findViewById(R.id.btn_clearHistory2).setOnClickListener(this);

        switchAskNextAction = view.findViewById(R.id.switchAskNextAction);
        // Defaults to true when nothing is stored. The listener is attached only after setChecked,
        // so loading the stored value writes nothing back.
        boolean askNextAction = PreferenceHelper.get(PreferenceHelper.ASK_ADD_ITEM_NEXT_ACTION, true);
        switchAskNextAction.setChecked(askNextAction);
        switchAskNextAction.setOnCheckedChangeListener(this);

        switchNotificationOwnProducts = view.findViewById(R.id.switchNotificationOwnProducts);
        boolean askOwnProduct = PreferenceHelper.get(PreferenceHelper.ASK_OWN_PRODUCT, true);
        switchNotificationOwnProducts.setChecked(askOwnProduct);
        switchNotificationOwnProducts.setOnCheckedChangeListener(this);

        tbPyramid = view.findViewById(R.id.toggleButtonPyramid);
        tbOtherItem = view.findViewById(R.id.toggleButtonOtherItem);
        paintToggleButtons();
    }

    private void paintToggleButtons() {
        ToggleButton selected = null;
        ToggleButton notSelected = null;

        // Listeners are detached while the buttons are set in code. Otherwise each setChecked
        // would re-enter onCheckedChanged, which writes the preference and calls this method
        // again.
        tbPyramid.setOnCheckedChangeListener(null);
        tbOtherItem.setOnCheckedChangeListener(null);

        int tabIndex = PreferenceHelper.get(PreferenceHelper.ITEM_NEXT_ACTION_TAB_TO_SHOW);
        // -1 is treated as "nothing stored yet" and falls back to the history tab, the other-item tab.
        if (tabIndex == -1) tabIndex = MainActivity.TAB_HISTORY;

        // Example: a stored TAB_PYRAMID checks tbPyramid and unchecks tbOtherItem.
        switch(tabIndex) {
            case MainActivity.TAB_HISTORY:
                selected = tbOtherItem;
                notSelected = tbPyramid;
                break;

            case MainActivity.TAB_PYRAMID:
                selected = tbPyramid;
                notSelected = tbOtherItem;
                break;
        }

        // Unknown tab values leave the buttons untouched
        if (selected != null) {
            selected.setChecked(true);
            notSelected.setChecked(false);
        }


        // Reattached only after both states are set, so only later user taps reach
        // onCheckedChanged.
        tbOtherItem.setOnCheckedChangeListener(this);
        tbPyramid.setOnCheckedChangeListener(this);
    }

    //spinnerNotificationsPeriod
    private void setupNotificationsSpinner() {
        // The extra button only opens this spinner's dropdown, through onClick.
        getView().findViewById(R.id.btn_NotificationsPeriod2).setOnClickListener(this);
        spinnerNotificationsPeriod = getView().findViewById(R.id.spinnerNotificationsPeriod);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getView().getContext(), R.array.notifications_period, R.layout.my_simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        spinnerNotificationsPeriod.setAdapter(adapter);
        // The stored period is used directly as the position in the notifications_period array, so
        // the two must keep the same order.
        int notificationPeriod = settings.getNotificationPeriod();
        spinnerNotificationsPeriod.setSelection(notificationPeriod);
        // A view built anew gets its own initial selection callback again.
        secondTime = false;
        spinnerNotificationsPeriod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback comes from the initial selection and is ignored
                if (secondTime) {
                    // The position itself is saved as the period. startAlarm then cancels the
                    // repeating alarm and sets it again.
                    settings.setNotificationPeriod(position);
                    AidAlarmReceiver.startAlarm(getActivity());
                }
                secondTime = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    //spinnerStartOfWeek
    private void setupStartOfWeekSpinner() {
        getView().findViewById(R.id.btn_startOfWeek2).setOnClickListener(this);
        spinnerStartOfWeek = getView().findViewById(R.id.spinner_startOfWeek);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getView().getContext(), R.array.weekdays, R.layout.simple_spinner_item_green_text);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerStartOfWeek.setAdapter(adapter);
        // The listener is attached before the setSelection below, so the initial selection also
        // reaches it.
        spinnerStartOfWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected (AdapterView < ? > adapterView, View view, int i, long l){
                // Position 0 is Sunday through position 6 for Saturday, and each change is stored
                // as the Calendar constant. For example, position 1 stores Calendar.MONDAY (2).
                if (startOfWeek != i) {
                    startOfWeek = i;
                    switch (startOfWeek) {
                        case 0:
                            settings.setFirstDayOfWeek(Calendar.SUNDAY);
                            break;
                        case 1:
                            settings.setFirstDayOfWeek(Calendar.MONDAY);
                            break;
                        case 2:
                            settings.setFirstDayOfWeek(Calendar.TUESDAY);
                            break;
                        case 3:
                            settings.setFirstDayOfWeek(Calendar.WEDNESDAY);
                            break;
                        case 4:
                            settings.setFirstDayOfWeek(Calendar.THURSDAY);
                            break;
                        case 5:
                            settings.setFirstDayOfWeek(Calendar.FRIDAY);
                            break;
                        case 6:
                            settings.setFirstDayOfWeek(Calendar.SATURDAY);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected (AdapterView < ? > adapterView){
            }
        });
        // Creates the Settings instance the whole fragment shares.
        settings = new Settings();
        startOfWeek = settings.getFirstDayOfWeek();

        // Maps the Calendar constant back to a position one less than the constant:
        // Calendar.SUNDAY (1) selects 0. A value outside 1..7 leaves the spinner at its default
        // position.
        switch (startOfWeek){
            case Calendar.SUNDAY:
                spinnerStartOfWeek.setSelection(0);
                break;
            case Calendar.MONDAY:
                spinnerStartOfWeek.setSelection(1);
                break;
            case Calendar.TUESDAY:
                spinnerStartOfWeek.setSelection(2);
                break;
            case Calendar.WEDNESDAY:
                spinnerStartOfWeek.setSelection(3);
                break;
            case Calendar.THURSDAY:
                spinnerStartOfWeek.setSelection(4);
                break;
            case Calendar.FRIDAY:
                spinnerStartOfWeek.setSelection(5);
                break;
            case Calendar.SATURDAY:
                spinnerStartOfWeek.setSelection(6);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_startOfWeek2:
                // The proxy button opens the dropdown as if the spinner itself had been tapped.
                spinnerStartOfWeek.performClick();
                break;
            case R.id.btn_NotificationsPeriod2:
                spinnerNotificationsPeriod.performClick();
                break;
            case R.id.btn_clearHistory2:
            case R.id.btn_clearHistory:

                // Shared by both dialog buttons; only the positive button acts.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // Clears the stored history through the DataProvider singleton,
                                // then resets all settings, before the toast confirms it.
                                DataProvider.getInstance(getActivity()).clearHistory();
                                settings.clearAll();
                                Toast.makeText(getActivity(), "Inhalte wurden gelöscht!", Toast.LENGTH_LONG).show();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Nothing is cleared until the user confirms in this dialog.
                builder.setMessage(getString(R.string.really_clear_contents)).setPositiveButton(android.R.string.yes, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener).show();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The ids are tested independently. The toggle branches ignore isChecked, so tapping an
        // already checked toggle unchecks it but still stores that toggle's tab, and the repaint
        // checks it again.
        if (buttonView.getId() ==  R.id.switchAskNextAction){
            PreferenceHelper.set(PreferenceHelper.ASK_ADD_ITEM_NEXT_ACTION, isChecked);
        }
        if (buttonView.getId() ==  R.id.switchNotificationOwnProducts){
            PreferenceHelper.set(PreferenceHelper.ASK_OWN_PRODUCT, isChecked);
        }
        if (buttonView.getId() ==  R.id.toggleButtonOtherItem){
            PreferenceHelper.set(PreferenceHelper.ITEM_NEXT_ACTION_TAB_TO_SHOW, MainActivity.TAB_HISTORY);
            paintToggleButtons();
        }
        if (buttonView.getId() ==  R.id.toggleButtonPyramid){
            PreferenceHelper.set(PreferenceHelper.ITEM_NEXT_ACTION_TAB_TO_SHOW, MainActivity.TAB_PYRAMID);
            paintToggleButtons();
        }
    }
}
