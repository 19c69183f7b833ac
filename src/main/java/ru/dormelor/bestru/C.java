package ru.dormelor.bestru;

import ru.dormelor.bestru.utill.Settings;

/**
 * Constants of the app.
 */
public class C {

	public static class SOCIAL {
		/** The VK permissions the app asks for (the same as Settings.sMyScope). */
		public static final String[] VK_SCOPE = Settings.sMyScope;
	}
}
