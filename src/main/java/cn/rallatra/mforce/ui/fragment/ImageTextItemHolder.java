/*
 * View holder for rows with an icon, a title and a description.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

final class ImageTextItemHolder extends ListItemHolder {
    ImageView icon;
    TextView urlTitle;
    TextView urlDesc;
}
