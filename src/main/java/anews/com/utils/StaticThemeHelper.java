/*
 * Maps the saved theme choice to style resource ids: three getters follow the main light flag,
 * while the full-news theme reads a flag of its own.
 */
package anews.com.utils;

import anews.com.R;
import anews.com.preferences.NotClearablePreferences;

/**
 * Picks the light or the dark style of each screen from the theme the user chose.
 */
public class StaticThemeHelper {

    public static int getMainTheme() {
        return isLight() ? R.style.AppThemeLight : R.style.AppThemeDark;
    }

    public static int getSplashTheme() {
        return isLight() ? R.style.Splash_Light : R.style.Splash;
    }

    public static int getSplashAuthTheme() {
        return isLight() ? R.style.Splash_Auth_Light : R.style.Splash_Auth;
    }

    /**
     * Reads a different preference from isLight, so the full-news screen can be light while the
     * rest of the app is dark.
     */
    public static int getFullNewsTheme() {
        return NotClearablePreferences.getInstance().isShowLightFullNewsTheme() ? R.style.FullNewsThemeLight : R.style.FullNewsThemeDark;
    }

    private static boolean isLight() {
        return NotClearablePreferences.getInstance().isShowLightTheme();
    }
}
