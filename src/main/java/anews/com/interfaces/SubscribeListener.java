/*
 * Receives subscription list events: a group or child row removed at its positions, or a source
 * clicked.
 */
package anews.com.interfaces;

import anews.com.model.categories.dto.CategorySourceData;

public interface SubscribeListener {
    void onGroupItemRemoved(int position);

    void onChildItemRemoved(int groupPosition, int childPosition);

    void onCategorySourceClicked(CategorySourceData data);
}
