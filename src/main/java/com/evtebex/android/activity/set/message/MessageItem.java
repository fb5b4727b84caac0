/*
 * Plain data holder for one message row. MessageAdapter reads the avatar URL, nickname, member id
 * and content to bind and handle a row.
 */
package com.evtebex.android.activity.set.message;

public class MessageItem {

    int relationType;
    String avatarUrl;
    String nickname;
    /**
     * Passed as the "member_id" extra when the row's avatar is tapped while logged in.
     */
    int memberId;
    /**
     * Shown after a fixed label in the row's message text.
     */
    String content;
    int dynamicId;
    int isWorker;

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setIsWorker(int isWorker) {
        this.isWorker = isWorker;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setDynamicId(int dynamicId) {
        this.dynamicId = dynamicId;
    }
}
