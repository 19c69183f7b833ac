package ru.dormelor.bestru.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A "please wait" dialog with a spinner, shown while a request runs.
 */
public class LoadingDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    public static LoadingDialogFragment newInstance(String title, String message) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setCancelable(false);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(getArguments().getString(ARG_TITLE));
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
