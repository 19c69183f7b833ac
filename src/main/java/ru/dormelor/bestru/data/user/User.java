/*
 * Keeps the app user's profile, social login flags, push registration and assorted settings in one
 * private SharedPreferences file, reached through a lazily created process-wide singleton. Nearly
 * every accessor reads one key with a default or commits one key synchronously.
 * authByProfileResponce parses the server's profile JSON and spreads it across those setters.
 * logout and isAuth branch on the service strings "twitter", "vk-oauth" and "facebook" to the
 * matching SDK or Settings helper. Static helpers open the same file by name, so registration data
 * shares keys with the instance and is wiped by delete.
 */
package ru.dormelor.bestru.data.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.facebook.Session;
import com.facebook.internal.Utility;
import com.vk.sdk.VKSdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;

import ru.dormelor.bestru.logger.L;
import ru.dormelor.bestru.social.twitter.TwitterManager;
import ru.dormelor.bestru.utill.Analytics;
import ru.dormelor.bestru.utill.CookieUtil;
import ru.dormelor.bestru.utill.PredInstallStatHelper;
import ru.dormelor.bestru.utill.Settings;
import ru.dormelor.bestru.utill.http.HttpUtil;

public class User {
	private static final String PROPERTY_APP_VERSION = "appVersion";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String AUTH = "auth";
	private static final String PREFS_ENABLED_CATEGORY = "enabled_user%s_cat%s";
	
	/**
	 * Defaults to false until categoriesSetted(true) has been committed.
	 */
	public boolean getCategoriesSetted(){
		return mPreferences.getBoolean(PREFS_CATEGORIES_SETTED, false);
	}
	
	public void categoriesSetted(boolean v){
		// commit() writes on the calling thread and returns only when done; every setter here
		// works the same way, one key per commit.
		mPreferences.edit().putBoolean(PREFS_CATEGORIES_SETTED, v).commit();
	}
	public boolean getRegionSetted(){
		return mPreferences.getBoolean(PREFS_REGION_SETTED, false);
	}
	/**
	 * This overload only records the boolean region-chosen flag that getRegionSetted reads; the
	 * region string itself is written by setRegion(String).
	 */
	public void setRegion(boolean v){
		mPreferences.edit().putBoolean(PREFS_REGION_SETTED, v).commit();
	}
	private static final String PREFS_CATEGORIES_SETTED = "categoriesSetted";
	private static final String PREFS_REGION_SETTED = "PREFS_REGION_SETTED";
	/**
	 * Each constant carries the integer stored under the gender key, so changing these numbers
	 * would misread values already saved.
	 */
	public static enum Sex {

		MALE(0), FEMALE(1),UNKNOWN(2);

		private int mSex;

		Sex(int sex) {
			mSex = sex;
		}

		public int getSex() {
			return mSex;
		}

		public static Sex returnSexByInt(int sex) {
			// 0 maps to MALE, 1 maps to FEMALE, and any other value maps to UNKNOWN, including the
			// -1 that getGender uses when no gender is stored.
			return sex == 0 ? MALE : (sex == 1 ? FEMALE : UNKNOWN);
		}
	}

	/**
	 * Non-static inner class, so an instance needs an enclosing User (user.new Profile(...));
	 * every field is final and set once by the constructor.
	 */
	public class Profile {
		public static final String PREF_ID = "profile_Id";
		public final long id;
		public final String firstName;
		public final String lastName;
		public final String avatar;
		public final String email;
		public final boolean moderator;

		public Profile(long id, String firstName, String lastName, String avatar, String email,
				boolean moderator) {
			this.id = id;
			this.firstName = firstName;
			this.lastName = lastName;
			this.avatar = avatar;
			this.email = email;
			this.moderator = moderator;
		}
	}

	/**
	 * volatile so the unlocked read in getInstance sees a fully constructed User published by
	 * another thread.
	 */
	private static volatile User instance;
	/**
	 * Class.toString yields "class " followed by the fully qualified name, and that text becomes
	 * the log tag.
	 */
	private static final String TAG = User.class.toString();
	/**
	 * Captured at first construction and reused by isAuth, logout and the login analytics call.
	 */
	private Context mContext;

