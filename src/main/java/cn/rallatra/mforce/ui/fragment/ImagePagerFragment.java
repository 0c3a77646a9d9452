/*
 * Factory subclass that uses the given bundle as its arguments; all of its behaviour comes from
 * ViewImagesFragment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

public final class ImagePagerFragment
        extends ViewImagesFragment {

    public static ImagePagerFragment newFragment(Bundle extra) {
        ImagePagerFragment f = new ImagePagerFragment();
        f.setArguments(extra);
        return f;
    }
}
