/*
 * Builds the clock settings screen from the settings XML and wires each preference listed in
 * PREFERENCE_DATA to its behaviour. onCreate inflates the preferences and attaches the listeners,
 * and onResume re-reads saved values from the default SharedPreferences so list summaries match
 * them. Changing the clock style or details list stores the value, refreshes its summary and
 * broadcasts ACTION_CHANGE_CLOCK to FamilyClockWidget so the widget redraws. The remaining entries
 * open the system date settings, the weather service's settings activity or a license dialog.
 */
package com.velnenor.familyclock.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.velnenor.familyclock.R;
import com.velnenor.familyclock.controller.FamilyClockController;
import com.velnenor.familyclock.provider.WeatherConstants;
import com.pelrara.familyclock.widget.FamilyClockWidget;
import com.pelrara.familyclock.settings.LicenseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Fragment for handling clock settings. This class provides an UI for choosing the clock type
 * and to enter the device settings.
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * Tag under which the license dialog is added to the child fragment manager.
     */
    private static final String LICENSE_DIALOG_TAG = "license_dialog";

    /**
     * Application context taken in onCreate; it stays null when no activity is attached at that
     * moment, and onResume and the clock change listener use it without a check.
     */
    private Context mContext;

    /**
     * Preference keys held as string resource ids, walked in this order by both setUpPreferences
     * and onResume; a key missing from the settings XML is skipped by both, because findPreference
     * then returns null.
     */
    private static final List<Integer> PREFERENCE_DATA;

    static {
        List<Integer> list = new ArrayList<>();
        list.add(R.string.clock_style_key);
        list.add(R.string.change_date_time_key);
        list.add(R.string.details_key);
        list.add(R.string.clock_weather_details_list_title);
        list.add(R.string.license_dialog_key);
        // Wrapped as unmodifiable so the shared static list cannot be altered at run time.
        PREFERENCE_DATA = Collections.unmodifiableList(list);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before setUpPreferences runs, since it looks up each
        // one by key.
        addPreferencesFromResource(R.xml.settings);
        if (getActivity() != null) {
            mContext = getActivity().getApplicationContext();
        }
        setUpPreferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Brings each ListPreference back in line with the value saved under its key, so summaries
        // are correct when the screen is shown again.
        for (Integer stringRes : PREFERENCE_DATA) {
            String key = getString(stringRes);
            Preference preference = findPreference(key);
            if (preference instanceof ListPreference) {
                // findIndexOfValue gives -1 when nothing is saved (null) or the saved value is not
                // among the entry values; the current value is then kept, but the summary is still
                // refreshed from it.
                int valueIndex = ((ListPreference) preference).findIndexOfValue(
                        prefs.getString(preference.getKey(), null));
                if (valueIndex != -1) {
                    ((ListPreference) preference).setValueIndex(valueIndex);
                }
                preference.setSummary(((ListPreference) preference).getEntry());
            }
        }
    }

    private void setUpPreferences() {
        for (Integer stringRes : PREFERENCE_DATA) {
            Preference.OnPreferenceClickListener clickListener = null;
            Preference.OnPreferenceChangeListener changeListener = null;
            // Each key gets at most one kind of listener: the clock style and details lists get
            // the change listener that also redraws the widget, and the other three keys get click
            // listeners.
            switch (stringRes) {
                case R.string.clock_style_key:
                case R.string.details_key:
                    changeListener = mOnClockChangeListener;
                    break;
                case R.string.change_date_time_key:
                    clickListener = mOnOpenDateSettingsListener;
                    break;
                case R.string.clock_weather_details_list_title:
                    clickListener = mOnOpenWeatherSettingsListener;
                    break;
                case R.string.license_dialog_key:
                    clickListener = mOnLicenseClickListener;
                    break;
                default:
                    break;
            }
            // getString turns the resource id into the key string that buildPreference looks up.
            buildPreference(getString(stringRes), clickListener, changeListener);
        }
    }

    @Nullable
    private Preference buildPreference(String key,
                                       Preference.OnPreferenceClickListener clickListener,
                                       Preference.OnPreferenceChangeListener changeListener) {
        // Returns null and leaves everything unchanged when the key is not in the settings XML.
        Preference pref = findPreference(key);
        if (pref == null) {
            return null;
        } else if (clickListener != null || changeListener != null) {
            if (clickListener != null) {
                pref.setOnPreferenceClickListener(clickListener);
            }
            // A change listener is attached only to ListPreference entries. When only a click
            // listener is given, a ListPreference gets neither a change listener nor an initial
            // summary in this method.
            if (changeListener != null && pref instanceof ListPreference) {
                setUpListPreference((ListPreference) pref, changeListener);
            }
        } else if (pref instanceof ListPreference) {
            setUpListPreference((ListPreference) pref, null);
        }
        return pref;
    }

    private final Preference.OnPreferenceClickListener mOnOpenDateSettingsListener
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            openDateSettings();
            return true;
        }
    };

    private void openDateSettings() {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        // Together these flags start the date settings in a new task and clear any activities
        // already in that task, so a leftover screen is not resumed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private final Preference.OnPreferenceClickListener mOnLicenseClickListener
            = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // A new dialog is created on every click and shown through the child fragment manager
            // under LICENSE_DIALOG_TAG.
            LicenseDialogFragment dialog = new LicenseDialogFragment();
            dialog.show(getChildFragmentManager(), LICENSE_DIALOG_TAG);
            return true;
        }
    };

    private final Preference.OnPreferenceChangeListener mOnClockChangeListener
            = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference instanceof ListPreference) {
                // The value is set before the summary is read so that getEntry reflects the new
                // choice; returning true also lets the preference framework persist it.
                String newValueString = newValue.toString();
                ((ListPreference) preference).setValue(newValueString);
                preference.setSummary(((ListPreference) preference).getEntry());
            }
            // Explicit broadcast to FamilyClockWidget with the same action ConfigureBaseActivity
            // sends when the clock type changes, so the widget redraws with the new setting.
            Intent intent = new Intent(mContext, FamilyClockWidget.class);
            intent.setAction(FamilyClockController.ACTION_CHANGE_CLOCK);
            mContext.sendBroadcast(intent);
            return true;
        }
    };

    private void setUpListPreference(ListPreference preference,
                                     Preference.OnPreferenceChangeListener listener) {
        // The initial summary comes from the current entry, which is null when no value is set
        // yet.
        preference.setSummary(preference.getEntry());
        if (listener == null) {
            preference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            if (preference instanceof ListPreference) {
                                String newValueString = newValue.toString();
                                ((ListPreference) preference).setValue(newValueString);
                                preference.setSummary(((ListPreference) preference).getEntry());
                            }
                            return true;
                        }
                    }
            );
        } else {
            preference.setOnPreferenceChangeListener(listener);
        }
    }


    private final Preference.OnPreferenceClickListener mOnOpenWeatherSettingsListener
            = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Explicit component inside the weather service app, built from the names in
            // WeatherConstants.
            intent.setClassName(WeatherConstants.WEATHER_SERVICE_PACKAGE_NAME,
                    WeatherConstants.WEATHER_SERVICE_SETTINGS_ACTIVITY_NAME);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Keeps the launched weather settings out of the recent apps list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Timber.w("Open weather settings : %s", e.getMessage());
                Toast.makeText(getContext().getApplicationContext(),
                        R.string.clock_toast_weather_not_found, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super is called only when a view was actually passed in.
        if (view != null) {
            super.onViewCreated(view, savedInstanceState);
            ListView listView = view.findViewById(android.R.id.list);
            if (listView != null) {
                // setPadding takes left, top, right and bottom, so the start and end dimensions
                // are applied to the left and right edges; the list's existing bottom padding is
                // kept.
                listView.setPadding(
                        getResources().getDimensionPixelSize(R.dimen.settings_list_start_padding),
                        getResources().getDimensionPixelSize(R.dimen.settings_list_top_padding),
                        getResources().getDimensionPixelSize(R.dimen.settings_list_end_padding),
                        listView.getPaddingBottom());
            }
        }
    }
}
