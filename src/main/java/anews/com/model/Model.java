/*
 * Holds the app's model objects and hands them out through getters. Most getters create their
 * object on first call and keep it, so every caller of that getter shares one instance and its
 * state. A group of post, news, comment, like and source getters instead build a new object on
 * each call, so nothing carries between calls. The ads object is built along with the Model
 * itself, and the constructor keeps nothing from the Application it receives.
 */
package anews.com.model;

import android.app.Application;

import anews.com.model.ads.AdsInfo;
import anews.com.model.announce.FullLoadAnnouncesInfo;
import anews.com.model.announce.NewAnnouncesInfo;
import anews.com.model.announce.OldAnnouncesInfo;
import anews.com.model.blacklist.BlackListInfo;
import anews.com.model.bookmarks.BookmarksInfo;
import anews.com.model.categories.CategoriesInfo;
import anews.com.model.comments.CommentsInfo;
import anews.com.model.comments.CommentsMetaInfo;
import anews.com.model.events.EventsInfo;
import anews.com.model.likes.LikeInfo;
import anews.com.model.migration.MigrationInfo;
import anews.com.model.news.FreeSourceNewsInfo;
import anews.com.model.news.FullNewsHelperInfo;
import anews.com.model.news.FullNewsInfo;
import anews.com.model.news.NewsInfo;
import anews.com.model.news.OldNewsInfo;
import anews.com.model.news.PostInfo;
import anews.com.model.news.TopNewsInfo;
import anews.com.model.posts.PostDataLoaderInfo;
import anews.com.model.posts.PostsDataHelperInfo;
import anews.com.model.profile.AuthInfo;
import anews.com.model.profile.ChangeUserAvatarInfo;
import anews.com.model.profile.ChangeUserNameInfo;
import anews.com.model.profile.ChangeUserPasswordInfo;
import anews.com.model.profile.CreateAccountInfo;
import anews.com.model.profile.GoogleAuthInfo;
import anews.com.model.profile.LogoutInfo;
import anews.com.model.profile.ResetPasswordInfo;
import anews.com.model.profile.UserSubscriptionsOrderInfo;
import anews.com.model.profile.VKAuthInfo;
import anews.com.model.regions.RegionsInfo;
import anews.com.model.search.FullSearchInfo;
import anews.com.model.search.PreviewSearchInfo;
import anews.com.model.source.SourceInfo;
import anews.com.model.source.SourceOldNewsInfo;
import anews.com.model.subscriptions.SubscriptionsInfo;
import anews.com.model.widget.WidgetSubscriptionsInfo;

public class Model {
    /**
     * Public as well as cached by getPostDataLoaderInfo, so reading this field directly gives null
     * until that getter has run. An outside assignment replaces the instance the getter then
     * returns.
     */
    public PostDataLoaderInfo postDataLoaderInfo;
    /**
     * Same public-and-lazy arrangement, filled by getUserSubscriptionsOrderInfo.
     */
    public UserSubscriptionsOrderInfo userSubscriptionsOrderInfo;
    private OldAnnouncesInfo oldAnnouncesInfo;
    private NewAnnouncesInfo newAnnouncesInfo;
    private FullLoadAnnouncesInfo fullLoadAnnouncesInfo;
    private AuthInfo authInfo;
    private EventsInfo eventsInfo;
    private LogoutInfo logoutInfo;
    private BookmarksInfo bookmarksInfo;
    private PostsDataHelperInfo postsDataHelperInfo;
    private PreviewSearchInfo previewSearchInfo;
    private FullNewsHelperInfo fullNewsHelperInfo;
    private SubscriptionsInfo subscriptionsInfo;
    private WidgetSubscriptionsInfo widgetSubscriptionsInfo;
    private VKAuthInfo vkAuthInfo;
    private GoogleAuthInfo googleAuthInfo;
    private CreateAccountInfo createAccountInfo;
    private ResetPasswordInfo resetPasswordInfo;
    private FullSearchInfo fullSearchInfo;
    private CategoriesInfo categoriesInfo;
    private TopNewsInfo topNewsInfo;
    private RegionsInfo regionsInfo;
    private MigrationInfo migrationInfo;
    /**
     * Created eagerly and final, so getAdsInfo never returns null and always returns this one
     * instance.
     */
    private final AdsInfo adsInfo = new AdsInfo();
    private ChangeUserNameInfo changeUserNameInfo;
    private ChangeUserPasswordInfo changeUserPasswordInfo;
    private ChangeUserAvatarInfo changeUserAvatarInfo;
    private BlackListInfo blackListInfo;

