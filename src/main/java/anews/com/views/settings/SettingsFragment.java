/*
 * Builds the settings screen from the preference XML, then overwrites the shown values with those
 * held by NotClearablePreferences and ProfilePreferences. It registers itself as change listener
 * on eight keys and dispatches each change by key. The black list entry has no value: a click asks
 * the host SettingsActivity to swap in BlackListFragment. While resumed it listens to RegionsInfo,
 * and a non-empty region list from it replaces the entries of the region list preference.
 */
package anews.com.views.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import java.util.List;

import anews.com.App;
import anews.com.R;
import anews.com.model.preferences.dto.AnnounceStyleType;
import anews.com.model.regions.RegionsInfo;
import anews.com.model.regions.dto.RegionData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.preferences.GlobalPreferences;
import anews.com.preferences.NotClearablePreferences;
import anews.com.preferences.ProfilePreferences;
import anews.com.utils.StaticUIHelper;

/**
 * The preferences of xml/preferences. The reading ones (show images, mark read news, font size)
 * stay in the default preferences that StaticUIHelper reads; the others are handed to the
 * preference class that holds them, and the screens that show them are told to update.
 */
public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Key of the newInstance argument; it holds the same text as
     * SettingsActivity.EXTRA_SHOW_ONLY_STYLE, but the activity passes a boolean rather than the
     * extra itself.
     */
    private static final String ARG_SHOW_ONLY_STYLE = "show_only_style";
    /**
     * These keys must match the keys in xml/preferences, since the results of findPreference are
     * cast and used without a null check.
     */
    static final String PREF_SHOW_TOP = "is_need_show_top";
    static final String PREF_STYLE_ANNOUNCE = "style_announce";
    static final String PREF_REGION = "region";
    static final String PREF_BLACK_LIST = "black_list";

    private RegionsInfo mRegionsInfo;

    public static SettingsFragment newInstance(boolean showOnlyStyle) {
        SettingsFragment fragment = new SettingsFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_ONLY_STYLE, showOnlyStyle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded first so the lookups below find the preferences. The style list is set by
        // AnnounceStyleType ordinal, so the order of its entries in the XML must follow the enum's
        // order.
        addPreferencesFromResource(R.xml.preferences);

        ((CheckBoxPreference) findPreference(NotClearablePreferences.IS_SHOW_LIGHT_THEME))
                .setChecked(NotClearablePreferences.getInstance().isShowLightTheme());
        ((CheckBoxPreference) findPreference(NotClearablePreferences.IS_SHOW_LIGHT_FULL_NEWS_THEME))
                .setChecked(NotClearablePreferences.getInstance().isShowLightFullNewsTheme());
        ((CheckBoxPreference) findPreference(PREF_SHOW_TOP))
                .setChecked(ProfilePreferences.getInstance().isNeedShowTop());
        ((ListPreference) findPreference(PREF_STYLE_ANNOUNCE))
                .setValueIndex(ProfilePreferences.getInstance().getStyleAnnounce().ordinal());
        ((ListPreference) findPreference(PREF_REGION)).setValue(ProfilePreferences.getInstance().getRegion());

        // Every key here must exist on the screen, because findPreference returns null for a
        // missing key and the call below would then throw.
        for (String key : new String[]{NotClearablePreferences.IS_SHOW_LIGHT_THEME,
                NotClearablePreferences.IS_SHOW_LIGHT_FULL_NEWS_THEME, PREF_SHOW_TOP, PREF_STYLE_ANNOUNCE,
                PREF_REGION, StaticUIHelper.PREF_SHOW_IMAGES, StaticUIHelper.PREF_MARK_READ_NEWS,
                StaticUIHelper.PREF_FONT_SIZE}) {
            findPreference(key).setOnPreferenceChangeListener(this);
        }
        // The cast means this fragment works only inside SettingsActivity.
        findPreference(PREF_BLACK_LIST).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((SettingsActivity) getActivity()).showBlackList();
                // Returning true marks the click as handled.
                return true;
            }
        });

        // Without arguments, for example when the fragment is created without newInstance, the
        // full screen shows.
        if (getArguments() != null && getArguments().getBoolean(ARG_SHOW_ONLY_STYLE)) {
            // The reference is taken before removeAll so the same preference, with its change
            // listener still set, is added back as the only item.
            Preference style = findPreference(PREF_STYLE_ANNOUNCE);
            getPreferenceScreen().removeAll();
            getPreferenceScreen().addPreference(style);
        }

        // Only stored here; the fetch starts in onResume.
        mRegionsInfo = ((App) getActivity().getApplication()).getModel().getRegionsInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.str_fragment_title_settings);
        // The listener is registered before getRegions so the result is not missed.
        mRegionsInfo.addListener(mRegionsListener);
        mRegionsInfo.getRegions();
    }

    @Override
    public void onPause() {
        super.onPause();
        mRegionsInfo.removeListener(mRegionsListener, true);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if (NotClearablePreferences.IS_SHOW_LIGHT_THEME.equals(key)) {
            NotClearablePreferences.getInstance().setShowLightTheme((Boolean) newValue);
            // Setting the theme flag and then calling recreate makes the activity's onCreate run
            // setTheme again.
            GlobalPreferences.getInstance().setUpdateTheme(true);
            getActivity().recreate();
        } else if (NotClearablePreferences.IS_SHOW_LIGHT_FULL_NEWS_THEME.equals(key)) {
            NotClearablePreferences.getInstance().setShowLightFullNewsTheme((Boolean) newValue);
        } else if (PREF_SHOW_TOP.equals(key)) {
            ProfilePreferences.getInstance().setIsNeedShowTop((Boolean) newValue);
            GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
        } else if (PREF_STYLE_ANNOUNCE.equals(key)) {
            ProfilePreferences.getInstance().setStyleAnnounce(
                    AnnounceStyleType.values()[((ListPreference) preference).findIndexOfValue((String) newValue)]);
            GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
        } else if (PREF_REGION.equals(key)) {
            // The stored value is a region id, because ids are set as the entry values when
            // regions load.
            ProfilePreferences.getInstance().saveRegion((String) newValue);
            GlobalPreferences.getInstance().setIsAnnouncesItemsChanges(true);
        } else {
            // show images, mark read news, font size: kept by the preference itself
            GlobalPreferences.getInstance().setUpdate(true);
        }
        // Returning true also lets the preference save the new value in its own SharedPreferences.
        return true;
    }

    private final ModelBase.Listener mRegionsListener = new ModelBase.Listener<List<RegionData>, Void>() {
        @Override
        public void onStateChanged(ModelData<List<RegionData>, Void> data) {
            // While updating, or with no data, nothing is replaced, so the entries already shown
            // remain.
            if (mRegionsInfo.isUpdating() || data == null || data.getData() == null || data.getData().isEmpty()) {
                return;
            }
            List<RegionData> regions = data.getData();
            // Parallel arrays: titles[i] is shown to the user and ids[i] is the value saved for
            // it.
            CharSequence[] titles = new CharSequence[regions.size()];
            CharSequence[] ids = new CharSequence[regions.size()];
            for (int i = 0; i < regions.size(); i++) {
                titles[i] = regions.get(i).getTitle();
                ids[i] = regions.get(i).getId();
            }
            ListPreference region = (ListPreference) findPreference(PREF_REGION);
            // The region preference is absent when the screen was cut down to the style list
            // alone.
            if (region != null) {
                region.setEntries(titles);
                region.setEntryValues(ids);
            }
        }

        @Override
        public void onError(ModelError error) {
            // the regions of the arrays stay
        }
    };
}
