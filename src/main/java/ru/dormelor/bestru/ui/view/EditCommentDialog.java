/*
 * An AlertDialog for editing a comment. Its edit field is prefilled with the given text, and the
 * positive button closes the soft keyboard, dismisses the dialog and passes the field's text to
 * the subclass's onYes. The view and button are built in the constructor, while the text is
 * inserted in onCreate. Tapping outside or pressing back cancels without calling onYes.
 */
package ru.dormelor.bestru.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import anews.com.R;

public abstract class EditCommentDialog extends AlertDialog
{
    private String defaultText;
    private EditText text;
    private Context mContext;

    public EditCommentDialog(final Context context, String defaultText)
    {
        super(context);

        this.defaultText = defaultText;
        mContext = context;

        // A window feature must be requested before the dialog is created and its content set,
        // which is why this happens in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        View v = getLayoutInflater().inflate(R.layout.dialog_edit_comment, null);
        text = (EditText) v.findViewById(R.id.editcomment_edittext);
        setButton(BUTTON_POSITIVE, context.getString(R.string.str_comment_edit), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                InputMethodManager imm = (InputMethodManager)mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
                // Hiding from the edit field's window closes the keyboard just shown, so it is closed as
                // the dialog goes.
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

                dismiss();
                // The text is read after dismiss(), and the field still holds what was typed.
                onYes(text.getText().toString());
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setView(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        text.setText(defaultText);
        // defaultText must not be null. The cursor goes after its last character, for example at
        // index 5 for "hello".
        text.setSelection(defaultText.length());
        super.onCreate(savedInstanceState);
    }

    public abstract void onYes(String comment);
}
