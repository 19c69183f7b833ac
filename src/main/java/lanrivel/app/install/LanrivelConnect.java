/*
 * Reads the pending-send flag from the "LanrivelPrefrences" store, and only when the flag is
 * "needSendReferrerToLanrivel" does it build a tracking path from manifest meta-data plus the
 * stored referral. It then runs a ReferrerSender task with that path. LanrivelReceiver sets the
 * flag and calls in here. Once the task completes, the flag becomes "sendingOk", so later calls
 * return early until another broadcast sets it again.
 */
package lanrivel.app.install;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 
 * Sends the stored install referral to Lanrivel.
 */
public final class LanrivelConnect {

	/**
	 * A value of 2 makes both logInfo and logDebug true, 1 keeps only logDebug, and 0 turns both
	 * off.
	 */
	final static int	logLevel	= 2;	// 2 = info

	/**
	 * This stays false independently of logLevel, so every error and path log guarded by it is
	 * skipped.
	 */
	final static boolean	logErrors			= false;

	final static boolean	logInfo		= logLevel > 1;

	final static boolean	logDebug	= logLevel > 0;

	public static void getConnectInstance(final Context context) {
		
		final SharedPreferences prefs = context.getSharedPreferences("LanrivelPrefrences", Context.MODE_PRIVATE);
		
		final String receiverDone = prefs.getString("LanrivelReceiverDone", null);
		if (logInfo) Log.i("LanrivelAppListener", "receiverDone = " + receiverDone);

		// A missing flag or one already set to "sendingOk" both defer. This keeps a referral from
		// being sent twice for one broadcast.
		if(null == receiverDone || !receiverDone.equals("needSendReferrerToLanrivel")) {
			if (logInfo) Log.i("LanrivelAppListener", "Re Referral yet - deferring..");
			return;
		}
		
		if (logInfo) Log.i("LanrivelAppListener", "Sending to Lanrivel");
		
		final String path = buildTrackingPath(context);
	   
	   // onPostExecute writes "sendingOk" whatever the Boolean result is, so a failed send is not
	   // retried by later calls. The path passed in can be null when buildTrackingPath bails out.
	   new ReferrerSender() {
		   @Override
		   protected void onPostExecute(Boolean result) {
			   final SharedPreferences.Editor editor = prefs.edit();
			   editor.putString("LanrivelReceiverDone", "sendingOk");
			   editor.commit();
    			
			   super.onPostExecute(result);
   		}
	   }.execute(new String[] { path });
	}
	
	/**
	 * Returns null when APP_NAME, LANRIVEL_TRACKING_ID or the stored referral is missing or empty,
	 * or when the meta-data can't be read. With tracking id "abc" and referral "referrer=x", the
	 * path is "/abc/?referrer=x".
	 */
	private static String buildTrackingPath(final Context context) {
	   String enAppName = null;
	   String trackingId = null;
	   String referrer = null;
	   String path = null;

	   try {
		   final ApplicationInfo apInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		   
		   // When the application info or its meta-data bundle is absent, path stays null and is
		   // returned as such.
		   if (apInfo != null && apInfo.metaData != null) {
			   String appName = apInfo.metaData.getString("APP_NAME");
			   if (appName == null || appName.equals("")) {
				   if (logErrors) Log.e("LanrivelAppListener", "APP_NAME can't be empty.");
				   return null;
			   }
			   
			   enAppName = appName.trim();    			
			   
			   trackingId = apInfo.metaData.getString("LANRIVEL_TRACKING_ID");
			   if (trackingId == null || trackingId.equals("")) {
				   if (logErrors) Log.e("LanrivelAppListener", "LANRIVEL_TRACKING_ID can't be empty.");
				   return null;
			   }
			   
			   trackingId = trackingId.trim();
			   
			   final SharedPreferences installPrefrences = context.getSharedPreferences("LanrivelPrefrences", 0);
			   
			   referrer = installPrefrences.getString("LanrivelInstallReferral", null);
			   if (referrer == null || referrer.equals("")) {
				   if (logErrors) Log.e("LanrivelAppListener", "referral can't be empty.");
				   return null;
			   }
			   
			   path = "/" + trackingId + "/?" + referrer;
			   if (logErrors) Log.d("LanrivelAppListener", path);
		   }
	   } catch (PackageManager.NameNotFoundException e) {
		   // The exception is caught here, so the method falls through and returns the still-null
		   // path.
		   e.printStackTrace();
		   if (logErrors) Log.e("LanrivelAppListener", "Add APP_ID to AndroidManifest.xml file. For more detail integration document.");
	   }
	   
	   return path;
	}
	
}
