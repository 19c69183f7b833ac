/*
 * Fetches a page of the signed-in user's VK newsfeed and bulk-inserts its posts into the local
 * post store. load() wakes the SDK session and picks a time window from the newest or oldest
 * stored post, which getItem finds according to the inherited newPost flag. It then calls
 * api.getNews, turns each news item into ContentValues through PostBuilder, and inserts them
 * through the content resolver. A timeout retries by calling load() again, up to MAX_ATTEMPTS
 * times. A KException stores the captcha sid and raises the flag that isNeedCaptcha reports. Any
 * other exception, when the SDK holds no access token, deletes the stored VK posts and logs the VK
 * account out.
 */
package ru.dormelor.bestru.loader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.perm.kate.api.Api;
import com.perm.kate.api.Attachment;
import com.perm.kate.api.Group;
import com.perm.kate.api.KException;
import com.perm.kate.api.NewsItem;
import com.perm.kate.api.Newsfeed;
import com.perm.kate.api.User;
import com.vk.sdk.VKSdk;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ru.dormelor.bestru.data.Feed;
import ru.dormelor.bestru.data.PostBuilder;
import ru.dormelor.bestru.data.PostCursor;
import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.utill.Settings;

public class VkontakteLoader extends PortionLoader {

	private static final String TAG = VkontakteLoader.class.getSimpleName();
	/**
	 * Limit on timeout retries; mAttempts is an instance field, so retries made in earlier load()
	 * calls on the same instance count toward it.
	 */
	private static final int MAX_ATTEMPTS = 3;
	private int mAttempts = 0;
	/**
	 * Set only when getNews throws KException, and read through isNeedCaptcha.
	 */
	private boolean mNeedCaptcha = false;

	public VkontakteLoader(Context context, Feed mFeed) {
		super(context, mFeed);
	}

