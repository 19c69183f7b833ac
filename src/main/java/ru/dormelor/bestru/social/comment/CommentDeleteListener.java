/*
 * Callback for comment deletion: receives the deleted id or an error text.
 */
package ru.dormelor.bestru.social.comment;

public interface CommentDeleteListener {
    void onDeleted(String id);

    void onError(String error);
}
