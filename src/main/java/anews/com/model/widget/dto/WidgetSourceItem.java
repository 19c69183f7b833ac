/*
 * One row of the widget source list, either a header with a category title or an item wrapping a
 * category source; the constructor used fixes the type, and the field of the other kind stays
 * null.
 */
package anews.com.model.widget.dto;

import anews.com.model.categories.dto.CategorySourceData;

public class WidgetSourceItem {
	private CategorySourceData categorySourceData;
	private String categoryTitle;
	private WidgetSourceType type;

	public WidgetSourceItem(CategorySourceData categorySourceData) {
		this.categorySourceData = categorySourceData;
		type = WidgetSourceType.ITEM;
	}

	public WidgetSourceItem(String categoryTitle) {
		this.categoryTitle = categoryTitle;
		type = WidgetSourceType.HEADER;
	}

	public WidgetSourceType getType() {
		return type;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public CategorySourceData getCategorySourceData() {
		return categorySourceData;
	}
}
