/*
 * Holds one comment, mapped from JSON, with its author and ban flag; the natural order is by the
 * ts timestamp, ascending.
 */
package anews.com.model.comments.dto;

import com.google.gson.annotations.SerializedName;

/**
 * One comment of a post; comments sort oldest first.
 */
public class CommentData implements Comparable<CommentData> {

    public static class CommentUser {
        private int id;
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;
        private String avatar;

        public int getId() {
            return id;
        }

        public String getName() {
            // With a null or empty last name, only the first name is given; first "A" with last
            // "B" gives "A B".
            return lastName == null || lastName.isEmpty() ? firstName : firstName + " " + lastName;
        }
    }

    private int id;
    private String text;
    private long ts;
    @SerializedName("is_banned")
    private boolean isBanned;
    private CommentUser user;

    public CommentUser getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public boolean isBanned() {
        return isBanned;
    }

    @Override
    public int compareTo(CommentData other) {
        // Long.compare avoids the overflow that subtracting two timestamps could cause.
        return Long.compare(ts, other.ts);
    }
}
