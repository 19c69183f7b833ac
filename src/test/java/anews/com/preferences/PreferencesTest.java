package anews.com.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import anews.com.App;
import anews.com.model.preferences.dto.AnnounceStyleType;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void aFreshInstallStartsWithTheDefaults() {
        ProfilePreferences profile = ProfilePreferences.getInstance();
        assertNull(profile.getRegion());
        assertTrue(profile.isNeedFirstSubscribe());
        assertTrue(profile.isNeedShowTop());
        assertFalse(profile.isNeedLoadSubscribe());
        assertEquals(AnnounceStyleType.TWO_CARD_LARGE_IMAGE, profile.getStyleAnnounce());

        GlobalPreferences global = GlobalPreferences.getInstance();
        assertTrue(global.isFirstLaunch());
        assertTrue(global.isAnewsPlacement());
        global.categorySelected();
        assertFalse(global.isFirstLaunch());

        // App.onCreate schedules the first rate prompt four days ahead. The preferences outlive a
        // test's Application, so the first start of this test run may have set it.
        long rateTime = NotClearablePreferences.getInstance().getAppRateShowTime();
        assertTrue(rateTime > System.currentTimeMillis() + App.FOUR_DAY - 30 * 60 * 1000L);
        assertTrue(rateTime <= System.currentTimeMillis() + App.FOUR_DAY);
    }

    @Test
    public void logoutWipesTheProfile() {
        ProfilePreferences.getInstance().saveRegion("ru");
        ProfilePreferences.getInstance().saveId(7);
        ProfilePreferences.getInstance().wipeAllSavedData();
        assertNull(ProfilePreferences.getInstance().getRegion());
        assertEquals(0, ProfilePreferences.getInstance().getId());
    }
}