    /**
     * Takes the Application but stores and uses none of it; the only object built at construction
     * is the adsInfo field initializer.
     */
    public Model(Application application) {
    }

    /**
     * Pattern shared by the caching getters: the first call creates the object and later calls
     * return the same one. No method here sets the field back to null, so the instance lasts as
     * long as this Model.
     */
    public OldAnnouncesInfo getOldAnnouncesInfo() {
        if(oldAnnouncesInfo == null) oldAnnouncesInfo = new OldAnnouncesInfo();
        return oldAnnouncesInfo;
    }

    public NewAnnouncesInfo getNewAnnouncesInfo() {
        if(newAnnouncesInfo == null) newAnnouncesInfo = new NewAnnouncesInfo();
        return newAnnouncesInfo;
    }

    public FullLoadAnnouncesInfo getFullLoadAnnouncesInfo() {
        if (fullLoadAnnouncesInfo == null) fullLoadAnnouncesInfo = new FullLoadAnnouncesInfo();
        return fullLoadAnnouncesInfo;
    }

    public AuthInfo getAuthInfo() {
        if (authInfo == null) authInfo = new AuthInfo();
        return authInfo;
    }

    public EventsInfo getEventsInfo() {
        if (eventsInfo == null) eventsInfo = new EventsInfo();
        return eventsInfo;
    }

    public LogoutInfo getLogoutInfo() {
        if (logoutInfo == null) logoutInfo = new LogoutInfo();
        return logoutInfo;
    }

    public BookmarksInfo getBookmarksInfo() {
        if (bookmarksInfo == null) bookmarksInfo = new BookmarksInfo();
        return bookmarksInfo;
    }

    public PostsDataHelperInfo getPostsDataHelperInfo() {
        if(postsDataHelperInfo == null) postsDataHelperInfo = new PostsDataHelperInfo();
        return postsDataHelperInfo;
    }

    /**
     * Returns the preview search object; full search has its own cached instance in
     * getFullSearchInfo, so the two don't share state.
     */
    public PreviewSearchInfo getSearchInfo() {
        if (previewSearchInfo == null) previewSearchInfo = new PreviewSearchInfo();
        return previewSearchInfo;
    }

    /**
     * Builds a new PostInfo on every call instead of caching, so each caller gets its own object.
     */
    public PostInfo getPostInfo(){
        return new PostInfo();
    }

    public FullNewsHelperInfo getFullNewsHelperInfo() {
        if (fullNewsHelperInfo == null) fullNewsHelperInfo = new FullNewsHelperInfo();
        return fullNewsHelperInfo;
    }

    /**
     * Returns a new NewsInfo, not a TopNewsInfo, on every call, so no state is shared between
     * callers.
     */
    public NewsInfo getTopNewsInfo() {
        return new NewsInfo();
    }

    /**
     * This getter and the ones after it, up to getCommentsInfo, each create a new object per call.
     */
    public FreeSourceNewsInfo getFreeSourceNewsInfo() {
        return new FreeSourceNewsInfo();
    }

    public FullNewsInfo getFullNewsInfo() {
        return new FullNewsInfo();
    }

    public OldNewsInfo getOldNewsInfo() {
        return new OldNewsInfo();
    }

    public CommentsMetaInfo getCommentsMetaInfo() {
        return new CommentsMetaInfo();
    }

    public CommentsInfo getCommentsInfo() {
        return new CommentsInfo();
    }

    public SubscriptionsInfo getSubscriptionsInfo() {
        if(subscriptionsInfo == null) subscriptionsInfo = new SubscriptionsInfo();
        return subscriptionsInfo;
    }

