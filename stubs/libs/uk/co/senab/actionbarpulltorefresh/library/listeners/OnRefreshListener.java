/* Stand-in for ActionBar-PullToRefresh 0.9's OnRefreshListener (not served): hears that a pull started a refresh. */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
