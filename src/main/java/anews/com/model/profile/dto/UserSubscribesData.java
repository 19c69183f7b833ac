package anews.com.model.profile.dto;

/**
 * The user's subscriptions as the server keeps them.
 */
public class UserSubscribesData {
    private UserRegionsSubscribesData regions;

    public UserRegionsSubscribesData getRegions() {
        return regions;
    }
}
