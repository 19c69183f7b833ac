package anews.com.model.comments.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A post's last comments and whether the user likes it.
 */
public class CommentsMetaData {
    private List<CommentData> comments = new ArrayList<>();
    private boolean liked;

    public List<CommentData> getComments() {
        return comments;
    }

    public boolean isLiked() {
        return liked;
    }
}
