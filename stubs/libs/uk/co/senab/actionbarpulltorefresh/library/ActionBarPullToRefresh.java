/* Stand-in for ActionBar-PullToRefresh 0.9's ActionBarPullToRefresh (not served): sets up a PullToRefreshLayout. */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private Options mOptions = new Options();
        private OnRefreshListener mListener;

        public SetupWizard options(Options options) {
            mOptions = options;
            return this;
        }

        /** Every child of the layout can start a pull (the only mode this stand-in has). */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(mOptions.refreshScrollDistance, mListener);
        }
    }
}
