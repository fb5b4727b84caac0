/*
 * Holds one comment's text, time, counts and linked member and reply data. It is filled through
 * setters, and CommentAdapter reads it through the getters.
 */
package com.evtebex.android.activity.comment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Plain holder for one comment; fromMember, toMember and replies stay as the raw fastjson values they were
 * set with.
 */
public class CommentItem {
    /**
     * CommentAdapter casts the first entry to JSONObject and reads content, nickname, avatar and
     * create_time from it. A null or empty array hides the reply block.
     */
    JSONArray replies;
    /**
     * commentId and preId can be set but have no getters here.
     */
    int commentId;
    String content;
    /**
     * The adapter reads the avatar and nickname keys of fromMember.
     */
    JSONObject fromMember;
    JSONObject toMember;
    String time;
    /**
     * zanCount is shown by the adapter as a number. replyCount is also read there, and like the
     * other int fields it defaults to 0.
     */
    int zanCount;
    int replyCount;
    int preId;

    public JSONArray getReplies() {
        return replies;
    }

    public void setReplies(JSONArray replies) {
        this.replies = replies;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setFromMember(JSONObject fromMember) {
        this.fromMember = fromMember;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setToMember(JSONObject toMember) {
        this.toMember = toMember;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setZanCount(int zanCount) {
        this.zanCount = zanCount;
    }

    public JSONObject getFromMember() {
        return fromMember;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public JSONObject getToMember() {
        return toMember;
    }

    public void setPreId(int preId) {
        this.preId = preId;
    }
    public int getZanCount() {
        return zanCount;
    }
    public int getReplyCount() {
        return replyCount;
    }


}
