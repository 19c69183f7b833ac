/*
 * Receives a chosen category as its CategoryData, not as a bare id.
 */
package anews.com.interfaces;

import anews.com.model.categories.dto.CategoryData;

public interface OnCategoryIdListener {
    void onCategoryId(CategoryData categoryData);
}
