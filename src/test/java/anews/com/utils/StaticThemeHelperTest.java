/*
 * Checks that StaticThemeHelper picks the dark or the light main theme from the saved preference,
 * while the splash theme stays fixed. Both themes are then applied to fresh Resources.Theme
 * objects, every attribute in three custom styleable groups must resolve in each theme, and the
 * text colour must differ between the two.
 */
package anews.com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import anews.com.R;
import anews.com.preferences.NotClearablePreferences;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StaticThemeHelperTest {

    @Test
    public void themeFollowsThePreferenceAndGivesEveryCustomAttrAValue() {
        // The test runs with a plain Application, so the preferences are initialised here by hand
        // before they are read.
        Application app = RuntimeEnvironment.getApplication();
        NotClearablePreferences.initialize(app);

        NotClearablePreferences.getInstance().setShowLightTheme(false);
        assertEquals(R.style.AppThemeDark, StaticThemeHelper.getMainTheme());
        assertEquals(R.style.Splash, StaticThemeHelper.getSplashTheme());
        Resources.Theme dark = app.getResources().newTheme();
        // The style is applied with force true, so its values override anything already in the new
        // theme.
        dark.applyStyle(StaticThemeHelper.getMainTheme(), true);

        NotClearablePreferences.getInstance().setShowLightTheme(true);
        assertEquals(R.style.AppThemeLight, StaticThemeHelper.getMainTheme());
        Resources.Theme light = app.getResources().newTheme();
        light.applyStyle(StaticThemeHelper.getMainTheme(), true);

        // Each array holds attribute ids, and each id is checked in both themes with its resource
        // name shown in any failure message.
        int[][] groups = {R.styleable.icAttrs, R.styleable.itemsColorsAttrs, R.styleable.textColorsAttrs};
        TypedValue value = new TypedValue();
        for (int[] group : groups) {
            for (int attr : group) {
                String name = app.getResources().getResourceEntryName(attr);
                assertTrue("dark " + name, dark.resolveAttribute(attr, value, true));
                assertTrue("light " + name, light.resolveAttribute(attr, value, true));
            }
        }
        dark.resolveAttribute(R.attr.anewsTextViewTextColor, value, true);
        // The dark value is copied out first, because the same TypedValue is reused for the light
        // lookup.
        int darkText = value.data;
        light.resolveAttribute(R.attr.anewsTextViewTextColor, value, true);
        assertNotEquals(darkText, value.data);
    }
}
