package anews.com.utils;

import android.animation.ObjectAnimator;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import anews.com.App;
import anews.com.R;
import anews.com.interfaces.HidingKeyboard;
import anews.com.model.Model;
import anews.com.network.ModelBase;
import anews.com.network.SimpleModel;

/**
 * Base fragment of the program: App and Model access, listener registration, the action bar title
 * and the small view effects its screens share.
 */
public abstract class AppFragment extends Fragment implements HidingKeyboard {

    public App getApp() {
        return App.getInstance();
    }

    public Model getModel() {
        return getApp().getModel();
    }

    /**
     * Adds the listener to the model; the screens remove it themselves when they pause.
     */
    public void registerModelListener(SimpleModel model, ModelBase.Listener listener) {
        model.addListener(listener);
    }

    /**
     * Redraws the screen from the model; screens that can do so override it.
     */
    public void updateView() {
    }

    /**
     * Whether the keyboard is hidden when the hosting activity leaves this fragment.
     */
    @Override
    public boolean isNeedHideKeyboard() {
        return false;
    }

    public void setActionBarTitle(int titleResId) {
        setActionBarTitle(getString(titleResId));
    }

    public void setActionBarTitle(String title) {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    /**
     * A snackbar on the dark background, whatever the theme.
     */
    public Snackbar getAppDarkSnackbar(View container, int messageResId, int duration) {
        Snackbar snackbar = Snackbar.make(container, messageResId, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(container.getContext(), R.color.snack_bar_bg));
        return snackbar;
    }

    /**
     * Shakes the view sideways, e.g. a field whose input was not accepted.
     */
    public void shakeView(View view) {
        float offset = AppUtils.dpToPxT(8);
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, offset, -offset, offset, -offset, offset / 2, -offset / 2, 0)
                .setDuration(400)
                .start();
    }
}
