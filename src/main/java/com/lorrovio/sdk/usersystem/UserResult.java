package com.lorrovio.sdk.usersystem;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.lorrovio.sdk.request.BaseResult;

/**
 * Reply of a login or register call: code, msg and the user under "data". Parcelable so that
 * AuthorizeActivity can hand it back in its result Intent.
 */
public final class UserResult extends BaseResult implements Parcelable {

    private static final long serialVersionUID = 1L;

    @SerializedName("data")
    private UserInfo data;

    public UserResult() {
    }

    public UserInfo getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getCode());
        dest.writeString(getMessage());
        dest.writeSerializable(data);
    }

    public static final Parcelable.Creator<UserResult> CREATOR = new Parcelable.Creator<UserResult>() {
        @Override
        public UserResult createFromParcel(Parcel source) {
            UserResult result = new UserResult();
            result.setCode(source.readInt());
            result.setMessage(source.readString());
            result.data = (UserInfo) source.readSerializable();
            return result;
        }

        @Override
        public UserResult[] newArray(int size) {
            return new UserResult[size];
        }
    };
}
