/*
 * Stand-in for the older ShortcutBadger API (package com.shortcutBadger, not served): hands the
 * count on to the served library, me.leolin:ShortcutBadger (0 clears the launcher badge).
 */
package com.shortcutBadger;

import android.content.Context;

public final class ShortcutBadger {
    private ShortcutBadger() {
    }

    public static void setBadge(Context context, int count) {
        me.leolin.shortcutbadger.ShortcutBadger.applyCount(context, count);
    }
}
