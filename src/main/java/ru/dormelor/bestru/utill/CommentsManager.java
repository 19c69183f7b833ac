package ru.dormelor.bestru.utill;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the full news shows its comments (a user setting kept in the "bestru_config" preferences).
 */
public class CommentsManager {

	private static final String SETTINGS_NAME = "bestru_config";
	private static final String COMMENTS_HIDDEN = "comments_hidden";

	/** Told when the user agrees to the comment rules and the comments are to appear. */
	public interface CommentsDialogListener {
		void onCommentsAppearClick();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(SETTINGS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isCommentsHidden(Context context) {
		return preferences(context).getBoolean(COMMENTS_HIDDEN, false);
	}

	/** Hidden comments are shown, shown ones hidden. */
	public static void changeCommentsVisibility(Context context) {
		preferences(context).edit().putBoolean(COMMENTS_HIDDEN, !isCommentsHidden(context)).commit();
	}
}
