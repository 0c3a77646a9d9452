package cn.rallatra.mforce.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds UserInfo through its package-private byte constructor.
 */
final class UserInfoCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new UserInfo(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new UserInfo[i];
    }
}