	/**
	 * Specify perferences namespace
	 */
	private static final String USER_PREFERENCES = "user_preferences";
	/**
	 * Single store behind all instance accessors, opened in MODE_PRIVATE under USER_PREFERENCES,
	 * the same file the static registration helpers open.
	 */
	private final SharedPreferences mPreferences;

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			// Looks up this app's own package; a NameNotFoundException is rethrown unchecked, and
			// storeRegistrationId and getRegistrationId do not catch it.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Values
	 */
	private static final String PREF_FIRST_NAME = "profile_FirstName";
	private static final String PREF_LAST_NAME = "profile_LastName";
	private static final String PREF_AVATAR = "profile_Avatar";
	private static final String PREF_MODERATOR = "profile_Moderator";
	private static final String PREF_EMAIL = "profile_Email";
	private static final String PREF_AGE = "age";
	private static final String PREF_GENDER = "gender";
	private static final String PREF_INTERESTS = "unterests";
	private static final String PREF_NEW_FEEDS = "new_feeds";
	private static final String PREF_LAST_MODIFIED = "last_modified";
	private static final String PREF_ETAG = "etag";
	private static final String PREF_LAST_UPDATED = "last_updated";
	private static final String PREF_IS_AUTH_FB = "is_auth_facebook";
	private static final String PREF_IS_AUTH_IN_APP = "is_auth_in_app";
	private static final String PREF_SESSION_ID = "session_id";
	private static final String PREF_CURRENT_AUTH_SOCIAL_KEY = "current_auth_social_key";
	private static final String PREF_SHOW_PUSH = "show_push";
	private static final String PREFS_SEND_SUBSCRIPTIONS_ORDER = "prefs_send_subscriptions_order";
	private static final String PREFS_USER_PROVIDER = "prefs_user_provider";
	private static final String PREFS_USER_ID = "userId";
	private static final String PREFS_FIRST_START = "firstStart";
	private static final String PREF_SAVE_TO_POCKET = "save_to_pocket";
	private static final String PREF_REGION = "pref_region";
	/**
	 * Static cache of the region string, shared by every caller in the process; filled lazily by
	 * getRegion and changed only by setRegion(String).
	 */
	private static String mRegion;
	private static final String PREF_NEVER_ASK_TO_SAVE_POKET = "pref_never_ask_to_save_poket";
	private static final String PREF_ADS_VERSION = "pref_ads_version";
	

	public long getLastSendOrderTimestamp() {
		// 0 means no timestamp has been recorded; the units are whatever the caller passes in.
		return mPreferences.getLong(PREFS_SEND_SUBSCRIPTIONS_ORDER, 0);
	}

	public void setLastSendOrderTimestamp(long time) {
		mPreferences.edit().putLong(PREFS_SEND_SUBSCRIPTIONS_ORDER, time).commit();
	}

	public String getId() {
		// Null until set; authByProfileResponce stores String.valueOf of the server's numeric id
		// here.
		return mPreferences.getString(PREFS_USER_ID, null);
	}

	public void setId(String id) {
		mPreferences.edit().putString(PREFS_USER_ID, id).commit();
	}

	public String getProvider() {
		return mPreferences.getString(PREFS_USER_PROVIDER, null);
	}

	public void setProvider(String name) {
		mPreferences.edit().putString(PREFS_USER_PROVIDER, name).commit();
	}

	public String getFirstName() {
		return mPreferences.getString(PREF_FIRST_NAME, null);
	}

	public void setFirstName(String firstName) {
		mPreferences.edit().putString(PREF_FIRST_NAME, firstName).commit();
	}

	public String getLastName() {
		return mPreferences.getString(PREF_LAST_NAME, null);
	}

	public void setLastName(String lastName) {
		mPreferences.edit().putString(PREF_LAST_NAME, lastName).commit();
	}

	public String getAvatar() {
		return mPreferences.getString(PREF_AVATAR, null);
	}

	public void setAvatar(String avatar) {
		mPreferences.edit().putString(PREF_AVATAR, avatar).commit();
	}

	public boolean isModerator() {
		return mPreferences.getBoolean(PREF_MODERATOR, false);
	}

	public void setModerator(boolean moderator) {
		mPreferences.edit().putBoolean(PREF_MODERATOR, moderator).commit();
	}

