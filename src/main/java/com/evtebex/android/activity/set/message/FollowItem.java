/*
 * Holds one notification row: who acted, the relation type, that member's nickname and avatar, and
 * whether the current user follows them. FollowAdapter reads the member id, nickname, avatar,
 * relation type and follow state, and writes the follow state back after a request succeeds.
 */
package com.evtebex.android.activity.set.message;

public class FollowItem {
    /**
     * FollowAdapter shows a like message for 1 and a follow message for 3.
     */
    int relationType;
    int id;
    String createTime;
    /**
     * Kept as a string; FollowAdapter compares it with equals and parses it as an int when opening
     * a profile.
     */
    String followMemberId;
    String toMemberId;
    String dynamicId;
    String status;
    String nickname;
    String avatarUrl;
    int isWorker;
    int followState;//1关注0未关注

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public int getFollowState() {
        return followState;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFollowMemberId() {
        return followMemberId;
    }

    public void setFollowMemberId(String followMemberId) {
        this.followMemberId = followMemberId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setIsWorker(int isWorker) {
        this.isWorker = isWorker;
    }

    public void setToMemberId(String toMemberId) {
        this.toMemberId = toMemberId;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
