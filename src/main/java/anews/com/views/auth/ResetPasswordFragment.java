/*
 * Shows a single email field and asks the reset-password model to send a reset for it. While the
 * request runs, the form gives way to a progress spinner. When it finishes, the activity's back
 * handling is invoked, which in AuthActivity returns to the login form. On error the form comes
 * back with the email field shaken.
 */
package anews.com.views.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.model.profile.ResetPasswordInfo;
import anews.com.model.profile.dto.UserProfileData;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppFragment;
import anews.com.utils.AppUtils;
import anews.com.utils.ui.CircularProgressView;

public class ResetPasswordFragment extends AppFragment implements View.OnClickListener {

    public static final String TAG = "ResetPasswordFragment";

    private EditText mEditTextEmail;
    private ResetPasswordInfo mResetPasswordInfo;
    private CircularProgressView mProgressView;


    private View mViewResetContainer;
    private View mViewEmail;

    public ResetPasswordFragment() {
    }

    public static ResetPasswordFragment newInstance() {
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_reset_password, container, false);
        // The model is fetched each time the view is created, before onResume registers the
        // listener on it.
        mResetPasswordInfo = getModel().getResetPasswordInfo();
        parent.findViewById(R.id.button_reset_password).setOnClickListener(this);
        mEditTextEmail = (EditText) parent.findViewById(R.id.edit_text_email);
        setActionBarTitle(R.string.str_activity_title_remind);

        mProgressView = parent.findViewById(R.id.progress_view);
        // The spinner stays hidden until the listener reports a request in flight.
        mProgressView.setVisibility(View.GONE);
        mViewResetContainer = parent.findViewById(R.id.view_reset_container);
        mViewEmail = parent.findViewById(R.id.text_input_layout_email);
        return parent;
    }

    @Override
    public void onResume() {
        registerModelListener(mResetPasswordInfo, mResetPasswordListener);
        super.onResume();
        Analytics.openPage("  Forgot password");
    }

    @Override
    public void onPause() {
        super.onPause();
        mResetPasswordInfo.removeListener(mResetPasswordListener, true);
    }

    private ModelBase.Listener mResetPasswordListener = new ModelBase.Listener<UserProfileData, Void>() {
        @Override
        public void onStateChanged(ModelData<UserProfileData, Void> model) {
            // Completion goes through the activity's onBackPressed rather than a direct fragment
            // switch. The null check covers a callback arriving after the fragment is detached.
            if (!mResetPasswordInfo.isUpdating()) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            } else {
                mViewResetContainer.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(ModelError error) {
            // No toast is shown for errors here; the shake is the only feedback besides the
            // restored form.
            mProgressView.setVisibility(View.GONE);
            mViewResetContainer.setVisibility(View.VISIBLE);
            shakeView(mViewEmail);

        }
    };

    @Override
    public void onClick(View view) {
        // Leading and trailing spaces are trimmed before validation. An empty email gets the
        // empty-field toast, any other invalid one gets the email-format toast, and neither
        // reaches the model.
        String email = mEditTextEmail.getText().toString().trim();

        if (AppUtils.isValidEmail(email)) {
            mResetPasswordInfo.resetPassword(email);
        } else {
            shakeView(mViewEmail);
            if(TextUtils.isEmpty(email)) {
                getApp().showToastInTop(getString(R.string.error_field_is_empty), false);
            } else{
                getApp().showToastInTop(getString(R.string.error_email), false);
            }
        }
    }

    @Override
    public boolean isNeedHideKeyboard() {
        return true;
    }
}
