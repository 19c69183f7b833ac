package anews.com.utils;

import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import anews.com.interfaces.HidingKeyboard;

/**
 * Base fragments activity, holding the reference to a selected tag of the activity.
 * Should be used in activities which host several fragments.
 */
public abstract class AppFragmentActivity extends AppActivity {

    public static final String ARG_SELECTED_TAG = "fragment_tag";
    protected String mSelectedTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tag set by a subclass before this call is kept. Otherwise the saved tag is used, or
        // the default tag on a first start.
        if (mSelectedTag == null) {
            mSelectedTag = savedInstanceState != null ? savedInstanceState.getString(ARG_SELECTED_TAG) : getDefaultFragmentTag();
        }
        showFragmentByTag(mSelectedTag);
    }

    /**
     * Show fragment by tag in activity fragment container
     * @param tag show fragment identifier
     */
    public void showFragmentByTag(@NonNull String tag) {
        showFragmentByTagWithAnimations(tag, 0, 0, null);
    }

    public void showFragmentByTag(@NonNull String tag, Bundle args) {
        showFragmentByTagWithAnimations(tag, 0, 0, args);
    }


    /**
     * Show fragment by tag in activity root layout with animations
     * @param tag show fragment identifier
     * @param animationEnter enter animation
     * @param animationExit exit animation
     */
    public void showFragmentByTagWithAnimations(@NonNull String tag, int animationEnter, int animationExit) {
        showFragmentByTagWithAnimations(tag, animationEnter, animationExit, null);
    }

    public void showFragmentByTagWithAnimations(@NonNull String tag, int animationEnter, int animationExit, Bundle args) {

        // The previous tag is needed to find the fragment being left before mSelectedTag is
        // overwritten.
        String oldTag = mSelectedTag;
        mSelectedTag = tag;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Custom animations are applied only when both resource ids are positive, so passing 0 for
        // either disables them.
        if (animationExit > 0 && animationEnter > 0) {
            transaction.setCustomAnimations(animationExit, animationEnter);
        }

        Fragment oldFragment = fragmentManager.findFragmentByTag(oldTag);
        Fragment newFragment = fragmentManager.findFragmentByTag(tag);

        if (oldFragment != null) {
            // Showing the already selected tag leaves the current fragment in place and does not
            // detach it.
            if (!tag.equals(oldTag)) {

                if (oldFragment instanceof HidingKeyboard) {
                    if (((HidingKeyboard) oldFragment).isNeedHideKeyboard()) {
                        // The keyboard can only be hidden through a window token, so a fragment
                        // without a view is skipped.
                        if (oldFragment.getView() != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(oldFragment.getView().getRootView().getWindowToken(), 0);
                        }
                    }
                }

                // Detaching keeps the fragment in the manager, so a later call with its tag
                // reattaches the same instance instead of recreating it.
                transaction.detach(oldFragment);
            }
        }

        // A fragment is created only the first time its tag is shown. Replace removes whatever
        // else is in the container.
        if (newFragment == null) {
            newFragment = getContentFragment(tag);
            transaction.replace(getFragmentContainerId(), newFragment, tag);
        } else if (newFragment.isDetached()) {
            transaction.attach(newFragment);
        }


        // Arguments are applied whether the fragment is new or reattached.
        if (args != null) {
            newFragment.setArguments(args);
        }

        // This uses commit, not commitAllowingStateLoss, so it must run before the activity state
        // is saved.
        transaction.commit();


    }

    /**
     * Return fragment container id for adding a fragment in it
     * @return container id
     */
    protected abstract int getFragmentContainerId();

    /**
     * Return default fragment tag
     * @return default fragment tag
     */
    protected abstract @NonNull
    String getDefaultFragmentTag();

    /**
     * Return a content fragment by tag
     * @param tag fragment tag
     * @return fragment
     */
    protected abstract @NonNull
    Fragment getContentFragment(@NonNull String tag);

    /**
     * Returns the selected fragment's tag.
     *
     * @return String
     */
    public String getSelectedTag() {
        return mSelectedTag;
    }

    /**
     * Sets the selected fragment tag
     *
     * @param tag is a fragment tag
     */
    public void setSelectedTag(String tag) {
        this.mSelectedTag = tag;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the selected tag
        outState.putString(ARG_SELECTED_TAG, mSelectedTag);
    }

}
