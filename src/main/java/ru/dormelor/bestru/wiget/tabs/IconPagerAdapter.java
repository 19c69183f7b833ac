package ru.dormelor.bestru.wiget.tabs;

/**
 * Provides the icon for each page to be displayed by a page indicator.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    public abstract int getIconResId(int index);

    // From PagerAdapter
    public abstract int getCount();
}
