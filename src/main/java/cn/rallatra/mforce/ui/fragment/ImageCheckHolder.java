/*
 * Holder pairing an image view with a check box for one row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.CheckBox;
import android.widget.ImageView;

public final class ImageCheckHolder {
    ImageView icon;
    CheckBox checkBox;
}