	public String getEmail() {
		return mPreferences.getString(PREF_EMAIL, null);
	}

	public void setEmail(String email) {
		mPreferences.edit().putString(PREF_EMAIL, email).commit();
	}

	public boolean isFirstStart() {
		// Defaults to true, so a fresh install or a cleared file reports a first start;
		// authByProfileResponce also forces it back to true when parsing fails.
		return mPreferences.getBoolean(PREFS_FIRST_START, true);
	}

	public void setFirstStart(boolean firstStart) {
		mPreferences.edit().putBoolean(PREFS_FIRST_START, firstStart).commit();
	}

	public boolean isAuthInApp() {
		return mPreferences.getBoolean(PREF_IS_AUTH_IN_APP, false);
	}

	public void setAuthInApp(boolean authApp) {
		mPreferences.edit().putBoolean(PREF_IS_AUTH_IN_APP, authApp).commit();
	}

	public int getAge() {
		// -1 stands for an age that was never set.
		return mPreferences.getInt(PREF_AGE, -1);
	}

	public void setAge(int age) {
		// Analytics is updated before the commit, so if that call throws, the stored age stays
		// unchanged.
		Analytics.setAge(age);
		mPreferences.edit().putInt(PREF_AGE, age).commit();
	}

	public Sex getGender() {
		int value_sex = mPreferences.getInt(PREF_GENDER, -1);
		return Sex.returnSexByInt(value_sex);
	}

	public void setGender(Sex sex) {
		// sex must be non-null because getSex() is dereferenced for the stored code, after
		// Analytics has already been called.
		Analytics.setGender(sex);
		mPreferences.edit().putInt(PREF_GENDER, sex.getSex()).commit();
	}

	public String getInterests() {
		return mPreferences.getString(PREF_INTERESTS, null);
	}

	public void setInterests(String interests) {
		mPreferences.edit().putString(PREF_INTERESTS, interests).commit();
	}

	public void setCurrentAuthSocialKey(String authSocialKey) {
		mPreferences.edit().putString(PREF_CURRENT_AUTH_SOCIAL_KEY, authSocialKey).commit();
	}

	public String getCurrentAuthSocialKey() {
		// Returns an empty string, not null, when no key has been stored.
		return mPreferences.getString(PREF_CURRENT_AUTH_SOCIAL_KEY, "");
	}

	public void setSessionId(String mSessionId) {
		mPreferences.edit().putString(PREF_SESSION_ID, mSessionId).commit();
	}

	public String getSessionId() {
		return mPreferences.getString(PREF_SESSION_ID, null);
	}

	public static User getInstance(Context application) {
		// Double checked locking singleton pattern
		User User = instance;
		// Only the first call's context is used; later calls return the existing instance and
		// ignore their argument.
		if (User == null) {
			synchronized (User.class) {
				User = instance;
				if (User == null)
					instance = User = new User(application);
			}
		}
		return User;
	}

	private User(Context application) {
		// Rejecting null here keeps mContext and mPreferences non-null for the object's whole
		// life.
		if (application == null)
			throw new NullPointerException("application can't be null");
		this.mContext = application;
		mPreferences = application.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
	}

    /**
     * Each service is answered by a different helper: "twitter" returns whatever a new
     * TwitterManager's login reports, "vk-oauth" the VK flag in Settings, "facebook" the local
     * Facebook flag; any other string, null included, yields false.
     */
    public boolean isAuth(String service) {
        if ("twitter".equals(service)) {
            TwitterManager managerTwitter = new TwitterManager();
            return managerTwitter.login(mContext);
        } else if ("vk-oauth".equals(service)) {
            Settings mSettings = new Settings(mContext);
            return mSettings.isAuthVk();
        } else if ("facebook".equals(service)) {
            return isAuthFacebook();
        }
        return false;
    }

