/*
 * Row view holder caching the icon and name views of one file-list row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class BaseFileHolder {

    ImageView icon;

    TextView name;

}