	@Override
	public boolean load() {
		try {
			if (VKSdk.wakeUpSession()) {
				Settings mSettings = new Settings(getContext());
				Api api = new Api(VKSdk.getAccessToken().accessToken,
						"YOUR_VK_APP_ID");
				Newsfeed feed = null;
				// The default window ends now, in Unix seconds, and starts at 0, so with no stored
				// post the request is bounded only by the current time; for example,
				// 1,700,000,000,123 ms gives 1,700,000,000.
				long endTime = (long) Math.floor(System.currentTimeMillis() / 1000L);
				long startTime = 0L;
				final ImplPostItem item = getItem();
				// getItem returns the oldest stored post when newPost is false and the newest when
				// it is true, so each branch extends the stored range from the matching edge.
				if (!newPost && item != null) {
					// load the month (31 days) preceding the oldest stored post
					startTime = item.timePublished - 2678400L;
					endTime = item.timePublished;
				} else if (newPost && item != null) {
					startTime = item.timePublished;
					endTime = (long) Math
							.floor(System.currentTimeMillis() / 1000L);
				}

				try {
					// The captcha key and sid saved in Settings are sent with every request.
					feed = api.getNews(startTime, 10L, endTime,
							mSettings.getVkCaptchaKey(),
							mSettings.getVkCaptchaSid(), null);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (SocketTimeoutException e) {
					e.printStackTrace();
					// The retry reruns the whole method and recomputes the window; once mAttempts
					// reaches 3 execution falls through with feed still null, the conversion catch
					// below absorbs the resulting exception, and load() returns false.
					if (mAttempts < MAX_ATTEMPTS) {
						mAttempts++;
						return load();
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (KException e) {
					// Saving the sid lets the next request carry it once a captcha key is also
					// stored; this load ends with false.
					mSettings.setVkCaptchaSid(e.captcha_sid);
					mNeedCaptcha = true;
					e.printStackTrace();
					return false;
				}

				List<ContentValues> anouncesValues = new LinkedList<ContentValues>();
				try {
					List<NewsItem> items = feed.items;
					List<Group> groups = feed.groups;
					List<User> profiles = feed.profiles;
					// Authors are looked up by id for every news item, so users and groups are
					// indexed once up front.
					Map<Long, User> profilesMap = new HashMap<Long, User>();
					for (User user : profiles) {
						profilesMap.put(user.uid, user);
					}
					Map<Long, Group> groupsMap = new HashMap<Long, Group>();
					for (Group group : groups) {
						groupsMap.put(group.gid, group);
					}
					for (NewsItem news : items) {
						String img = "";
						// If several photo attachments exist, the last one's big image is kept.
						for (Attachment attach : news.attachments) {
							if (attach.type.equals("photo")) {
								img = attach.photo.src_big;
							}
						}
						// Newlines become HTML breaks, and items with neither text nor photo are
						// skipped.
						String fullText = news.text.replace("\n", "<br/>");
						if (TextUtils.isEmpty(fullText)
								&& TextUtils.isEmpty(img)) {
							continue;
						}

						long postId = news.post_id;
						long sourceId = news.source_id;
						String postUrlType;
						// Example: a "post" item with post_id 42 from source -100 yields the path
						// wall-100_42; any other type uses its own type name as the path prefix.
						if (postId > 0 && news.type.equals("post")) {
							postUrlType = "wall";
						} else {
							postUrlType = news.type;
						}
						String link = "http://vk.com/" + postUrlType + sourceId
								+ "_" + postId;
						Long publicationDate = news.date;
						boolean liked = news.user_like;
						int likesCount = news.like_count;
						boolean canPostComment = news.comment_can_post;

						// negative source ids belong to groups
						boolean groupNews = sourceId < 0;
						String authorName;
						String avatar;
						if (groupNews) {
							// Groups are keyed by positive gid, so the source id is negated first;
							// for example, source -100 looks up key 100.
							Group group = groupsMap.get(Math.abs(sourceId));
							authorName = group.name;
							avatar = group.photo;
						} else {
							User profile = profilesMap.get(sourceId);
							authorName = profile.first_name;
							avatar = profile.photo;
						}
						// Every VK post gets feed id "vk-oauth", category -2, position 0, and is
						// marked unread and not new.
						PostBuilder newsElement = new PostBuilder();
						newsElement.setId(String.valueOf(postId))
								.setTitle(fullText).setAnnounce(fullText)
								.setFullText(fullText).setLink(link)
								.setSourceIcon(avatar)
								.setSourceTitle(authorName)
								.setSourceId(String.valueOf(sourceId))
								.setImageUrl(img)
								.setPublicationDate(publicationDate)
								.setFeedId("vk-oauth")
								.setLinkName("vk link").setPosition(0L)
								.setLiked(liked).setLikesCount(likesCount)
								.setCanLike(true)
								.setCanPostComment(canPostComment)
								.setReaded(false)
								.setCategoryId(-2)
								.setLoadDate(System.currentTimeMillis())
								.setNew(false);
						anouncesValues.add(newsElement.getContentValues());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Rows are inserted only when at least one exists; the count returned by
				// bulkInsert is passed to setHasNew.
				if (anouncesValues.size() > 0) {
					final int hasNew = getContext()
							.getContentResolver()
							.bulkInsert(
									DBProvider.CONTENT_URI_POST_ENTITY,
									anouncesValues
											.toArray(new ContentValues[anouncesValues
													.size()]));
					setHasNew(hasNew);
					setIsUpdated(true);
					return true;
				}

			}
		} catch (Exception e) {
			// A missing access token at this point is treated as a lost session: stored "vk-oauth"
			// posts are deleted and that account is logged out.
			if (VKSdk.getAccessToken() == null) {
				PostCursor.deletePosts(getContext(), "vk-oauth");
				ru.dormelor.bestru.data.user.User.getInstance(getContext()).logout("vk-oauth");
			}
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean isNeedCaptcha() {
		return mNeedCaptcha;
	}

	/**
	 * Returns the single post in this feed and category with the newest published time when
	 * newPost is true, or the oldest when it is false, or null if there is none; the row limit is
	 * appended to the sort clause, and the finally block always closes the cursor.
	 */
	private ImplPostItem getItem() {
		ImplPostItem item = null;
		boolean first = newPost;
		final ContentResolver contentResolver = getContext()
				.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(
					DBProvider.CONTENT_URI_POST,
					new String[] { "bestruid", "position", "published" },
					"categoryId = \""
							+ mFeed.getCategoryId()
							+ "\" AND feedId = \"" + getFeed().getId() + "\"",
					null,
					"published" + (first ? " DESC " : " ASC ") + " Limit 1");
			if (cursor != null && cursor.moveToFirst()) {
				final int id = cursor.getColumnIndex("bestruid");
				final int pos = cursor.getColumnIndex("position");
				final int published = cursor.getColumnIndex("published");
				item = new ImplPostItem();
				item.id = cursor.getInt(id);
				item.position = cursor.getInt(pos);
				item.timePublished = cursor.getLong(published);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}

}
