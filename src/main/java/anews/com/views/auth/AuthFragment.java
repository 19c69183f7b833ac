/*
 * Runs the login form inside AuthActivity: email and password sign-in, Google sign-in, and links
 * that ask the activity to show the reset or create-account screen. The three model objects are
 * fetched in onCreateView and listened to between onResume and onPause, and their state changes
 * drive the UI. While the password login is updating, the form is swapped for a progress spinner;
 * once it settles, the activity's completeAuth ends the flow. Google sign-in runs as a chain:
 * permission request, model call, an optional extra activity, then a token handed to the
 * password-login model.
 */
package anews.com.views.auth;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.model.profile.AuthInfo;
import anews.com.model.profile.GoogleAuthInfo;
import anews.com.model.profile.VKAuthInfo;
import anews.com.model.profile.dto.UserProfileData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppFragment;
import anews.com.utils.AppUtils;
import anews.com.utils.ui.CircularProgressView;

public class AuthFragment extends AppFragment implements View.OnClickListener {
    public static final String TAG = "AuthFragment";

    public static final int REQUEST_GET_ACCOUNT = 755;

    public static final int COMPLETE_AUTHORIZATION_REQUEST_CODE_GOOGLE = 756;

    /**
     * Permission requested before Google sign-in when AppUtils reports it is not yet granted.
     */
    public static final String[] LOCATION_PERMISSION = {Manifest.permission.GET_ACCOUNTS};

    private AuthInfo mAuthInfo;
    private VKAuthInfo mVKAuthInfo;
    private GoogleAuthInfo mGoogleAuthInfo;

    public EditText mEditTextEmail;
    public EditText mEditTextPassword;
    private CircularProgressView mProgressView;

    private View mViewAuthContainer;
    private View mViewEmail;
    private View mViewPassword;

    public AuthFragment() {

    }

    public static AuthFragment newInstance() {
        AuthFragment fragment = new AuthFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View parent = inflater.inflate(R.layout.fragment_auth, container, false);

        // The model objects are taken here, so onResume, which registers listeners on them, relies
        // on the view having been created first.
        mAuthInfo = getModel().getAuthInfo();

        mVKAuthInfo = getModel().getVKInfo();

        mGoogleAuthInfo = getModel().getGoogleAuthInfo();

        mEditTextEmail = (EditText) parent.findViewById(R.id.edit_text_email);

        mEditTextPassword = (EditText) parent.findViewById(R.id.edit_text_password);

        parent.findViewById(R.id.text_forgot_password).setOnClickListener(this);

        parent.findViewById(R.id.button_sign_in).setOnClickListener(this);
        parent.findViewById(R.id.button_new_account).setOnClickListener(this);
        parent.findViewById(R.id.button_login_google).setOnClickListener(this);

        mViewEmail = parent.findViewById(R.id.text_input_layout_email);
        mViewPassword = parent.findViewById(R.id.text_input_layout_password);

        setActionBarTitle(R.string.text_auth_title);
        mViewAuthContainer = parent.findViewById(R.id.view_auth_container);

        mProgressView = parent.findViewById(R.id.progress_view);
        return parent;
    }

