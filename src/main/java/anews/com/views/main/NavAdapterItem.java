package anews.com.views.main;

/**
 * One row of the drawer menu: the header or a menu item with its title.
 */
public class NavAdapterItem {

    public enum NavItemType {
        HEADER_ITEM, MENU_ITEM
    }

    private NavItemType mType;
    private int mTitleResId;

    public NavAdapterItem(NavItemType type, int titleResId) {
        this.mType = type;
        this.mTitleResId = titleResId;
    }

    public NavItemType getType() {
        return mType;
    }

    public int getTitleResId() {
        return mTitleResId;
    }
}
