/*
 * Declares the backend's HTTP calls for Retrofit to implement: each method is one request on an
 * ApiUrls path, and its parameters become path segments, query values or form fields by their
 * annotations. Each method returns a Call that sends nothing until the caller executes or enqueues
 * it, and a Call runs only once, so a retry needs clone(). Call<Void> requests drop the response
 * body, and the other calls are turned into the named data class by the converter the Retrofit
 * instance was built with.
 */
package anews.com.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import anews.com.model.blacklist.dto.BlackListData;
import anews.com.model.bookmarks.dto.BookmarksListIds;
import anews.com.model.categories.dto.CategoriesListData;
import anews.com.model.categories.dto.DefaultCategoriesData;
import anews.com.model.comments.dto.CommentData;
import anews.com.model.comments.dto.CommentsData;
import anews.com.model.comments.dto.CommentsMetaData;
import anews.com.model.news.dto.PostData;
import anews.com.model.profile.dto.UserProfileData;
import anews.com.model.profile.dto.UserSubscribesData;
import anews.com.model.profile.dto.UserSubscriptionsOrderCategoriesData;
import anews.com.model.regions.dto.RegionData;
import anews.com.model.search.dto.SearchData;
import anews.com.model.search.dto.SearchSourcesData;
import anews.com.model.source.dto.CategorySourcesData;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The backend's REST API; paths are in ApiUrls (relative ones join the base URL, absolute ones
 * name their own host).
 */
public interface RestApi {

    // PROFILE
    @FormUrlEncoded
    @POST(ApiUrls.API_LOGIN)
    Call<UserProfileData> login(@Field("email") String email, @Field("password") String password);

    /**
     * The provider fills a placeholder in the URL path, while the token goes in the form-encoded
     * body.
     */
    @FormUrlEncoded
    @POST(ApiUrls.API_LOGIN_BY_TOKEN)
    Call<UserProfileData> loginByToken(@Path("provider") String provider, @Field("token") String token);

    /**
     * Three form fields, named as the backend expects; a null argument is left out of the body,
     * not sent empty.
     */
    @FormUrlEncoded
    @POST(ApiUrls.API_REGISTER)
    Call<UserProfileData> register(@Field("first_name") String firstName, @Field("email") String email,
                        @Field("password") String password);

    /**
     * Only the status matters to the caller, so the body is declared as Void.
     */
    @FormUrlEncoded
    @POST(ApiUrls.API_RESET_PASSWORD)
    Call<Void> resetPassword(@Field("email") String email);

    /**
     * The map is sent as the request body through the converter, so its keys become the names of
     * the fields being patched.
     */
    @PATCH(ApiUrls.V3_PROFILE)
    Call<Void> sendEmailConfirm(@Body HashMap<String, String> body);

    // REGIONS
    @GET(ApiUrls.V2_REGIONS)
    Call<ArrayList<RegionData>> getRegions();

    // SUBSCRIPTIONS
    @GET(ApiUrls.V3_PROFILE_SUBSCRIPTIONS)
    Call<UserSubscribesData> getUserSubscribes();

    /**
     * A LinkedHashMap keeps insertion order, so the order of the categories is the order in which
     * they are serialized.
     */
    @PUT(ApiUrls.V3_PROFILE_SUBSCRIPTIONS_ORDER)
    Call<Void> syncSubscriptionsOrder(@Body LinkedHashMap<String, ArrayList<UserSubscriptionsOrderCategoriesData>> body);

    /**
     * Feeds and streams are followed through separate endpoints, so the caller must pick the pair
     * that matches the source's type.
     */
    @FormUrlEncoded
    @POST(ApiUrls.V2_PROFILE_SUBSCRIBE_FEED)
    Call<Void> subscribeFeed(@Field("id") int sourceId);

    /**
     * Unsubscribing puts the source id in the path rather than in a body.
     */
    @DELETE(ApiUrls.V2_PROFILE_UNSUBSCRIBE_FEED)
    Call<Void> deleteSubscribeFeed(@Path("sourceId") int sourceId);

    @FormUrlEncoded
    @POST(ApiUrls.V2_PROFILE_SUBSCRIBE_STREAM)
    Call<Void> subscribeStream(@Field("id") int sourceId);

    @DELETE(ApiUrls.V2_PROFILE_UNSUBSCRIBE_STREAM)
    Call<Void> deleteSubscribeStream(@Path("sourceId") int sourceId);

    // BLACKLIST
    @GET(ApiUrls.V3_PROFILE_BLACKLIST)
    Call<ArrayList<BlackListData>> getBlackList();

    /**
     * Same path as getBlackList; only the HTTP method differs, POST adding the feed id as a form
     * field.
     */
    @FormUrlEncoded
    @POST(ApiUrls.V3_PROFILE_BLACKLIST)
    Call<Void> addBlackList(@Field("id") int feedId);

