package cn.rallatra.mforce.logic;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rallatra.mforce.logic.LocalContactManager.ContactEntity;

/**
 * Parcelable creator of ContactEntity; reads what ContactEntity.writeToParcel wrote.
 */
final class ContactEntityCreator implements Parcelable.Creator<ContactEntity> {

    @Override
    public ContactEntity createFromParcel(Parcel in) {
        return new ContactEntity(in);
    }

    @Override
    public ContactEntity[] newArray(int size) {
        return new ContactEntity[size];
    }
}
