/*
 * Pairs a parsed post with the category key and feed key it was loaded under. All three fields are
 * fixed at construction.
 */
package ru.dormelor.bestru.loader.model;

public class PostItem {
    public final PostJsonModel post;
    public final String categoryKey;
    public final String feedKey;

    public PostItem(PostJsonModel post, String categoryKey, String feedKey) {
        this.post = post;
        this.categoryKey = categoryKey;
        this.feedKey = feedKey;
    }
}