    /**
     * The path placeholder is named fid, so the annotation name has to match it, not the parameter
     * name.
     */
    @DELETE(ApiUrls.V3_PROFILE_BLACKLIST_DELETE)
    Call<Void> deleteBlackList(@Path("fid") int feedId);

    // CATEGORIES
    @GET(ApiUrls.V3_CATEGORIES)
    Call<CategoriesListData> getCategories();

    /**
     * A boxed Integer; Retrofit rejects a null path value with IllegalArgumentException when the
     * call is built.
     */
    @GET(ApiUrls.V3_CATEGORIES_SOURCES)
    Call<CategorySourcesData> getCategorySources(@Path("sourceId") Integer id);

    /**
     * Takes no arguments; the whole request is the fixed path.
     */
    @GET(ApiUrls.DEFAULT_CATEGORIES)
    Call<DefaultCategoriesData> getDefaultCategories();

    // POSTS
    @GET(ApiUrls.V2_REGION_TOP)
    Call<ArrayList<PostData>> getNewTopByRegion(@Path("region") String region);

    /**
     * Older pages of the top list take the region and a max_id bound, both as path segments.
     */
    @GET(ApiUrls.V2_REGION_TOP_MAX_ID)
    Call<ArrayList<PostData>> getOldTop(@Path("region") String region, @Path("max_id") int maxId);

    @GET(ApiUrls.V2_FEEDS_ID_POSTS)
    Call<ArrayList<PostData>> getPostsByFeedId(@Path("id") int sourceId);

    /**
     * Each post list has three forms: the plain list, an older page bounded by max_id, and a newer
     * page bounded by since_id.
     */
    @GET(ApiUrls.V2_FEEDS_ID_OLD_POSTS)
    Call<ArrayList<PostData>> getOldPostsByFeedId(@Path("id") int sourceId, @Path("max_id") int maxId);

    /**
     * Both ids go in the path.
     */
    @GET(ApiUrls.V2_FEEDS_ID_NEW_POSTS)
    Call<ArrayList<PostData>> getNewPostsByFeedId(@Path("id") int sourceId, @Path("since_id") int sinceId);

    @GET(ApiUrls.V2_STREAM_ID_POSTS)
    Call<ArrayList<PostData>> getPostsByStreamId(@Path("id") int sourceId);

    @GET(ApiUrls.V2_STREAM_ID_OLD_POSTS)
    Call<ArrayList<PostData>> getOldPostsByStreamId(@Path("id") int sourceId, @Path("max_id") int maxId);

    @GET(ApiUrls.V2_STREAM_ID_NEW_POSTS)
    Call<ArrayList<PostData>> getNewPostsByStreamId(@Path("id") int sourceId, @Path("since_id") int sinceId);

    /**
     * Boxed id, so a null id fails when the request is built, as with getCategorySources.
     */
    @GET(ApiUrls.V2_POST_BY_ID)
    Call<PostData> getPostDataById(@Path("postId") Integer postId);

    // COMMENTS
    @GET(ApiUrls.V3_COMMENTS_POSTS)
    Call<CommentsData> getPostsComments(@Path("postId") int postId, @Path("region") String region);

    /**
     * The post id is part of the path, and the text is a form field.
     */
    @FormUrlEncoded
    @POST(ApiUrls.V3_ADD_COMMENTS_POSTS)
    Call<CommentData> addNewComment(@Path("postId") int postId, @Field("text") String message);

    @GET(ApiUrls.V2_META_POSTS)
    Call<CommentsMetaData> getPostsMeta(@Path("postId") int postId);

    /**
     * A POST with no body parameter, so Retrofit sends an empty body.
     */
    @POST(ApiUrls.V2_LIKE)
    Call<Void> like(@Path("postId") int postId);

    // FAVORITES
    @GET(ApiUrls.V2_PROFILE_FAVORITE_IDS)
    Call<ArrayList<BookmarksListIds>> getFavoriteIds();

    @FormUrlEncoded
    @POST(ApiUrls.V2_PROFILE_FAVORITES_ADD)
    Call<Void> addFavorite(@Field("id") int id);

    /**
     * Deletes by post id in the path, the counterpart of addFavorite, which sends the id as a form
     * field.
     */
    @DELETE(ApiUrls.V2_PROFILE_FAVORITES_DELETE)
    Call<Void> deleteFavorite(@Path("postId") int id);

    // SEARCH
    @GET(ApiUrls.V3_SEARCH_POSTS)
    Call<SearchData> searchPosts(@Query("q") String query);

    /**
     * The query string is sent as the q parameter; a null query leaves it out.
     */
    @GET(ApiUrls.V2_SEARCH_SOURCES)
    Call<SearchSourcesData> searchSources(@Query("q") String query);

    // ADS
    @GET(ApiUrls.ADS_URL)
    Call<String> getAdsInfo();
}
