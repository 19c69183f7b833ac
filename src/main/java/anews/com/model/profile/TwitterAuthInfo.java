/*
 * Reports a Twitter login outcome as a boolean through setData: true on success and false on
 * failure. init must receive the TwitterLoginButton before onResult is called, because onResult
 * forwards the activity result to that button, which then invokes the stored callback.
 */
package anews.com.model.profile;

import android.content.Intent;
import android.view.View;

import anews.com.network.SimpleModel;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class TwitterAuthInfo extends SimpleModel<Boolean,Void> {

    private TwitterLoginButton mLoginButton;
    
    private Callback<TwitterSession> mTwitterCallBack = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            setData(true);
        }

        @Override
        public void failure(TwitterException exception) {
            setData(false);
        }
    };

    public void init(View view) {
        // The cast throws ClassCastException if the view is not a TwitterLoginButton.
        mLoginButton = (TwitterLoginButton) view;
        mLoginButton.setCallback(mTwitterCallBack);
    }

    public void onResult(int requestCode, int requestResult, Intent data) {
        mLoginButton.onActivityResult(requestCode, requestResult, data);
    }

    // Login is started by the TwitterLoginButton itself.
    public void auth() {

    }
}
