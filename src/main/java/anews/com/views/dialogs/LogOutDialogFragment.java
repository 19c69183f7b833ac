/*
 * onAttach keeps the host as listener only when it implements LogOutDialogListener. Both buttons
 * go to onClick, which always dismisses the dialog and calls logout only for the positive button
 * and only when a listener was found. A host without the interface gets a dialog that just closes.
 */
package anews.com.views.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import anews.com.R;

/**
 * Asks before signing out; on yes the host activity, a LogOutDialogListener, logs out.
 */
public class LogOutDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface LogOutDialogListener {
        void logout();
    }

    private LogOutDialogListener mListener;

    public static LogOutDialogFragment newInstance() {
        return new LogOutDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host leaves mListener null, and then the yes button only closes the dialog.
        if (context instanceof LogOutDialogListener) {
            mListener = (LogOutDialogListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_log_out, container, false);
        view.findViewById(R.id.text_view_positive).setOnClickListener(this);
        view.findViewById(R.id.text_view_negative).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Dismissed first, whichever button was tapped.
        dismiss();
        if (view.getId() == R.id.text_view_positive && mListener != null) {
            mListener.logout();
        }
    }
}
