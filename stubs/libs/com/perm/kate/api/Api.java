/*
 * Stand-in for the Kate VK API's Api (com.perm.kate.api, not served): VK requests. VK sign-in is not
 * available in this build, so every call fails with an IOException and nothing is sent.
 */
package com.perm.kate.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Collection;

public class Api {

    public Api(String accessToken, String appId) {
    }

    private static IOException unavailable() {
        return new IOException("the VK API is not available");
    }

    public Newsfeed getNews(Long startTime, Long count, Long endTime, String captchaKey, String captchaSid,
            String filters) throws IOException, JSONException, KException {
        throw unavailable();
    }

    public long createWallComment(Long ownerId, Long postId, String text, Long replyToCid,
            Collection<String> attachments, String captchaKey, String captchaSid)
            throws IOException, JSONException, KException {
        throw unavailable();
    }

    public boolean editWallComment(Long cid, Long ownerId, Long postId, String text, Collection<String> attachments,
            String captchaKey, String captchaSid) throws IOException, JSONException, KException {
        throw unavailable();
    }

    public boolean deleteWallComment(Long ownerId, Long cid) throws IOException, JSONException, KException {
        throw unavailable();
    }

    public JSONObject execute(String code) throws IOException, JSONException, KException {
        throw unavailable();
    }
}