    public boolean isTwitterAuth(){
    	Settings mSettings = new Settings(mContext);
        return mSettings.isAuthTwitter();
    }
    public boolean isFacebookAuth(){
    	return isAuthFacebook();
    }
    public boolean isVkontakteAuth(){
    	Settings mSettings = new Settings(mContext);
        return mSettings.isAuthVk();
    }
    public void logout(String service){
    	// Each branch acts only when that service currently reports as logged in, so a repeated
    	// logout or an unknown service string changes nothing.
    	Settings mSettings = new Settings(mContext);
    	  if ("twitter".equals(service)) {
    		  if(isTwitterAuth()){
    			  mSettings.logoutTwitter();
    			  // Cookies are cleared for both hosts in plain and dot-prefixed form, four domain
    			  // strings in total.
    			  CookieUtil.clearCookiesForDomain(mContext, "https://twitter.com");
    			  CookieUtil.clearCookiesForDomain(mContext, "https://.twitter.com");
    			  CookieUtil.clearCookiesForDomain(mContext, "https://mobile.twitter.com");
    			  CookieUtil.clearCookiesForDomain(mContext, "https://.mobile.twitter.com");
    		  }
          } else if ("vk-oauth".equals(service)) {
              if(isVkontakteAuth()){
            	  mSettings.logoutVk();
            	  VKSdk.logout();
              }
          } else if ("facebook".equals(service)) {
        	  if(isFacebookAuth()){
        		  // The active session may be absent, hence the null check; tokens and cookies are
        		  // cleared first, then the active session is dropped and the local flag reset.
        		  Session session = Session.getActiveSession();
        		  if (session != null) {
        			  session.closeAndClearTokenInformation();
        		  }
        		  Utility.clearFacebookCookies(mContext);
        		  Session.setActiveSession(null);
        		  authWithFacebook(false);
        		  // Removes the composite key "userId" + "auth" + "facebook", i.e.
        		  // "userIdauthfacebook", the same naming scheme authWithTwitter and
        		  // authWithVkontakte write.
        		  mPreferences.edit().remove(PREFS_USER_ID+AUTH+"facebook").commit();
        	  }
          }
    }

	/**
	 * Returns 0 for a null response, the server's "code" when status is not "ok" and a code is
	 * present, 200 after a login with a positive id, and -1 otherwise. Example:
	 * {"status":"error","code":401} returns 401 and clears the in-app auth flag.
	 */
	public int authByProfileResponce(String serverResponse) {
    	int code = -1;
        if (serverResponse == null) {
            code = 0;
        } else {
            try {
                JSONObject jsonObject = new JSONObject(serverResponse);
                // A missing status defaults to "cancel"; a non-ok status without a "code" key
                // still goes on to the profile branch below.
                String status = jsonObject.optString("status", "cancel");
                if (!"ok".equalsIgnoreCase(status) && jsonObject.has("code")) {
                    code = jsonObject.optInt("code", -1);
                    setAuthInApp(false);
                } else {
                    long id = jsonObject.optLong("id");
                    String profileFirstName = jsonObject.optString("first_name");
                    String profileLastName = jsonObject.optString("last_name");
                    String profileEmail = jsonObject.optString("email");
                    String avatar = jsonObject.optString("avatar");
                    String profileRegion = jsonObject.optString("region");
                    boolean isModerator = jsonObject.optBoolean("moderator");
                    // Unlike the opt* reads, getJSONArray throws when "providers" is absent or not
                    // an array, which reaches the JSONException handler and returns -1.
                    JSONArray providers = jsonObject.getJSONArray("providers");
                    String providerName;
                    // The first listed provider is kept: ["vk-oauth","facebook"] stores
                    // "vk-oauth", while an empty array stores "anews".
                    if (providers.length() > 0) {
                        providerName = providers.getString(0);
                    } else {
                        providerName = "anews";
                    }
                    // Profile fields are committed before the id is checked, so a response with id
                    // 0 (optLong's default when missing) still overwrites the stored profile,
                    // returns -1 and leaves the auth flag as it was.
                    setId(String.valueOf(id));
                    setFirstName(profileFirstName);
                    setLastName(profileLastName);
                    setEmail(profileEmail);
                    setModerator(isModerator);
                    setAvatar(avatar);
                    // region is a String here, so this resolves to setRegion(String) and also
                    // refreshes the static cache; a missing "region" is stored as optString's
                    // empty default.
                    setRegion(profileRegion);
                    setProvider(providerName);
                    if (id > 0L) {
                        // Only reached for a positive id: the login analytics event, then the
                        // in-app auth flag, then the post-login stat check, in that order.
                        Analytics.trackEvent(mContext, "login", "User and settings", "Login",
                                providerName, Analytics.buildParamsForLogin(mContext, providerName));
                        setAuthInApp(true);
                        PredInstallStatHelper.INSTANCE.checkAndSendAfterLogin(mContext);
                        code = 200;
                    }
                }
            } catch (JSONException e) {
            	// Both handlers reset to a logged-out, first-start state; the generic catch also
            	// covers runtime failures thrown by the setters and analytics calls above.
            	L.e(e);
                setAuthInApp(false);
                setFirstStart(true);
                code = -1;
            } catch (Exception e) {
            	L.e(e);
                setAuthInApp(false);
                setFirstStart(true);
                code = -1;
            }
        }
        return code;
	}

