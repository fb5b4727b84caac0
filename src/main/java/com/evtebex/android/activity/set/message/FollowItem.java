package com.evtebex.android.activity.set.message;

public class FollowItem {
    int relationType;
    int level;
    String memberId;
    String followMemberId;
    String time; //时间
    String remark; //备注
    String birthday;
    String nickname;
    String avatarUrl;
    int count;
    int followState;//1关注0未关注

    public void setFollowState(int followState) {
        this.followState = followState;
    }

    public int getFollowState() {
        return followState;
    }

    public int getRevelationType() {
        return relationType;
    }

    public void setRevelationType(int revelationType) {
        this.relationType = revelationType;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getFollowMemberId() {
        return followMemberId;
    }

    public void setFollowMemberId(String followMemberId) {
        this.followMemberId = followMemberId;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public void setCount(int count) {
        this.count = count;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
