/*
 * Group row for the help card. Its close and settings views both report to one listener, which
 * receives the id of the clicked view to tell them apart.
 */
package anews.com.views.subscriptions.adapter;

import android.view.View;

import anews.com.R;
import anews.com.interfaces.OnSubsHelpClickListener;

import java.lang.ref.WeakReference;

public class SubscriptionsHelpVH extends AbsSubscriptionsVH implements View.OnClickListener {

    /**
     * A weak reference means the holder does not keep the listener alive.
     */
    private WeakReference<OnSubsHelpClickListener> mListener;

    public SubscriptionsHelpVH(View v, OnSubsHelpClickListener listener) {
        super(v);
        mListener = new WeakReference<>(listener);
        v.findViewById(R.id.text_view_help_close).setOnClickListener(this);
        v.findViewById(R.id.text_view_help_settings).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Once the listener has been collected, clicks are ignored.
        if (mListener.get() != null) {
            mListener.get().onSubsHelpClicked(v.getId());
        }
    }
}
