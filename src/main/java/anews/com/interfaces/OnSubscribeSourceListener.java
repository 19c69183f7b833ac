/*
 * Receives the category source that the user chose in a list.
 */
package anews.com.interfaces;

import anews.com.model.categories.dto.CategorySourceData;

public interface OnSubscribeSourceListener {
    void onCategoryClicked(CategorySourceData categorySourceData);
}
