/*
 * Gets a Google OAuth token for a device account in two steps. auth opens the system account
 * chooser, limited to Google accounts. The caller then passes the chooser's result to onResult,
 * which fails at once with AuthError when the result is cancelled or empty. Otherwise onResult
 * asks AccountManager for an email-scope token on an IO thread and publishes it with setData on
 * the main thread.
 */
package anews.com.model.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.concurrent.Callable;

import anews.com.App;
import anews.com.network.ModelError;
import anews.com.network.SimpleModel;
import anews.com.network.exceptions.ModelThrowException;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Google sign-in through the device's accounts: the fragment starts the account picker (request code
 * 1003, so the choice reaches its onActivityResult with no listener needed), and the data is the
 * chosen account's token.
 */
public class GoogleAuthInfo extends SimpleModel<Object, Void> {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String TOKEN_SCOPE = "oauth2:email";
    private static final int REQUEST_CODE_CHOOSE_ACCOUNT = 1003;

    public void auth(Fragment fragment) {
        fragment.startActivityForResult(AccountManager.newChooseAccountIntent(null, null, new String[]{GOOGLE_ACCOUNT_TYPE},
                null, null, null, null), REQUEST_CODE_CHOOSE_ACCOUNT);
    }

    public void onResult(int resultCode, final Intent data) {
        // A cancelled chooser or a missing intent ends here before startNewRequest, so no request
        // is started for it.
        if (resultCode != Activity.RESULT_OK || data == null) {
            setError(ModelError.AuthError);
            return;
        }
        startNewRequest();
        Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                Account account = new Account(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME), GOOGLE_ACCOUNT_TYPE);
                // blockingGetAuthToken waits on AccountManager and must stay off the main thread,
                // which is why it sits inside the IO stream. With notifyAuthFailure true, a failed
                // authentication shows a system notification and returns null.
                String token = AccountManager.get(App.getInstance()).blockingGetAuthToken(account, TOKEN_SCOPE, true);
                // That null return is reported as AuthError.
                if (token == null) throw new ModelThrowException(ModelError.AuthError);
                return token;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object token) {
                        setData(token);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        setError(e);
                    }
                });
    }
}
