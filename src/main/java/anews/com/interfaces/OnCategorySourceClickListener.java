/*
 * Receives the category source that the user clicked in a list.
 */
package anews.com.interfaces;

import anews.com.model.categories.dto.CategorySourceData;

public interface OnCategorySourceClickListener {
    void onCategoryClicked(CategorySourceData categorySourceData);
}
