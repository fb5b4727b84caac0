/*
 * Lets a session's expiry, token and four int values travel inside a Parcel, for example in an
 * Intent or a Bundle. writeToParcel and CREATOR must read and write the same fields in the same
 * order: expire, token, userId, level, score, status.
 */
package com.evtebex.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SessionToken implements Parcelable {

    String expire;
    String token;
    int userId;
    int level;
    int score;
    int status;

    @Override
    public int describeContents() {
        // Returning 0 reports that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Adding, removing or reordering a field here without the same change in createFromParcel
        // shifts every later read onto the wrong value.
        parcel.writeString(expire);
        parcel.writeString(token);
        parcel.writeInt(userId);
        parcel.writeInt(level);
        parcel.writeInt(score);
        parcel.writeInt(status);

    }


    /**
     * Android finds this by its required name, CREATOR, when rebuilding the object from a Parcel.
     */
    public static final Creator<SessionToken> CREATOR
            = new Creator<SessionToken>() {

        @Override
        public SessionToken createFromParcel(Parcel in) {
            SessionToken result = new SessionToken();
            result.expire = in.readString();
            result.token = in.readString();
            result.userId = in.readInt();
            result.level = in.readInt();
            result.score = in.readInt();
            result.status = in.readInt();

            return result;
        }

        @Override
        public SessionToken[] newArray(int size) {
            return new SessionToken[size];
        }
    };

}
