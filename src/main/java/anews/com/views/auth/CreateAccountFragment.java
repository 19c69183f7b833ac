/*
 * Collects a name, email and password, checks them locally and asks the create-account model to
 * register the user. The listener registered in onResume swaps the form for a progress spinner
 * while the request runs. When the request finishes, the listener calls AuthActivity.completeAuth,
 * so a created account ends the auth flow the same way a login does. Errors show the model's
 * message and bring the form back.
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
import anews.com.model.profile.CreateAccountInfo;
import anews.com.network.ModelBase;
import anews.com.network.ModelData;
import anews.com.network.ModelError;
import anews.com.utils.AppFragment;
import anews.com.utils.AppUtils;
import anews.com.utils.ui.CircularProgressView;

public class CreateAccountFragment extends AppFragment implements View.OnClickListener {

    public static final String TAG = "CreateAccountFragment";

    private CreateAccountInfo mCreateAccountInfo;

    private EditText mEditTextFirstName;
    private EditText mEditTextEmail;
    private EditText mEditTextPassword;
    private CircularProgressView mProgressView;

    private View mViewResetContainer;

    private View mViewName;
    private View mViewEmail;
    private View mViewPassword;

    public CreateAccountFragment() {

    }

    public static CreateAccountFragment newInstance() {
        CreateAccountFragment fragment = new CreateAccountFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_create_account, container, false);

        // The model is fetched only once per fragment instance, so a recreated view keeps the same
        // model object.
        if(mCreateAccountInfo == null){
            mCreateAccountInfo = getModel().getCreateAccountInfo();
        }
        mEditTextFirstName = (EditText) parent.findViewById(R.id.edit_text_name);
        mEditTextEmail = (EditText) parent.findViewById(R.id.edit_text_email);
        mEditTextPassword = (EditText) parent.findViewById(R.id.edit_text_password);
        mViewName = parent.findViewById(R.id.text_input_layout_name);
        mViewEmail = parent.findViewById(R.id.text_input_layout_email);
        mViewPassword = parent.findViewById(R.id.text_input_layout_password);
        setActionBarTitle(R.string.str_activity_title_registration_anews_account);
        parent.findViewById(R.id.button_sign_in).setOnClickListener(this);

        mProgressView = parent.findViewById(R.id.progress_view);
        // The spinner starts hidden; only the listener shows it.
        mProgressView.setVisibility(View.GONE);
        mViewResetContainer = parent.findViewById(R.id.view_create_container);

        return parent;
    }

    @Override
    public void onResume() {
        registerModelListener(mCreateAccountInfo, mCreateAccountListener);
        super.onResume();

        Analytics.openPage("Create account");
    }

    @Override
    public void onPause() {
        super.onPause();
        // This removal mirrors the registration in onResume.
        mCreateAccountInfo.removeListener(mCreateAccountListener, true);
    }

    private ModelBase.Listener mCreateAccountListener = new ModelBase.Listener<Boolean, Void>() {
        @Override
        public void onStateChanged(ModelData<Boolean, Void> model) {
            // Any state change with no request in flight is taken as success; a host other than
            // AuthActivity is left untouched.
            if (!mCreateAccountInfo.isUpdating()) {
                if (getActivity() instanceof AuthActivity){
                    ((AuthActivity) getActivity()).completeAuth();
                }
            } else {

                mViewResetContainer.setVisibility(View.GONE);
                mProgressView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(ModelError error) {
            // Every error, whatever its kind, is shown as a toast with its message before the form
            // returns.
            getApp().showToastInTop(getString(error.getMessageId()), true);
            mProgressView.setVisibility(View.GONE);
            mViewResetContainer.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onClick(View view) {
        // Only the sign-in button is wired to this listener, so every click runs the validation.
        // The name and password are used untrimmed.
        String firstName = mEditTextFirstName.getText().toString();
        String email = mEditTextEmail.getText().toString().trim();
        String password = mEditTextPassword.getText().toString();

        boolean isEmptyFirstName = TextUtils.isEmpty(firstName);
        boolean isValidEmail = AppUtils.isValidEmail(email);
        boolean isEmptyPassword = TextUtils.isEmpty(password);
        // Short means one to five characters: "12345" is short and "123456" passes. An empty
        // password is not short, so it gets the empty-field message instead.
        boolean isShortPassword = TextUtils.isEmpty(password) ? false : password.length() <= 5 ? true : false;

        if (!isEmptyFirstName && isValidEmail && !isEmptyPassword && !isShortPassword) {
            mCreateAccountInfo.createNewAccount(firstName, email, password);
        } else {

            // Fields are checked in screen order (name, email, password), and only the first
            // failing one is shaken and reported. Example: name "Ann", a valid email and "abc"
            // reaches the last branch and shows the short-password toast.
            if(isEmptyFirstName){
                shakeView(mViewName);
                getApp().showToastInTop(getString(R.string.error_field_is_empty), false);

            } else if (!isValidEmail) {
                shakeView(mViewEmail);
                if(TextUtils.isEmpty(email)){
                    getApp().showToastInTop(getString(R.string.error_field_is_empty), false);
                } else{
                    getApp().showToastInTop(getString(R.string.error_email), false);
                }
            } else {
                shakeView(mViewPassword);

                if (isShortPassword) {
                    getApp().showToastInTop(getString(R.string.password_is_short), false);
                } else{
                    getApp().showToastInTop(getString(R.string.error_field_is_empty), false);
                }
            }
        }
    }

    @Override
    public boolean isNeedHideKeyboard() {
        return true;
    }
}
