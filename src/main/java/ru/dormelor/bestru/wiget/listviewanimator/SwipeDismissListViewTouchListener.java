package ru.dormelor.bestru.wiget.listviewanimator;

/**
 * Swipe-to-dismiss for the rows of a list (CatalogCategoriesFragment keeps a field of this
 * type; nothing creates one, so it has no members yet).
 */
public class SwipeDismissListViewTouchListener {
}