    public WidgetSubscriptionsInfo getWidgetSubscriptionsInfo() {
        if (widgetSubscriptionsInfo == null)
            widgetSubscriptionsInfo = new WidgetSubscriptionsInfo();
        return widgetSubscriptionsInfo;
    }

    /**
     * The VK, Google, account creation and password reset getters each cache one object, so a
     * later call returns the same object an earlier caller used.
     */
    public VKAuthInfo getVKInfo() {
        if (vkAuthInfo == null) vkAuthInfo = new VKAuthInfo();
        return vkAuthInfo;
    }

    public GoogleAuthInfo getGoogleAuthInfo() {
        if (googleAuthInfo == null) googleAuthInfo = new GoogleAuthInfo();
        return googleAuthInfo;
    }

    public CreateAccountInfo getCreateAccountInfo() {
        if (createAccountInfo == null) createAccountInfo = new CreateAccountInfo();
        return createAccountInfo;
    }

    public ResetPasswordInfo getResetPasswordInfo() {
        if (resetPasswordInfo == null) resetPasswordInfo = new ResetPasswordInfo();
        return resetPasswordInfo;
    }

    public RegionsInfo getRegionsInfo() {
        if(regionsInfo == null) regionsInfo = new RegionsInfo();
        return regionsInfo;
    }

    public CategoriesInfo getCategoriesInfo() {
        if(categoriesInfo == null) categoriesInfo = new CategoriesInfo();
        return categoriesInfo;
    }

    public FullSearchInfo getFullSearchInfo() {
        if(fullSearchInfo == null) fullSearchInfo = new FullSearchInfo();
        return fullSearchInfo;
    }

    /**
     * A new LikeInfo is built on every call.
     */
    public LikeInfo getLikeInfo() {
        return new LikeInfo();
    }

    public UserSubscriptionsOrderInfo getUserSubscriptionsOrderInfo(){
        if(userSubscriptionsOrderInfo == null) userSubscriptionsOrderInfo = new UserSubscriptionsOrderInfo();
        return userSubscriptionsOrderInfo;
    }

    /**
     * Both source getters, this one and getSourceOldNewsInfo, build a fresh object on each call.
     */
    public SourceInfo getSourceInfo() {
        return new SourceInfo();
    }

    public SourceOldNewsInfo getSourceOldNewsInfo() {
        return new SourceOldNewsInfo();
    }


    /**
     * Fills the public postDataLoaderInfo field on first call, after which direct reads of that
     * field see the same instance.
     */
    public PostDataLoaderInfo getPostDataLoaderInfo() {
        if(postDataLoaderInfo == null) postDataLoaderInfo = new PostDataLoaderInfo();
        return postDataLoaderInfo;
    }
    public MigrationInfo getMigrationInfo() {
        if(migrationInfo == null) migrationInfo = new MigrationInfo();
        return migrationInfo;
    }

    public AdsInfo getAdsInfo() {
        return adsInfo;
    }

    /**
     * The three profile-change getters each cache their own object, so name, password and avatar
     * changes never share one instance.
     */
    public ChangeUserNameInfo getChangeUserNameInfo() {
        if(changeUserNameInfo == null) changeUserNameInfo = new ChangeUserNameInfo();
        return changeUserNameInfo;
    }

    public ChangeUserPasswordInfo getChangeUserPasswordInfo() {
        if(changeUserPasswordInfo == null) changeUserPasswordInfo = new ChangeUserPasswordInfo();
        return changeUserPasswordInfo;
    }

    public ChangeUserAvatarInfo getChangeUserAvatarInfo() {
        if(changeUserAvatarInfo == null) changeUserAvatarInfo = new ChangeUserAvatarInfo();
        return changeUserAvatarInfo;
    }

    /**
     * Cached blacklist object, created on the first request and returned unchanged afterwards.
     */
    public BlackListInfo getBlackListInfo() {
        if(blackListInfo == null) blackListInfo = new BlackListInfo();
        return blackListInfo;
    }
}
