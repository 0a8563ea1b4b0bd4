/*
 * Base for social plugins: subclasses implement share, request and invite, each reporting its
 * outcome through a Callable. The leaderboard and achievement methods can be overridden, and by
 * default they only write a debug log entry. The protected parsers let subclasses turn share and
 * invite JSON into immutable ShareBean and InviteBean values, so they can read getters instead of
 * raw JSON.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.ConstantUtil;
import com.pritatix.sdk.util.BaseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社交类插件：分享、请求、邀请；排行榜和成就默认不支持（只记日志）
 */
public abstract class SocialPlug extends Plug {

    public abstract void share(String shareJson, Callable<String> callable);

    public abstract void request(String requestMessage, Callable<String> callable);

    public abstract void invite(String inviteJson, Callable<String> callable);

    public void submitScore(String leaderboardId, long score) {
        unsupported("submitScore");
    }

    public void showLeaderboards(Activity activity) {
        unsupported("showLeaderboards");
    }

    public void unlockAchievement(String achievementId, int step) {
        unsupported("unlockAchievement");
    }

    public void showAchievements(Activity activity) {
        unsupported("showAchievements");
    }

    /**
     * Shared by the four default methods; it logs the concrete subclass name, so the message shows
     * which plugin lacks the feature.
     */
    private void unsupported(String method) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, getClass().getSimpleName() + " 不支持 " + method);
    }

    /**
     * 解析分享数据 {type, linkUrl, photoUri, videoUri}，格式错误返回 null
     */
    protected ShareBean parseShareBean(String json) {
        // optString returns an empty string for a missing key, so a parsed bean never holds null
        // fields; only malformed JSON, a top-level value that is not an object, or a
        // NullPointerException while parsing yields null.
        try {
            JSONObject obj = new JSONObject(json);
            return new ShareBean(obj.optString("type"), obj.optString("linkUrl"),
                    obj.optString("photoUri"), obj.optString("videoUri"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * 解析邀请数据 {appLinkUrl, previewImageUrl}，格式错误返回 null
     */
    protected InviteBean parseInviteBean(String json) {
        // Same rules as parseShareBean: absent keys become empty strings, and unparsable input
        // becomes null.
        try {
            JSONObject obj = new JSONObject(json);
            return new InviteBean(obj.optString("appLinkUrl"), obj.optString("previewImageUrl"));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Immutable holder of the four share fields; type is kept as the raw string from the JSON.
     */
    public static class ShareBean {
        private final String type;
        private final String linkUrl;
        private final String photoUri;
        private final String videoUri;

        public ShareBean(String type, String linkUrl, String photoUri, String videoUri) {
            this.type = type;
            this.linkUrl = linkUrl;
            this.photoUri = photoUri;
            this.videoUri = videoUri;
        }

        public String getType() {
            return type;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getPhotoUri() {
            return photoUri;
        }

        public String getVideoUri() {
            return videoUri;
        }
    }

    public static class InviteBean {
        private final String appLinkUrl;
        private final String previewImageUrl;

        public InviteBean(String appLinkUrl, String previewImageUrl) {
            this.appLinkUrl = appLinkUrl;
            this.previewImageUrl = previewImageUrl;
        }

        public String getAppLinkUrl() {
            return appLinkUrl;
        }

        public String getPreviewImageUrl() {
            return previewImageUrl;
        }
    }
}