    private ModelBase.Listener mAuthListener = new ModelBase.Listener<UserProfileData, Void>() {
        @Override
        public void onStateChanged(ModelData<UserProfileData, Void> embedded) {
            // Any state change with no request in flight counts as a finished login and leaves
            // through completeAuth. Otherwise, while updating or under another host, the form and
            // spinner are toggled to match the updating flag.
            if (!mAuthInfo.isUpdating() && getActivity() instanceof AuthActivity) {
                ((AuthActivity) getActivity()).completeAuth();
            } else {
                mViewAuthContainer.setVisibility(mAuthInfo.isUpdating() ? View.GONE : View.VISIBLE);
                mProgressView.setVisibility(mAuthInfo.isUpdating() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onError(ModelError error) {
            // Failures always restore the form; only an authorization error shows a toast, and
            // other errors leave the form silently.
            mViewAuthContainer.setVisibility(View.VISIBLE);
            mProgressView.setVisibility(View.GONE);
            if(error == ModelError.AuthError) {
                getApp().showToastInTop(getString(error.getMessageId()), true);
            }
        }
    };

    private ModelBase.Listener mVKListener = new ModelBase.Listener<Boolean, Void>() {
        @Override
        public void onStateChanged(ModelData<Boolean, Void> embedded) {
            if(!mVKAuthInfo.isUpdating()) {
                boolean result = (Boolean) mVKAuthInfo.getData();

            }

        }

        @Override
        public void onError(ModelError error) {

        }
    };

    private ModelBase.Listener mGoogleAuthListener = new ModelBase.Listener<Boolean, Void>() {
        @Override
        public void onStateChanged(ModelData<Boolean, Void> embedded) {
            // Nothing is done while a request is updating or when no data has arrived.
            if(!mGoogleAuthInfo.isUpdating()) {
                if (mGoogleAuthInfo.getData() == null) {
                    return;
                }

                // The data is either a ready token or an intent that completes the sign-in
                if (mGoogleAuthInfo.getData() instanceof String) {
                    String token = (String) mGoogleAuthInfo.getData();
                    // The token goes to the password-login model, whose listener then finishes the
                    // flow through completeAuth.
                    mAuthInfo.authByGoogle(token);
                } else {
                    // Its result returns through onActivityResult with
                    // COMPLETE_AUTHORIZATION_REQUEST_CODE_GOOGLE and is passed to
                    // mGoogleAuthInfo.onResult.
                    startActivityForResult((Intent) mGoogleAuthInfo.getData(), COMPLETE_AUTHORIZATION_REQUEST_CODE_GOOGLE);

                }
            }
        }

        @Override
        public void onError(ModelError error) {

        }
    };

    @Override
    public void onResume() {
        // These registrations pair with the removals in onPause, so model callbacks are only
        // listened to while the fragment is resumed.
        registerModelListener(mAuthInfo, mAuthListener);
        registerModelListener(mVKAuthInfo, mVKListener);
        registerModelListener(mGoogleAuthInfo, mGoogleAuthListener);
        super.onResume();

        Analytics.openPage("Login screen");
    }

    @Override
    public void onPause() {
        super.onPause();

        mAuthInfo.removeListener(mAuthListener, true);
        mVKAuthInfo.removeListener(mVKListener, true);
        mGoogleAuthInfo.removeListener(mGoogleAuthListener, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes feed the same Google result handler.
        if (requestCode == 1003){
            mGoogleAuthInfo.onResult(resultCode, data);
        } else if (requestCode == COMPLETE_AUTHORIZATION_REQUEST_CODE_GOOGLE){
            mGoogleAuthInfo.onResult(resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_GET_ACCOUNT:
                // The length check guards the grantResults read, since a cancelled request
                // delivers empty arrays. 0 is the granted value, and on denial nothing happens.
                if (permissions.length > 0 && grantResults[0] == 0) {
                    mGoogleAuthInfo.auth(this);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_forgot_password) {
            ((AuthActivity) getActivity()).showForgotPasswordFragment();
        } else if (id == R.id.button_sign_in) {
            authByPassword();
        } else if (id == R.id.button_new_account) {
            ((AuthActivity) getActivity()).showCreateAccountFragment();
        } else if (id == R.id.button_login_google) {
            // Google sign-in starts right away when the permission is already held; otherwise it
            // waits for onRequestPermissionsResult.
            if (AppUtils.isGetAccountPermissionGranted(getActivity())) {
                mGoogleAuthInfo.auth(this);
            } else{
                requestPermissions(LOCATION_PERMISSION, REQUEST_GET_ACCOUNT);
            }
        }
    }

    private void authByPassword() {
        // The email is trimmed but the password is not, so leading or trailing spaces stay part of
        // the password.
        String email = mEditTextEmail.getText().toString().trim();
        String password = mEditTextPassword.getText().toString();

        boolean isValidEmail = AppUtils.isValidEmail(email);
        boolean isEmptyPassword = TextUtils.isEmpty(password);

        if (isValidEmail && !isEmptyPassword) {
            mAuthInfo.authByPassword(email, password);
        } else {

            // Errors are reported one field at a time, email first: with an invalid email and an
            // empty password, only the email field shakes. Example: an empty email gets the
            // empty-field toast, and a non-empty one that fails isValidEmail gets the email-format
            // toast.
            if (!isValidEmail) {
                shakeView(mViewEmail);
                if (TextUtils.isEmpty(email)) {
                    getApp().showToastInTop(getString(R.string.error_field_is_empty), false);
                } else {
                    getApp().showToastInTop(getString(R.string.error_email), false);
                }
            } else {
                shakeView(mViewPassword);
                getApp().showToastInTop(getString(R.string.error_field_is_empty), false);
            }
        }
    }

    @Override
    public boolean isNeedHideKeyboard() {
        return true;
    }
}
