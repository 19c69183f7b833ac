/*
 * Sends a news link to a read-later app identified by its package name. isPocketInstalled probes
 * the package manager, newAddToPocketIntent starts a share intent aimed only at that package, and
 * openPocketMarketPage opens the app's store listing. showPocketDialog ties these together behind
 * a three-button prompt and stores the answer on the User singleton.
 */
package ru.dormelor.bestru.ui.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import ru.dormelor.bestru.data.user.User;

/**
 * Saving a news link to the Pocket app (read it later): checks that Pocket is installed, hands
 * it the link, asks the user, or opens Pocket's store page.
 */
public class PocketHelper {

    /**
     * One package name serves the installed check, the explicit share target and both store page
     * addresses.
     */
    private static final String POCKET_PACKAGE = "com.ideashower.readitlater.pro";

    /**
     * getPackageInfo throws NameNotFoundException when no package of that name is installed, so
     * reaching the return means it exists.
     */
    public static boolean isPocketInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(POCKET_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Hands the link to Pocket (started at once) and returns the intent it used. */
    public static Intent newAddToPocketIntent(String url, String tweetStatusId, Context context) {
        // setPackage makes the share go to that one app instead of a chooser; the link travels as
        // plain text in EXTRA_TEXT.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(POCKET_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        if (tweetStatusId != null) {
            intent.putExtra("tweetStatusId", tweetStatusId);
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or the platform throws.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no activity accepts the intent, the exception is printed and the method still
        // returns the intent it built.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        return intent;
    }

    public static void openPocketMarketPage(FragmentActivity activity) {
        // The market: scheme is handled by the store app; the catch falls back to the web listing
        // when nothing handles that scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + POCKET_PACKAGE));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + POCKET_PACKAGE)));
        }
    }

    /** Asks whether to save the link to Pocket: yes (and from now on), not now, never ask again. */
    public static void showPocketDialog(final Context context, final String url) {
        // The negative button has a null listener, so "no" only dismisses the dialog and stores
        // nothing.
        new AlertDialog.Builder(context)
                .setMessage("Save to Pocket?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preference is stored before the link is sent, so it is kept even
                        // when the app turns out not to be installed.
                        User.getInstance(context).setSaveToPocket(true);
                        if (isPocketInstalled(context)) {
                            newAddToPocketIntent(url, null, context);
                        } else if (context instanceof FragmentActivity) {
                            openPocketMarketPage((FragmentActivity) context);
                        }
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .setNeutralButton("Never", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        User.getInstance(context).setNeverAskToSavePoket(true);
                    }
                })
                .show();
    }
}
