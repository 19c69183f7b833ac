/*
 * Group row for a category, which adds the expand indicator that onBindGroupViewHolder sets to the
 * expanded state, with or without animation.
 */
package anews.com.views.subscriptions.adapter;

import android.view.View;

import anews.com.R;
import anews.com.utils.widgets.ExpandableItemIndicator;

public class SubscriptionsCategoryVH extends AbsSubscriptionsVH{

    public ExpandableItemIndicator mIndicator;

    public SubscriptionsCategoryVH(View v) {
        super(v);
        mIndicator = (ExpandableItemIndicator)v.findViewById(R.id.indicator);
    }
}
