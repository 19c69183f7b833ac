package ru.dormelor.bestru.utill;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.github.espiandev.showcaseview.ShowcaseView;

/**
 * Whether the tutorial overlays ("couch") of the announces list and of the full news are still to
 * be shown; each is shown until the user closes it (kept in the "bestru_config" preferences).
 */
public class CouchHelper {

	private static final String SETTINGS_NAME = "bestru_config";
	private static final String SHOW_ANNOUNCE_COUCH = "show_announce_couch";
	private static final String SHOW_FULL_COUCH = "show_full_couch";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
	}

	/** True when the announces overlay has been shown (so it is not to be shown again). */
	public static boolean isNeedShowAnnounce(Context context) {
		return !preferences(context).getBoolean(SHOW_ANNOUNCE_COUCH, true);
	}

	/** True when the full news overlay has been shown (so it is not to be shown again). */
	public static boolean isNeedShowFullNews(Context context) {
		return !preferences(context).getBoolean(SHOW_FULL_COUCH, true);
	}

	public static void neverShowCouch(Context context, ShowcaseView.ConfigOptions options) {
		showAnnounceCouch(context, false);
	}

	public static void neverShowFullCouch(Activity activity) {
		showFullCouch(activity, false);
	}

	public static void showAnnounceCouch(Context context, boolean show) {
		preferences(context).edit().putBoolean(SHOW_ANNOUNCE_COUCH, show).commit();
	}

	public static void showFullCouch(Context context, boolean show) {
		preferences(context).edit().putBoolean(SHOW_FULL_COUCH, show).commit();
	}
}