	public boolean isAuthFacebook() {
		return mPreferences.getBoolean(PREF_IS_AUTH_FB, false);
	}

	public void authWithFacebook(boolean span) {
		// Writes the flag read by isAuthFacebook and isAuth("facebook"); logout passes false to
		// clear it.
		mPreferences.edit().putBoolean(PREF_IS_AUTH_FB, span).commit();
	}
	public void authWithTwitter() {
		// Writes true under "userIdauthtwitter"; isTwitterAuth reads Settings, not this key.
		mPreferences.edit().putBoolean(PREFS_USER_ID+AUTH+"twitter", true).commit();
	}
	public void authWithVkontakte() {
		mPreferences.edit().putBoolean(PREFS_USER_ID+AUTH+"vk-oauth", true).commit();
	}

	public void delete() {
		// Removes every key in the shared file, including the push registration id and app version
		// written by the static helpers.
		mPreferences.edit().clear().commit();
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	public static void storeRegistrationId(Context context, String regId) {
		// Opens the file by name rather than through the singleton, so it works before getInstance
		// has ever been called.
		final SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES, Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		// The version is saved next to the id so getRegistrationId can reject an id registered
		// under a different build.
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Gets the current registration ID for application, if there is one.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID or it was stored on another app version.
	 */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(USER_PREFERENCES,
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // A registration ID stored on another app version is not used
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        // A missing version reads as Integer.MIN_VALUE, which cannot equal a real versionCode, so
        // an id stored without a version is rejected too.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

	public void setLastModified(long timeModifate) {
		mPreferences.edit().putLong(PREF_LAST_MODIFIED, timeModifate).commit();
	}

	public long getLastModified() {
		// Defaults to -1 when never set, whereas getLastUpdated defaults to 0.
		return mPreferences.getLong(PREF_LAST_MODIFIED, -1);
	}

	public void setETag(String eTag) {
		mPreferences.edit().putString(PREF_ETAG, eTag).commit();
	}

	public String getETag() {
		return mPreferences.getString(PREF_ETAG, null);
	}

	public void setLasUpdated(long timeModifate) {
		mPreferences.edit().putLong(PREF_LAST_UPDATED, timeModifate).commit();
	}

	public long getLastUpdated() {
		return mPreferences.getLong(PREF_LAST_UPDATED, 0);
	}

    public void setNewFeeds(Map<String, Map<String, Integer>> new_feeds) {
        String hashMapLikeString = "";
        try {
            // The argument must really be a HashMap, or the cast throws ClassCastException; the
            // map is Java-serialized and Base64-encoded into one string. If serialization throws
            // IOException, an empty string replaces the previous value.
            hashMapLikeString = toString((HashMap<String, Map<String, Integer>>) new_feeds);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mPreferences.edit().putString(PREF_NEW_FEEDS, hashMapLikeString).commit();
    }

    public Map<String, Map<String, Integer>> getNewFeeds() {
        // Returns null when nothing was stored or when decoding or deserialization fails; the cast
        // is unchecked, so a wrongly typed object only fails later, when its contents are used.
        String hashMapLikeString = mPreferences.getString(PREF_NEW_FEEDS, null);

        Map<String, Map<String, Integer>> outputMap = null;
        if (hashMapLikeString == null) {
            return outputMap;
        }
        try {
            outputMap = (Map<String, Map<String, Integer>>) fromString(hashMapLikeString);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return outputMap;
    }

    private static Object fromString(String s) throws IOException, ClassNotFoundException {
        // Undoes toString: Base64 decode with the same DEFAULT flags, then read back exactly one
        // serialized object.
        byte[] data = Base64.decode(s, Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object o = ois.readObject();
        ois.close();
        return o;
    }

    private static String toString(Serializable o) throws IOException {
        // Serializes into memory, then Base64-encodes with DEFAULT flags, whose inserted line
        // breaks Base64.decode accepts when reading back.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        oos.close();
        return new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
    }

	
	public void setNeedShowPush(boolean show) {
		mPreferences.edit().putBoolean(PREF_SHOW_PUSH, show).commit();
	}

	public boolean isNeedShowPush() {
		// Defaults to true, so pushes are shown until explicitly turned off.
		return mPreferences.getBoolean(PREF_SHOW_PUSH, true);
	}

	public static void sendPushRegistrationIdToBackend(Context ctx, String regId) throws Exception {
		// Registers the device with an HTTP GET that carries the push id, the hex-encoded
		// ANDROID_ID and Build.DEVICE; network exceptions reach the caller, and a response with an
		// invalid status is only left unlogged.
		HttpUtil http = new HttpUtil(ctx);
		String android_id = android.provider.Settings.Secure.getString(ctx.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID); 
		// ANDROID_ID must be non-null here, since the conversion calls toCharArray on it.
		android_id = convertStringToHex(android_id);// must be hex
		String url = "http://api.feedservice.example/api/v1/register_device.json?registration_id=" + regId + "&device_id="
				+ android_id + "&name=" + Build.DEVICE;
		L.d("registration device url: '" + url+"'");
		ResponseEntity<String> responce = http.getRequest(url);
		if (HttpUtil.isValidStatusCode(responce)) {
			L.d("registration device responce: '" + responce.getBody() + "'");
		}
	}

	private static String convertStringToHex(String str){
		  // Appends each char's code in lowercase hex with no padding: "a1" gives "61" + "31" =
		  // "6131", while a char below 0x10 contributes a single digit.
		  char[] chars = str.toCharArray();
		  StringBuffer hex = new StringBuffer();
		  for(int i = 0; i < chars.length; i++){
		    hex.append(Integer.toHexString((int)chars[i]));
		  }
		  return hex.toString();
		}
	
	private void sendPushUnregistrationToBackend(Context ctx, String regId) throws ConnectTimeoutException, IOException, TimeoutException {
		// Derives the device id the same way as registration; the response is discarded, so only a
		// thrown exception signals failure.
		HttpUtil http = new HttpUtil(ctx);
		String android_id = android.provider.Settings.Secure.getString(ctx.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID); 
		android_id = convertStringToHex(android_id);
		String url = "http://api.feedservice.example/api/v1/unregister_device.json?device_id="
				+ android_id;
		http.getRequest(url);
	}

    public String getRegion() {
        // Reads the preference once per process, defaulting to "ru"; later calls return the cached
        // static value.
        if (mRegion == null) {
            mRegion = mPreferences.getString(PREF_REGION, "ru");
        }
        return mRegion;
    }

	public void setRegion(String region) {
		 // Commits first and then updates the cache, so the next getRegion returns the new value
		 // without reading the file again.
		 mPreferences.edit().putString(PREF_REGION, region).commit();
		 mRegion = region;
	}

	public boolean getSaveToPocket() {
		return mPreferences.getBoolean(PREF_SAVE_TO_POCKET, false);
	}
	public void setSaveToPocket(boolean saveToPocket) {
		mPreferences.edit().putBoolean(PREF_SAVE_TO_POCKET, saveToPocket).commit();
	}

	public boolean getNeverAskToSavePoket() {
		return mPreferences.getBoolean(PREF_NEVER_ASK_TO_SAVE_POKET, false);
	}

	public void setNeverAskToSavePoket(boolean save) {
		mPreferences.edit().putBoolean(PREF_NEVER_ASK_TO_SAVE_POKET, save).commit();
	}

	public String getAdsVersion() {
		// Returns "v2" when no ads version has been stored.
		return mPreferences.getString(PREF_ADS_VERSION, "v2");
	}
	
	public void setAdsVersion(String ads_version){
		mPreferences.edit().putString(PREF_ADS_VERSION, ads_version).commit();
	}
}
