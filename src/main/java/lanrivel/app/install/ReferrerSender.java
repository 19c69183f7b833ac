package lanrivel.app.install;

import android.os.AsyncTask;

/**
 * Sends the install referral path (see LanrivelConnect) to the Lanrivel install tracker. The app
 * names no tracker host, so nothing is sent and the result is false.
 */
public class ReferrerSender extends AsyncTask<String, Void, Boolean> {

	@Override
	protected Boolean doInBackground(String... paths) {
		return false;
	}
}
