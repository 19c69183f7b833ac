/*
 * Holds one catalog tab's title, which also keys that tab's category list.
 */
package anews.com.views.catalog.adapters;

public class CatalogTabItem {
    private String textTitle;

    public CatalogTabItem(String textTitle) {
        this.textTitle = textTitle;
    }

    public String getTextTitle() {
        return textTitle;
    }
}
