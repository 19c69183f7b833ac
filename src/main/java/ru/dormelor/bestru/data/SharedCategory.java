/*
 * Category preset with id -4 and region default_region, titled from the str_unknown_title string
 * resource.
 */
package ru.dormelor.bestru.data;

import android.content.Context;

import anews.com.R;

public class SharedCategory extends Category {

	private static final long serialVersionUID = 4744207103135419919L;

	public SharedCategory(Context context) {
		super(-4, "default_region", context.getString(R.string.str_unknown_title));
	}

}
