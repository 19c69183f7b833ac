/*
 * Reports the outcome of a Facebook login as a boolean through SimpleModel's setData. The result
 * is true only when a successful login carries an access token, and false on cancel, error or a
 * missing token. init must run before auth: it stores the fragment that auth launches login from,
 * and it registers the callback with the caller's CallbackManager, which has to receive the
 * activity results for the callback to fire.
 */
package anews.com.model.profile;

import androidx.fragment.app.Fragment;

import anews.com.network.SimpleModel;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

public class FaceBookAuthInfo extends SimpleModel<Boolean, Void> {

    private Fragment mFragment;

    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            if(loginResult.getAccessToken() != null) {
                setData(true);
            } else {
                setData(false);
            }
        }

        @Override
        public void onCancel() {
            setData(false);
        }

        @Override
        public void onError(FacebookException error) {
            if (error instanceof FacebookAuthorizationException) {
                // On an authorization error while a token is still cached, the stale session is
                // logged out and login is retried. setData(false) still runs afterwards, so
                // observers see a failure before the retry resolves.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                    auth();
                }
            }
            setData(false);
        }
    };

    public void init(Fragment fragment, CallbackManager callbackManager) {
        mFragment = fragment;
        LoginManager.getInstance().registerCallback(callbackManager, mFacebookCallback);
    }

    public void auth() {
        startNewRequest();
        // Asks only for the public_profile and email read permissions.
        LoginManager.getInstance().logInWithReadPermissions(mFragment, Arrays.asList("public_profile","email"));
    }
}
