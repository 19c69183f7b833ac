/*
 * Holds one comment on a news post and converts it to and from JSON and the comment table of the
 * app's content provider. parseAsComment builds an instance from a server JSON object, getComments
 * reads rows through a QueryBuilder query, and updateComment and updateComments write rows via
 * bulkInsert using getCommentValues. Booleans are stored as the text "true" or "false", ban
 * reasons as a comma-separated string of integers in the datatext0 column and the banned flag in
 * datatext1; initCommentFromCursor reverses both encodings. Two comments are equal when their ids
 * are equal.
 */
package ru.dormelor.bestru.social.comment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dormelor.bestru.data.db.DBProvider;
import ru.dormelor.bestru.utill.QueryBuilder;

public class NewsComment {

    protected String mId;
    protected String mAvatar;
    protected String mText;
    protected String mFirstName;
    protected String mLastName;
    protected long mTimestamp;
    protected String mUserId;

    protected boolean mIsMy = false;

    protected List<Integer> mBanReasons;
    protected boolean mIsBanned;

    /**
     * The post id is fixed at construction; of the other fields only the text has a setter.
     */
    protected final String mPostId;

    public NewsComment(String id, String postId, String userId, boolean isMy, String avatar, String text, String firstName, String lastName, long timestamp, boolean isBanned, List<Integer> banReasons) {
        mId = id;
        mPostId = postId;
        mUserId = userId;
        mIsMy = isMy;
        mAvatar = avatar;
        mText = text;
        mFirstName = firstName;
        mLastName = lastName;
        mTimestamp = timestamp;
        mBanReasons = banReasons;
        mIsBanned = isBanned;
    }

