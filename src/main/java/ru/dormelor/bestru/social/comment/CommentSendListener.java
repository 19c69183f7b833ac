/*
 * Callback signalled when sending a comment succeeds or fails with an error text.
 */
package ru.dormelor.bestru.social.comment;

public interface CommentSendListener {
    void onComplete();

    void onError(String error);
}
