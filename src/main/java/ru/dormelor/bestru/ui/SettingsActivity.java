/*
 * The settings screen of the older version: hosts a SettingsFragment. The fragment sets this
 * activity's result (action_settings: fonts, logout, region, tips) for the announces screen.
 */
package ru.dormelor.bestru.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ru.dormelor.bestru.ui.fragment.SettingsFragment;

public class SettingsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, new SettingsFragment())
					.commit();
		}
	}
}
