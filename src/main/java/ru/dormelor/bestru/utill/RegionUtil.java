/*
 * withTop returns true unless the user's stored region equals either of two region strings from
 * resources.
 */
package ru.dormelor.bestru.utill;

import android.content.Context;

import anews.com.R;

import ru.dormelor.bestru.data.user.User;

public class RegionUtil {
    public static boolean withTop(Context context){
        User data = User.getInstance(context);
        return !data.getRegion().equals(context.getString(R.string.str_region_sw)) && !data.getRegion().equals(context.getString(R.string.str_region_fr));
    }
}
