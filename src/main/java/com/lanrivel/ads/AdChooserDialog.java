/*
 * Builds a list dialog with one line per ad action, labelled by the action's title or by its
 * address when the title is null. A tap passes the tapped position to AdAction.open, which opens
 * that action's address.
 */
package com.lanrivel.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Lets the user pick one of an ad's actions (written for the build: the class was missing).
 */
public class AdChooserDialog {
    private final Context mContext;
    private final AdsData mData;
    private final AdRequest mRequest;

    public AdChooserDialog(Context context, AdsData data, AdRequest request) {
        mContext = context;
        mData = data;
        mRequest = request;
    }

    public void show() {
        // Sized to the action list, so the dialog's position index is also the index into actions.
        CharSequence[] titles = new CharSequence[mData.actions.size()];
        for (int i = 0; i < titles.length; i++) {
            AdAction action = mData.actions.get(i);
            titles[i] = action.title != null ? action.title : action.url;
        }
        new AlertDialog.Builder(mContext)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdAction.open(mContext, mData, which, mRequest);
                    }
                })
                .show();
    }
}
