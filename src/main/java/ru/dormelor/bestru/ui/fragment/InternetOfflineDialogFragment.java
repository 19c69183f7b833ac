/*
 * Offline warning dialog whose retry and exit buttons both report to the listener given through
 * setDialogOnClickListener.
 */
package ru.dormelor.bestru.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import anews.com.R;

public class InternetOfflineDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private DialogInterface.OnClickListener mListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.str_offline_warning)
               .setPositiveButton(R.string.str_retry, this)
               .setNegativeButton(R.string.str_exit, this);
        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void setDialogOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the positive button for retry and the negative button for exit; the listener
        // must be set before a click arrives.
        mListener.onClick(dialog, which);
    }
}
