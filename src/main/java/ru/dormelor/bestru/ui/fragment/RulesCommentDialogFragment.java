package ru.dormelor.bestru.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import anews.com.R;
import ru.dormelor.bestru.utill.CommentsManager;

/**
 * The comment rules, shown before the comments are first shown: agreeing shows them.
 */
public class RulesCommentDialogFragment extends DialogFragment {

    private CommentsManager.CommentsDialogListener mListener;

    public static RulesCommentDialogFragment newInstance(CommentsManager.CommentsDialogListener listener) {
        RulesCommentDialogFragment fragment = new RulesCommentDialogFragment();
        fragment.mListener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_comments_title)
                .setMessage(R.string.str_comment_rules)
                .setPositiveButton(R.string.str_show_comments, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onCommentsAppearClick();
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .create();
    }
}
