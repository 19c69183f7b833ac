package ru.dormelor.bestru.social.twitter;

import android.content.Context;

import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.utill.Settings;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

/**
 * The Twitter session: a twitter4j client (consumer key from twitter4j's own configuration) with
 * the user's access token kept in Settings.
 */
public class TwitterManager {

	private Twitter mTwitter;

	public Twitter initTwitter(Context context) {
		if (mTwitter == null) {
			mTwitter = new TwitterFactory().getInstance();
		}
		return mTwitter;
	}

	/**
	 * Signs the client in with the stored access token; false when there is none.
	 */
	public boolean login(Context context) {
		Settings settings = new Settings(context);
		String token = settings.getTwitterAccessToken();
		String secret = settings.getTwitterTokenSecret();
		if (token == null || secret == null) {
			return false;
		}
		try {
			initTwitter(context).setOAuthAccessToken(new AccessToken(token, secret));
		} catch (IllegalStateException e) {
			// the client already holds this user's token
		}
		return true;
	}

	public void logout(Context context) {
		saveToken(context, null);
		saveSecret(context, null);
		mTwitter = null;
	}

	public void saveToken(Context context, String token) {
		new Settings(context).setTwitterAccessToken(token);
	}

	public void saveSecret(Context context, String secret) {
		new Settings(context).setTwitterTokenSecret(secret);
	}

	/**
	 * The signed-in user's home timeline, or null when not signed in or on an error.
	 */
	public ResponseList<Status> getTweets(Context context) {
		if (!login(context)) {
			return null;
		}
		try {
			return mTwitter.getHomeTimeline();
		} catch (TwitterException e) {
			L.e(e);
			return null;
		}
	}
}
