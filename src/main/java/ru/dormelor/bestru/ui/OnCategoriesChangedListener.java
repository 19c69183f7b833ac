/*
 * Callback for a category list that was replaced, or had one category added or removed.
 */
package ru.dormelor.bestru.ui;

import java.util.List;

import ru.dormelor.bestru.data.category.ICategoryElement;

public interface OnCategoriesChangedListener {
	void onCategoriesChanged(List<ICategoryElement> items);

	void onAddCategory(ICategoryElement item);

	void onRemoveCategory(ICategoryElement item);
}
