/*
 * Holds five profile strings and passes them between pages as a Parcelable. writeToParcel and
 * createFromParcel must use the same order, nickname, sign, career, avatarPath, restDay, because a
 * Parcel stores values by position, not name; a new field must be added at the same spot in both.
 */
package com.evtebex.android.activity.set;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 认证资料：完善资料页填写，店铺信息页（extra "rzdata"）读取后提交
 */
public class RegisterInfo implements Parcelable {

    private String nickname;
    private String sign;
    // 职业（提交时为 skillType）
    private String career;
    // 头像本地路径（提交时上传为 avatar）
    private String avatarPath;
    // 休息日（提交时为 rest）
    private String restDay;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getCareer() {
        return career;
    }

    public void setCareer(String career) {
        this.career = career;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getRestDay() {
        return restDay;
    }

    public void setRestDay(String restDay) {
        this.restDay = restDay;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(nickname);
        parcel.writeString(sign);
        parcel.writeString(career);
        parcel.writeString(avatarPath);
        parcel.writeString(restDay);
    }

    /**
     * The framework finds the creator through this public static field named CREATOR.
     */
    public static final Creator<RegisterInfo> CREATOR = new Creator<RegisterInfo>() {

        @Override
        public RegisterInfo createFromParcel(Parcel in) {
            // Fields are filled directly on a no-argument instance; a null string written earlier
            // reads back as null.
            RegisterInfo result = new RegisterInfo();
            result.nickname = in.readString();
            result.sign = in.readString();
            result.career = in.readString();
            result.avatarPath = in.readString();
            result.restDay = in.readString();
            return result;
        }

        @Override
        public RegisterInfo[] newArray(int size) {
            // Used when an array of RegisterInfo is unparcelled.
            return new RegisterInfo[size];
        }
    };
}
