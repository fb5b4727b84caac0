/*
 * Carries one entry's text, creation time, like state and ids, keeping the reply list and the two
 * member records as raw fastjson values. It has no logic: every field is set and read directly.
 */
package com.evtebex.android.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class NearbyInfo {

    /**
     * The fields are package-private, so classes in this package can read or write them without
     * the accessors.
     */
    String content;
    String created;
    int isLike;
    int dynamicId;
    int likeCount;
    int id;
    /**
     * Has a setter but no getter, so outside this package the value can be written but not read
     * back.
     */
    int preId;

    /**
     * Kept as raw JSON, so callers read keys from it themselves; nothing here checks its shape.
     */
    JSONArray replies;
    JSONObject fromMember;
    JSONObject toMember;

    public JSONArray getReplies() {
        return replies;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setReplies(JSONArray replies) {
        this.replies = replies;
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

    public void setId(int id) {
        this.id = id;
    }

    public void setToMember(JSONObject toMember) {
        this.toMember = toMember;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getCreated() {
        return created;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public int getDynamicId() {
        return dynamicId;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public JSONObject getFromMember() {
        return fromMember;
    }

    /**
     * Stores the value only; no getter returns it.
     */
    public void setPreId(int preId) {
        this.preId = preId;
    }

    public JSONObject getToMember() {
        return toMember;
    }

    public int getId() {
        return id;
    }

    public int getIsLike() {
        return isLike;
    }

    public int getLikeCount() {
        return likeCount;
    }
}
