/*
 * Holds a state Bundle for a fragment: taken from onCreate's saved state, replaceable through
 * setSaveState, and copied into the outgoing state on save; subclasses implement saveState, which
 * runs on each pause.
 */
package anews.com.utils;

import android.os.Bundle;

import androidx.annotation.Nullable;

public abstract class AppStateFragment extends AppFragment {

    private Bundle mBundle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mBundle = savedInstanceState;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveState();
    }

    /**
     * Save current fragment state.
     */
    public abstract void saveState();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mBundle != null) {
            // Entries are merged before super runs, so keys the superclass writes win on
            // collision.
            outState.putAll(mBundle);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Set fragment state bundle.
     *
     * @param bundle fragment state bundle
     */
    public void setSaveState(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * Get fragment state bundle.
     *
     * @return mBundle
     */
    public Bundle getSavedInstanceState() {
        return mBundle;
    }



}
