/*
 * Holds a key, a title and one of four social network types, all set once in the constructor and
 * read back through getters; no method here changes them afterwards.
 */
package ru.dormelor.bestru.data.social;

public class SocialItem {

    public enum SocialType {
        FACEBOOK, TWITTER, INSTAGRAM, VKONTAKTE
    }

    private String mKey;
    private String mTitle;
    private SocialType mSocialType;

    public SocialItem(String key, String title, SocialType type) {
        mKey = key;
        mTitle = title;
        mSocialType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getKey() {
        return mKey;
    }

    public SocialType getType() {
        return mSocialType;
    }
}
