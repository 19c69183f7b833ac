/*
 * Wraps one private SharedPreferences file per subclass, chosen by file name, with typed getters
 * that supply defaults and setters that each write through their own editor.
 */
package anews.com.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file with typed read and write helpers.
 */
public abstract class AbsPreferences {

    private final SharedPreferences mPreferences;

    protected AbsPreferences(Context context, String fileName) {
        // The application context lets the singleton subclasses outlive any activity, and
        // MODE_PRIVATE keeps the file to this app.
        mPreferences = context.getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    protected boolean getBooleanPrefs(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    protected void saveBooleanPrefs(String key, boolean value) {
        // apply() changes the in-memory values at once and writes to disk in the background, so a
        // read right after a save sees the new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Unlike the boolean and int getters, this one has a fixed default of 0.
     */
    protected long getLongPrefs(String key) {
        return mPreferences.getLong(key, 0);
    }

    protected void saveLongPrefs(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    protected int getIntPrefs(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    protected void saveIntPrefs(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Returns null when the key was never saved.
     */
    protected String getStringPrefs(String key) {
        return mPreferences.getString(key, null);
    }

    protected void saveStringPrefs(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    protected void removePrefs(String key) {
        mPreferences.edit().remove(key).apply();
    }

    /**
     * Drops every value of this file.
     */
    public void wipeAllSavedData() {
        // Clears every key of this subclass's file and leaves the other files alone.
        mPreferences.edit().clear().apply();
    }
}
