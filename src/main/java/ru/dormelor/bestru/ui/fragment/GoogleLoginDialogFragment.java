/*
 * Dialog that lets the user pick one account name from the array given to newInstance and reports
 * the pick, or a cancel, through IOnChoseCallback. The spinner and confirm button are wired only
 * when more than one name was given; with one or none, the layout is shown without that behavior.
 * setCallback must be made before the user confirms, because the confirm handler calls the
 * callback directly.
 */
package ru.dormelor.bestru.ui.fragment;

import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import anews.com.R;

/**
 * Shows a dialog with a list of accounts and asks the user to choose one account.
 */

public class GoogleLoginDialogFragment extends DialogFragment {

    public static final String EXTRA_ACCOUNTNAME = "extra_accountname";
    private static final String TAG = "PlayHelloActivity";

    public interface IOnChoseCallback {
        public void onChose(String email);

        public void onCancel();
    }

    private Spinner mAccountTypesSpinner;

    private AccountManager mAccountManager;
    private Button         getToken;
    private String         mEmail;
    private String[]       mNamesArray;

    private IOnChoseCallback callback;

    /**
     * Account names travel in the arguments bundle, so onCreateView can read them again.
     */
    public static GoogleLoginDialogFragment newInstance(String[] accounts) {
        GoogleLoginDialogFragment frag = new GoogleLoginDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("accounts", accounts);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_account_dialog, container, false);
        mNamesArray = getArguments().getStringArray("accounts");
        // With one name or fewer, getToken stays null and onActivityCreated skips the click
        // wiring.
        if (mNamesArray.length > 1) {
            Spinner spinner = (Spinner) v.findViewById(R.id.accounts_tester_account_types_spinner);
            mAccountTypesSpinner = initializeSpinner(spinner, mNamesArray);
            getToken = (Button) v.findViewById(R.id.greet_me_button);
        }
        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog){
        // A cancel is forwarded only when a callback is set.
        if(callback != null){
            callback.onCancel();
        }
        super.onCancel(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The wiring waits for onActivityCreated, and the button exists only in the multi-account
        // case.
        if (getToken != null) {
            initializeFetchButton(getToken);
        }
    }

    private Spinner initializeSpinner(Spinner spinner, String[] values) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, values);
        spinner.setAdapter(adapter);
        return spinner;
    }

    private void initializeFetchButton(Button getToken) {
        getToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int accountIndex = mAccountTypesSpinner.getSelectedItemPosition();
                // A negative index means nothing is selected, e.g. an empty spinner; a toast is
                // shown and the dialog stays open.
                if (accountIndex < 0) {
                    Toast.makeText(getActivity(), "No account available. Please add an account to the phone first.", Toast.LENGTH_LONG).show();
                } else {
                    // The index maps straight back into the names array that fed the spinner
                    // adapter.
                    mEmail = mNamesArray[accountIndex];
                    callback.onChose(mEmail);
                    dismiss();
                }
            }
        });
    }

    public void setCallback(IOnChoseCallback callback) {
        this.callback = callback;
    }
}
