/*
 * Inflates the two-button layout, sends both clicks through onClick by view id to the host
 * activity, and logs a page view on each resume. The casts in onClick need the fragment to be
 * hosted by AuthActivity.
 */
package anews.com.views.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anews.com.R;
import anews.com.analytic.Analytics;
import anews.com.utils.AppFragment;

/**
 * First screen of sign-in: go to the email sign-in form, or go on to the news without an account.
 */
public class SplashAuthFragment extends AppFragment implements View.OnClickListener {

    public static SplashAuthFragment newInstance() {
        return new SplashAuthFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.fragment_splash_auth, container, false);
        parent.findViewById(R.id.button_auth).setOnClickListener(this);
        parent.findViewById(R.id.button_continue).setOnClickListener(this);
        // An empty string leaves the action bar with no title on this screen.
        setActionBarTitle("");
        return parent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on each resume, so coming back to this screen counts as another view.
        Analytics.openPage("Splash auth");
    }

    @Override
    public void onClick(View view) {
        // One listener serves both buttons and tells them apart by id; any other id does nothing.
        if (view.getId() == R.id.button_auth) {
            ((AuthActivity) getActivity()).showAuthFragment();
        } else if (view.getId() == R.id.button_continue) {
            ((AuthActivity) getActivity()).completeAuth();
        }
    }
}
