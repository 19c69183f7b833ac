package ru.dormelor.bestru.ui.fragment;

/**
 * What a like request did: liked or unliked the post.
 */
public enum LikeState {
    LIKE, UNLIKE
}
