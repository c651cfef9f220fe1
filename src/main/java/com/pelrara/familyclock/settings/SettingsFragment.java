/*
 * Shows the clock's preference screen from the settings XML and wires each listed key to its
 * behaviour. The clock style and details lists broadcast a clock-change action to the widget when
 * changed. The date-time, weather and license entries open the system date settings, the weather
 * service's settings screen, or a license dialog. The key list is built once in a static block and
 * is walked twice: at creation to attach listeners, and on resume to re-sync list selections and
 * summaries from the default SharedPreferences.
 */
package com.pelrara.familyclock.settings;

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

import com.pelrara.familyclock.R;
import com.pelrara.familyclock.controller.FamilyClockController;
import com.pelrara.familyclock.provider.WeatherConstants;
import com.pelrara.familyclock.widget.FamilyClockWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * 编辑Preference Fragment
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * Resource ids of the keys this fragment handles, in a fixed order; it is unmodifiable so that
     * setUpPreferences and onResume walk the same set.
     */
    private static final List<Integer> PREFERENCE_DATA;

    /**
     * Application context, set in onCreate only when an activity is attached; onResume and the
     * clock-change listener read it.
     */
    private Context mContext;

    private static final String LICENSE_DIALOG_TAG = "license_dialog";


    static {
        List<Integer> pref = new ArrayList<>();
        pref.add(R.string.clock_style_key);
        pref.add(R.string.change_date_time_key);
        pref.add(R.string.details_key);
        pref.add(R.string.clock_weather_details_list_title);
        pref.add(R.string.license_dialog_key);

        PREFERENCE_DATA = Collections.unmodifiableList(pref);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences must be inflated before setUpPreferences runs, because buildPreference finds
        // each key with findPreference and skips keys that are not found.
        addPreferencesFromResource(R.xml.settings);

        if (getActivity() != null) {
            mContext = getActivity().getApplicationContext();
        }

        setUpPreferences();
    }

    /*
    * 各ListPreferenceの各選択状況を設定する
    */
    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Re-reads each list's stored value so the shown selection and summary match preferences
        // that may have changed while the screen was paused.
        for (Integer pref : PREFERENCE_DATA) {
            String key = getString(pref);
            Preference preference = findPreference(key);
            if (preference instanceof ListPreference) {
                // findIndexOfValue returns -1 for a missing stored value (the getString default is
                // null) or an unknown one; in that case the current value is kept and only the
                // summary is refreshed.
                int prefIndex = ((ListPreference) preference).findIndexOfValue(prefs
                        .getString(preference.getKey(), null));
                if (prefIndex != -1) {
                    ((ListPreference) preference).setValueIndex(prefIndex);
                }
                preference.setSummary(((ListPreference) preference).getEntry());
            }
        }
    }

    /**
     * 初始化preferences设定
     */
    private void setUpPreferences() {
        // Chooses listeners by key: the style and details lists share the clock-change listener,
        // and the other three keys get click listeners.
        for (Integer pref : PREFERENCE_DATA) {
            Preference.OnPreferenceClickListener clickListener = null;
            Preference.OnPreferenceChangeListener changeListener = null;
            switch (pref) {
                case R.string.clock_style_key:
                    changeListener = mOnClockChangeListener;
                    break;
                case R.string.change_date_time_key:
                    clickListener = mOnOpenDateSettingsListener;
                    break;
                case R.string.details_key:
                    changeListener = mOnClockChangeListener;
                    break;
                case R.string.clock_weather_details_list_title:
                    clickListener = mOnOpenWeatherSettingsListener;
                    break;
                case R.string.license_dialog_key:
                    clickListener = mOnLicenseClickListener;
                    break;
                default:
                    // Do nothing.
                    break;
            }
            buildPreference(getString(pref), clickListener, changeListener);
        }
    }

    /**
     * Attaches the given listeners to the preference with this key and returns it, or returns null
     * when the XML has no such key.
     */
    @Nullable
    private Preference buildPreference(String key,
            Preference.OnPreferenceClickListener clickListener,
            Preference.OnPreferenceChangeListener changeListener) {
        Preference pref = findPreference(key);

        if (pref == null) {
            return null;
        }

        // With no listeners, a list still gets its summary and a default change listener that only
        // updates its value and summary.
        if (clickListener == null && changeListener == null) {
            if (pref instanceof ListPreference) {
                setUpListPreference((ListPreference) pref, null);
            }
            return pref;
        }

        if (clickListener != null) {
            pref.setOnPreferenceClickListener(clickListener);
        }

        // A change listener is applied only to list preferences; for any other preference type it
        // is dropped.
        if (changeListener != null && pref instanceof ListPreference) {
            setUpListPreference((ListPreference) pref, changeListener);
        }

        return pref;
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TASK works only together with NEW_TASK; with both set, the system date
     * settings start as the root of a fresh task.
     */
    private void openDateSettings() {
        Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
    }

    private final Preference.OnPreferenceClickListener mOnOpenDateSettingsListener =
            new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            openDateSettings();

            // Returning true marks the click as handled.
            return true;
        }
    };

    /**
     * Shows the current entry as the summary, then installs either the given listener or a default
     * one that stores the new value and refreshes the summary.
     */
    private void setUpListPreference(ListPreference listPreference,
            Preference.OnPreferenceChangeListener listener) {
        listPreference.setSummary(listPreference.getEntry());
        if (listener == null) {
            listPreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (preference instanceof ListPreference) {
                        // The value is set first so that getEntry on the next line returns the
                        // newly chosen entry; returning true also lets the framework persist it.
                        String stringValue = newValue.toString();
                        ((ListPreference) preference).setValue(stringValue);
                        preference.setSummary(((ListPreference) preference).getEntry());
                    }
                    return true;
                }
            });
        } else {
            listPreference.setOnPreferenceChangeListener(listener);
        }
    }

    private final Preference.OnPreferenceClickListener mOnLicenseClickListener =
            new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    // Each click creates a new dialog and shows it through the child fragment
                    // manager under a fixed tag.
                    LicenseDialogFragment fragment = new LicenseDialogFragment();
                    fragment.show(getChildFragmentManager(), LICENSE_DIALOG_TAG);

                    return true;
                }
            };


    /**
     * Shared by the clock style and details lists. It stores the choice and refreshes the summary,
     * then broadcasts ACTION_CHANGE_CLOCK to the widget receiver so the widget redraws with the
     * new setting.
     */
    private final Preference.OnPreferenceChangeListener mOnClockChangeListener =
            new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference instanceof ListPreference) {
                String stringValue = newValue.toString();
                ((ListPreference) preference).setValue(stringValue);
                preference.setSummary(((ListPreference) preference).getEntry());
            }

            Intent intent = new Intent(mContext, FamilyClockWidget.class);
            intent.setAction(FamilyClockController.ACTION_CHANGE_CLOCK);
            mContext.sendBroadcast(intent);

            return true;
        }
    };

    /**
     * Opens the weather service's settings activity by explicit package and class name. If that
     * app is not installed, startActivity throws ActivityNotFoundException, which is logged and
     * shown to the user as a short toast.
     */
    private final Preference.OnPreferenceClickListener mOnOpenWeatherSettingsListener =
            new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(WeatherConstants.WEATHER_SERVICE_PACKAGE_NAME,
                    WeatherConstants.WEATHER_SERVICE_SETTINGS_ACTIVITY_NAME);
            // 起動フラグ設定
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Keeps the launched weather settings task out of the recents list.
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Timber.w("Open weather settings : %s", e.getMessage());
                Toast.makeText(getContext().getApplicationContext(), R.string.clock_toast_weather_not_found,
                        Toast.LENGTH_SHORT).show();
            }
            // Returns true in both outcomes, so a missing weather app still counts as a handled
            // click.
            return true;
        }
    };

    /**
     * Widens the list's start, top and end padding from dimension resources while keeping its
     * existing bottom padding.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // パディング調整
        if (view == null) {
            // A null view returns before the super call is made.
            return;
        }
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(android.R.id.list);
        if (listView != null) {
            listView.setPadding(
                    getResources().getDimensionPixelSize(R.dimen.settings_list_start_padding),
                    getResources().getDimensionPixelSize(R.dimen.settings_list_top_padding),
                    getResources().getDimensionPixelSize(R.dimen.settings_list_end_padding),
                    listView.getPaddingBottom());
        }
    }

}
