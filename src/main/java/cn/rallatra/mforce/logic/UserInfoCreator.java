package cn.rallatra.mforce.logic;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that rebuilds UserInfo through its package-private Parcel constructor.
 */
final class UserInfoCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel)
    {
        return new UserInfo(parcel);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new UserInfo[i];
    }
}
