/*
 * Plain holder for one system message parsed by SystemMessageFragment. Setters accept every JSON
 * field, but only createTime and content have getters, which MessageAdapter2 uses to fill each
 * row.
 */
package com.evtebex.android.activity.set.message;

public class SystemMessage {
    /**
     * Fields are package-private, so other classes in this package can also read them directly.
     */
    int id;
    String createTime;
    String fromMemberId;
    String toMemberId;
    String msgType;
    String dynamicId;
    String title;
    String content;
    String image;
    String status;

    public String getCreateTime() {
        return createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setFromMemberId(String fromMemberId) {
        this.fromMemberId = fromMemberId;
    }

    public void setToMemberId(String toMemberId) {
        this.toMemberId = toMemberId;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setDynamicId(String dynamicId) {
        this.dynamicId = dynamicId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
