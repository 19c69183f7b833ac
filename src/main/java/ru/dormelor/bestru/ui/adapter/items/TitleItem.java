package ru.dormelor.bestru.ui.adapter.items;

import ru.dormelor.bestru.data.Category;

/**
 * The title row of a category in the announces list.
 */
public class TitleItem extends ListItem {

    private final Category mCategory;

    public TitleItem(Category category) {
        mCategory = category;
    }

    public Category getCategory() {
        return mCategory;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
