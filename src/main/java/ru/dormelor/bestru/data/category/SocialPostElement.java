/*
 * Holds a social-network post as a full post, built either from explicit values or from a JSON
 * post object. getFullText builds HTML from the title, link name and description when the owning
 * feed's key is "facebook", and otherwise prefers the message text over the description. Several
 * members return fixed values: getUrl gives the id, tags are a fresh empty list, the source icon
 * is empty, the link feed key is null and the position is 0.
 */
package ru.dormelor.bestru.data.category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.dormelor.bestru.utill.FacebookUtil;

public class SocialPostElement implements IPostElement {

	private static final String TAG = SocialPostElement.class.getSimpleName();
	private String mId;
	private String mTitle;
	private String mFullText;
	private String mDescription;
	private String mSourceTitle;
	private String mLink;
	private Long mPublishedDate;
	private String mAvatar;
	private String mImageUrl;
	private String mLinkName;
	private String mCategoryKey;
	private String mFeedKey;
	private String mUrl;
	private FeedElement mFeed;
	private ICategoryElement mCategory;

	
	public SocialPostElement(String key, String title,
							 final String content, final String description, final String source,
							 final String avatar, final String imgUrl, final String linkName,
							 final String customUrl, long date,
							 ICategoryElement category, FeedElement feed) {
		mId = key;
		mFeed = feed;
		mCategory = category;
		mTitle = title;
		mFullText = content;
		mDescription = description;
		mSourceTitle = source;
		mAvatar = avatar;
		mImageUrl = imgUrl;
		mLinkName = linkName;
		mLink = customUrl;
		mPublishedDate = date;
	}
	/**
	 * The message fills both title and full text, and the avatar URL joins GRAPH_FACEBOOK_URL, the
	 * author id and /picture. The from object must exist or the chained call throws
	 * NullPointerException; feed, category and publication date stay null on this path.
	 */
	public SocialPostElement(JSONObject jPost) {
		mId = jPost.optString(KEY_ID);
        setTitle(jPost.optString(MESSAGE));
        mLinkName = jPost.optString(NAME);
		mDescription = jPost.optString(DESCRIPTION);
		mLink = jPost.optString(LINK);
		mFullText = jPost.optString(MESSAGE);
		mSourceTitle = jPost.optJSONObject(FROM).optString(NAME);
        String authorId = jPost.optJSONObject(FROM).optString(ID);
        mAvatar = String.format("%s%s/picture", GRAPH_FACEBOOK_URL, authorId);
		mImageUrl = FacebookUtil.extractPicture(jPost);
	}
	private void setTitle(String title) {
		mTitle = title;
	}

	@Override
	public String getId() {
		return mId;
	}

	@Override
	public String getFullText() {
        String fullText;
        // A post built from JSON has no feed and takes the plain message text.
        final boolean facebookFeed = mFeed != null && "facebook".equals(mFeed.getKey());
        // Example: title Hi, link name L and description D give <p>Hi</p><div
        // class="attachment"><p class="attachment-name">L</p><p>D</p></div>; an empty description
        // leaves only <p>Hi</p>.
        if(facebookFeed && mTitle != null && mDescription != null){
			StringBuilder sb = new StringBuilder();
			sb.append("<p>");
			sb.append(mTitle);
			sb.append("</p>");
			if(mDescription.length()>0) {
				sb.append("<div class=\"attachment\">");
				if(mLinkName!=null && mLinkName.length()>0){
					sb.append("<p class=\"attachment-name\">");
					sb.append(mLinkName);
					sb.append("</p>");
				}
				sb.append("<p>");
				sb.append(mDescription);
				sb.append("</p>");
				sb.append("</div>");
			}
			fullText = sb.toString();
		}else {
			// Null or empty message text yields the description instead, which may itself be null.
			fullText = (mFullText == null || 0 == mFullText.length()) ?
					mDescription : mFullText;
		}
		return fullText;
	}

	@Override
	public String getLink() {
		return mLink;
	}

	@Override
	public String getTitle() {
		return mTitle;
	}

	@Override
	public Long getPublicationDate() {
		return mPublishedDate;
 	}

	@Override
	public String getImageUrl() {
		return mImageUrl;
	}

	@Override
	public String getUrl() {
		return mId;
	}

	/**
	 * Returns a new empty list on each call, so tags added by callers are not kept.
	 */
	@Override
	public List<String> getTags() {
		return new ArrayList<String>();
	}

	@Override
	public String getSourceTitle() {
		return mSourceTitle;
	}

	@Override
	public String getAuthorImage() {
		return mAvatar;
	}

	public String getDescription() {
		return this.mDescription;
	}

	public String getLinkName() {
		return this.mLinkName;
	}
	@Override
	public String getSourceIcon() {
		return "";
	}
	
	@Override
	public String getAnnounce() {
		return mFullText;
	}
	@Override
	public FeedElement getFeed() {
		return mFeed;
	}
	@Override
	public ICategoryElement getCategory() {
		return mCategory;
	}

	@Override
	public String getLinkFeedKey() {
		return null;
	}

    @Override
    public int getPosition() {
        return 0;
    }

    private static final String GRAPH_FACEBOOK_URL = "https://graph.facebook.com/";

    private static final String KEY_ID = "id";
    private static final String ID = "id";
    private static final String MESSAGE = "message";
    private static final String FROM = "from";
    private static final String NAME = "name";
    private static final String LINK = "link";
    private static final String DESCRIPTION = "description";
    private static final String PICTURE = "picture";
    private static final String SAFE_IMAGE = "safe_image";
    private static final String OBJECT_ID = "object_id";

}
