/*
 * Stores each home-screen widget's source id, source type and size in "widget_preferences",
 * building every key from a fixed prefix plus the app widget id so that many widgets share one
 * file. A singleton that must be initialized first serves the reads and writes, and
 * removeSettingsById deletes all four keys of one widget.
 */
package anews.com.preferences;

import android.content.Context;

import anews.com.model.categories.dto.CategorySourceData;
import anews.com.model.news.dto.SourceType;

/**
 * Settings of each home-screen widget, keyed by its app widget id: the source it shows and its
 * size.
 */
public class WidgetPreferences extends AbsPreferences {

    private static final String WIDGET_PREFERENCES_FILE = "widget_preferences";

    /**
     * Each prefix ends in an underscore; with widget id 7 the key becomes "widget_source_id_7".
     */
    private static final String WIDGET_SOURCE_ID = "widget_source_id_";
    private static final String WIDGET_SOURCE_TYPE = "widget_source_type_";
    private static final String WIDGET_WIDTH = "widget_width_";
    private static final String WIDGET_HEIGHT = "widget_height_";

    private static volatile WidgetPreferences mInstance;

    private WidgetPreferences(Context context) {
        super(context, WIDGET_PREFERENCES_FILE);
    }

    /**
     * Throws IllegalStateException unless initialize has run first.
     */
    public static WidgetPreferences getInstance() {
        if (mInstance == null)
            throw new IllegalStateException("Must Initialize WidgetPreferences before using getInstance()");
        return mInstance;
    }

    public static void initialize(Context context) {
        if (mInstance == null)
            synchronized (WidgetPreferences.class) {
                if (mInstance == null)
                    mInstance = new WidgetPreferences(context);
            }
    }

    public void saveWidgetSource(int appWidgetId, CategorySourceData data) {
        // The two values go through separate editors, so each is applied on its own.
        saveIntPrefs(WIDGET_SOURCE_ID + appWidgetId, data.getSourceId());
        // The type is stored as its ordinal, so reordering SourceType changes what saved widgets
        // read back.
        saveIntPrefs(WIDGET_SOURCE_TYPE + appWidgetId, data.getSourceType().ordinal());
    }

    public int getWidgetSourceId(int appWidgetId) {
        // Returns 0 for a widget with no saved source.
        return getIntPrefs(WIDGET_SOURCE_ID + appWidgetId, 0);
    }

    /**
     * An unset type reads as -1 and throws ArrayIndexOutOfBoundsException.
     */
    public SourceType getWidgetSourceType(int appWidgetId) {
        return SourceType.values()[getIntPrefs(WIDGET_SOURCE_TYPE + appWidgetId, -1)];
    }

    public void saveWidgetSize(int appWidgetId, int width, int height) {
        // Width and height are written separately under their own keys.
        saveIntPrefs(WIDGET_WIDTH + appWidgetId, width);
        saveIntPrefs(WIDGET_HEIGHT + appWidgetId, height);
    }

    public int getWidgetWidth(int appWidgetId) {
        // Width and height both return 0 when unset.
        return getIntPrefs(WIDGET_WIDTH + appWidgetId, 0);
    }

    public int getWidgetHeight(int appWidgetId) {
        return getIntPrefs(WIDGET_HEIGHT + appWidgetId, 0);
    }

    public void removeSettingsById(int appWidgetId) {
        // All four keys go, so a reused widget id starts with no settings.
        removePrefs(WIDGET_SOURCE_ID + appWidgetId);
        removePrefs(WIDGET_SOURCE_TYPE + appWidgetId);
        removePrefs(WIDGET_WIDTH + appWidgetId);
        removePrefs(WIDGET_HEIGHT + appWidgetId);
    }
}
