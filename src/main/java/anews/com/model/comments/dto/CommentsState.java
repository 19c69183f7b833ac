/*
 * Names the two comments operations: getting the comments, and adding one.
 */
package anews.com.model.comments.dto;

public enum CommentsState {
    GET_COMMENTS,
    ADD_COMMENTS
}
