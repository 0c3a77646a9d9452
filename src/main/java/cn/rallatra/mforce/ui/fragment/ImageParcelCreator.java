/*
 * Parcelable creator that rebuilds a ViewImagesFragment.Image from a parcel and makes typed Image
 * arrays for parcelled lists.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Parcel;
import android.os.Parcelable;

final class ImageParcelCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel arg0) {
        return new ViewImagesFragment.Image(arg0);
    }

    @Override
    public final Object[] newArray(int arg0) {
        return new ViewImagesFragment.Image[arg0];
    }
}
