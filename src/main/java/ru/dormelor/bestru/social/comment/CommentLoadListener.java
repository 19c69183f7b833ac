/*
 * Callback receiving loaded comments with the total count, or an error text.
 */
package ru.dormelor.bestru.social.comment;

import java.util.List;

public interface CommentLoadListener {
    void onComplete(List<NewsComment> comments, int totalCount);

    void onError(String error);
}
