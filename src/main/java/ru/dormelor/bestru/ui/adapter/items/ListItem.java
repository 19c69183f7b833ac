package ru.dormelor.bestru.ui.adapter.items;

/**
 * A row of the announces list: a category title (type 0) or a feed's pager (types 1 to 4).
 */
public abstract class ListItem {

    public abstract int getItemType();
}
