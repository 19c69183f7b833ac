/*
 * Stand-in for the switch-backport SwitchPreference (org.jraf:android-switch-backport, served only as
 * an apklib): the platform's SwitchPreference, which every supported Android version has.
 */
package org.jraf.android.backport.switchwidget;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference {
    public SwitchPreference(Context context) {
        super(context);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
