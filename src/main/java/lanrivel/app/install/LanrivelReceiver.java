/*
 * Handles the install-referrer broadcast by turning its "referrer" extra into a "referrer=..."
 * query fragment, or into "referrer=organic" when the intent has no extras. It stores that
 * fragment with the pending-send flag and then asks LanrivelConnect to send it. After that, it
 * hands the same intent to further receiver classes named in this receiver's manifest meta-data.
 * As a result, those receivers run only after the local save and send attempt.
 */
package lanrivel.app.install;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class LanrivelReceiver extends BroadcastReceiver {

	public void onReceive(final Context context, final Intent intent) {
		
		if (LanrivelConnect.logInfo) Log.i("LanrivelReceiver", "Received Referrral Intent");

		final Bundle extras = intent.getExtras();
		if (extras != null) {
			String referrer = extras.getString("referrer");

			// If the extras lack a "referrer" key, the value stays null. saveReferrer then keeps
			// whatever referral was stored earlier but still raises the send flag.
			if (referrer != null) {
				try {
					// The whole raw value is URL-encoded before the prefix is added. For example,
					// "utm_source=x&utm_medium=y" becomes
					// "referrer=utm_source%3Dx%26utm_medium%3Dy".
					referrer = URLEncoder.encode(referrer, "utf-8");
					referrer = "referrer=" + referrer;
				} catch (final UnsupportedEncodingException e) {
					referrer = "referrer=bad_encode";
				}
			}
			
			if (LanrivelConnect.logInfo) Log.i("LanrivelReceiver", "Referral URI: " + referrer);

			if (LanrivelConnect.logInfo) Log.i("LanrivelReceiver", "Cached Referral URI: " + referrer);				

			
			saveReferrer(context, referrer);
			
			LanrivelConnect.getConnectInstance(context);
			
			if (LanrivelConnect.logInfo) Log.i("LanrivelReceiver", "End");
			
		} else {
			// An intent with no extras at all is recorded as organic instead of being skipped.
			String referrer = "referrer=organic";
			if (LanrivelConnect.logInfo) Log.i("LanrivelReceiver", "Referral URI: " + referrer);
			if (LanrivelConnect.logInfo) Log.i("LanrivelReceiver", "Cached Referral URI: " + referrer);

			saveReferrer(context, referrer);
			
			LanrivelConnect.getConnectInstance(context);
		}			

		forwardToReceivers(context, intent);
	}
	

	private static void saveReferrer(final Context context, final String referrer) {
		   final SharedPreferences.Editor editor = context.getSharedPreferences("LanrivelPrefrences", Context.MODE_PRIVATE).edit();

		   // A null referral leaves any previously stored value in place rather than clearing it.
		   if(referrer != null) {
			   editor.putString("LanrivelInstallReferral", referrer);
		   }

		   // The flag is written in the same commit as the referral, so getConnectInstance, called
		   // right after, sees both.
		   editor.putString("LanrivelReceiverDone", "needSendReferrerToLanrivel");

		   editor.commit();
	}
   
	
	// Passes the install intent on to every receiver class listed in this receiver's meta-data
	private static void forwardToReceivers(Context context, Intent intent) {
		try {
			String currReceiver = "";
			final PackageManager pm = context.getPackageManager();
			if (pm != null) {
				final ComponentName myComp = new ComponentName(context, "lanrivel.app.install.LanrivelReceiver");
				final ActivityInfo myInfo = pm.getReceiverInfo(myComp, PackageManager.GET_META_DATA);

				if (myInfo != null && myInfo.metaData != null) {
					final Set<String> recNames = myInfo.metaData.keySet();
					if (recNames != null) {
						// Each meta-data value is taken as a class name, loaded by reflection, and
						// created through its no-argument constructor. Its onReceive gets this
						// same context and intent. A value that is missing, not a class, or not a
						// BroadcastReceiver throws inside the inner try, and the loop then moves
						// on to the next key.
						for (String recName : recNames) {
							try {
								currReceiver = myInfo.metaData.getString(recName);
								BroadcastReceiver realRec = (BroadcastReceiver) Class.forName(currReceiver).newInstance();
								if (realRec != null) {
									realRec.onReceive(context, intent);
									final String msg = "Successfully forwarded install notification to " + currReceiver;
									if (LanrivelConnect.logInfo && LanrivelConnect.logInfo) Log.d("LanrivelReceiver", msg);
								}
    						}
    						catch (Exception e) {
    							final String msg = "Could not forward Market's INSTALL_REFERRER intent to " + currReceiver;
    							if (LanrivelConnect.logInfo) Log.w("LanrivelReceiver", msg, e);
    						}
						}
					}
				}
			}
		} catch (Exception e) {
			// This outer catch mainly covers getReceiverInfo failing when the component name can't
			// be resolved.
			Log.w("LanrivelReciever", "Unhandled exception while forwarding install intents.  " + "Possibly lost some install information.", e);
		}
	}
	
}
