/*
 * Holds a post's comments together with the total count, which is read from JSON apart from the
 * list.
 */
package anews.com.model.comments.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a post with their count.
 */
public class CommentsData {
    private List<CommentData> comments = new ArrayList<>();
    @SerializedName("comments_count")
    private int commentsCount;

    public List<CommentData> getComments() {
        return comments;
    }

    /**
     * Adding a comment raises the count by one alongside the list. The count is never recomputed
     * from the list, so it can exceed the list's size.
     */
    public void addComment(CommentData comment) {
        comments.add(comment);
        commentsCount++;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }
}