    public String getId() {
        return mId;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isBanned() {
        return mIsBanned;
    }

    public List<Integer> getBanReasons() {
        return mBanReasons;
    }

    public String getPostId() {
        return mPostId;
    }

    public boolean isMy() {
        return mIsMy;
    }

    /**
     * The user block and the comment fields are read with getString and getLong, so a missing key
     * throws JSONException, while is_banned is optional and defaults to false. isMy is true when
     * the user's id equals myId, which must not be null. Ban reasons always start empty because
     * the JSON is not read for them.
     */
    public static NewsComment parseAsComment(JSONObject jsComment, String myId, String postId) throws JSONException {
        JSONObject jsUser = jsComment.getJSONObject("user");
        String userId = jsUser.getString("id");
        String firstName = jsUser.getString("first_name");
        String lastName = jsUser.getString("last_name");
        String avatar = jsUser.getString("avatar");
        String id = jsComment.getString("id");
        String text = jsComment.getString("text");
        long timestamp = jsComment.getLong("ts");
        final boolean isMy = myId.equals(userId);

        boolean isBanned = jsComment.optBoolean("is_banned");
        List<Integer> banReasons = new ArrayList<Integer>();

        NewsComment comment = new NewsComment(id, postId, userId, isMy, avatar, text, firstName, lastName, timestamp, isBanned, banReasons);
        return comment;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only, so two comments with the same id but different text are equal;
        // objects of other types fall back to identity.
        return o instanceof NewsComment
                ? ((NewsComment)o).getId().equals(getId())
                : super.equals(o);
    }

    public static List<NewsComment> getComments(Context context, QueryBuilder queryBuilder) {
        // The cursor is closed in finally even if reading a row throws; a null cursor gives an
        // empty list.
        final Cursor cursor = queryBuilder.query(context, DBProvider.CONTENT_URI_COMMENT);
        try {
            return initCommentsFromCursor(cursor);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static boolean updateComment(Context context, NewsComment comment) throws UnsupportedEncodingException {
        if ((comment != null)&&(context != null)) {
            // Exactly one row is sent, so success means bulkInsert reported a count of 1; a null
            // comment or context returns false without touching the provider.
            int i = 1;
            final ContentValues feedContentValues[] = {getCommentValues(comment)};
            int added = context.getContentResolver().bulkInsert(DBProvider.CONTENT_URI_COMMENT, feedContentValues);
            if (added == i) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public static boolean updateComments(Context context, ArrayList<NewsComment> comments) throws UnsupportedEncodingException {
        if ((comments != null)&&(context != null)) {
            int size = comments.size();
            final ContentValues feedContentValues[] = new ContentValues[size];
            for (int i = 0; i < size; i++) {
                // Get the item at position i
                NewsComment comment = comments.get(i);
                feedContentValues[i] = getCommentValues(comment);
            }
            // Succeeds only if the provider reports every row inserted, e.g. 3 comments need a
            // count of 3; an empty list sends an empty array and succeeds only if the provider
            // reports 0.
            int added = context.getContentResolver().bulkInsert(DBProvider.CONTENT_URI_COMMENT, feedContentValues);
            if (added == size) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    private static List<NewsComment> initCommentsFromCursor(Cursor cursor) {
        List<NewsComment> comments = new ArrayList<NewsComment>();
        // moveToFirst returns false for an empty cursor, which leaves the list empty.
        if (cursor != null && cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                NewsComment comment = initCommentFromCursor(cursor);
                comments.add(comment);
                cursor.moveToNext();
            }
        }
        return comments;
    }

    private static NewsComment initCommentFromCursor(Cursor cursor) {
        // Every column must be in the query's projection, because getColumnIndex returns -1 for a
        // missing name and reading that index fails.
        int cIdIndex = cursor.getColumnIndex("comment_id");
        int cPostIdIndex = cursor.getColumnIndex("comment_post_id");
        int cUserIdIndex = cursor.getColumnIndex("comment_user_id");
        int cIsMyIndex = cursor.getColumnIndex("comment_is_my");
        int cAvatarIndex = cursor.getColumnIndex("comment_avatar");
        int cTextIndex = cursor.getColumnIndex("comment_text");
        int cFirstNameIndex = cursor.getColumnIndex("comment_first_name");
        int cLastnameIndex = cursor.getColumnIndex("comment_lastname");
        int cTimestampIndex = cursor.getColumnIndex("comment_timestamp");
        // The generic text columns datatext0 and datatext1 hold the ban reasons and the banned
        // flag, matching the keys written by getCommentValues.
        int cBanReasonsIndex = cursor.getColumnIndex("datatext0");
        int cIsBannedIndex = cursor.getColumnIndex("datatext1");

        String id = cursor.getString(cIdIndex);
        String postId = cursor.getString(cPostIdIndex);
        String userId = cursor.getString(cUserIdIndex);
        String strIsMy = cursor.getString(cIsMyIndex);
        String avatar = cursor.getString(cAvatarIndex);
        String text = cursor.getString(cTextIndex);
        String firstName = cursor.getString(cFirstNameIndex);
        String lastName = cursor.getString(cLastnameIndex);
        long timestamp = cursor.getLong(cTimestampIndex);
        String stringIsBanned = cursor.getString(cIsBannedIndex);
        // The reasons column must not be null, since convertToBanReasons calls equals on the value
        // it gets.
        ArrayList<Integer> banReasons = convertToBanReasons(cursor.getString(cBanReasonsIndex));

        // Only the exact text "true" sets this flag, and the same holds for isMy below; null or
        // any other text gives false, e.g. "TRUE" gives false.
        boolean isBanned = false;
        if (stringIsBanned != null) {
            if ("true".equals(stringIsBanned)) {
                isBanned = true;
            }
        }

        boolean isMy = false;
        if (strIsMy != null) {
            if ("true".equals(strIsMy)) {
                isMy = true;
            }
        }

        NewsComment comment = new NewsComment(id, postId, userId, isMy, avatar, text, firstName, lastName, timestamp, isBanned, banReasons);
        return comment;
    }

    private static ArrayList<Integer> convertToBanReasons(String reasons) {
        ArrayList<Integer> reaonsList = new ArrayList<Integer>();
        // An empty string yields an empty list; otherwise each comma-separated part must be a
        // plain integer, e.g. "3,7" gives [3, 7], while "3, 7" throws NumberFormatException
        // because of the space.
        if (!reasons.equals("")) {
            String[] reasonsArray = reasons.split(",");
            for (String reason : reasonsArray) {
                reaonsList.add(Integer.parseInt(reason));
            }
        }
        return reaonsList;
    }

    private static String banReasonsConvertToString(List<Integer> reasons) {
        String reasonsString = new String();
        // Appends each reason with a trailing comma and then drops the last comma, e.g. [3, 7]
        // gives "3,7" and an empty list gives ""; a null list throws.
        for (Integer reason : reasons) {
            reasonsString += reason + ",";
        }
        if (reasonsString.length() > 0) {
            reasonsString = reasonsString.substring(0, reasonsString.length() - 1);
        }
        return reasonsString;
    }

    /**
     * Keys must match the column names read by initCommentFromCursor; booleans are written with
     * String.valueOf as "true" or "false", which is exactly what the reader accepts.
     */
    public static ContentValues getCommentValues(NewsComment comment) throws UnsupportedEncodingException {
        ContentValues commentValues = new ContentValues();
        commentValues.put("comment_id", comment.getId());
        commentValues.put("comment_post_id", comment.getPostId());
        commentValues.put("comment_user_id", comment.getUserId());
        commentValues.put("comment_avatar", comment.getAvatar());
        commentValues.put("comment_text", comment.getText());
        commentValues.put("comment_is_my", String.valueOf(comment.isMy()));
        commentValues.put("datatext1", String.valueOf(comment.isBanned()));
        commentValues.put("datatext0", banReasonsConvertToString(comment.getBanReasons()));
        commentValues.put("comment_first_name", comment.getFirstName());
        commentValues.put("comment_lastname", comment.getLastName());
        commentValues.put("comment_timestamp", comment.getTimestamp());
        return commentValues;
    }

}
