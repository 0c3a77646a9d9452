package cn.rallatra.mforce.ui.fragment;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

/**
 * Views shared by every chat row holder. Subclasses add the views of their row type.
 */
class ListItemHolder {
    TextView subtitle;
    TextView title;
    ContactIcon avatar;
    ImageView image;
    ProgressBar progress;
    ViewGroup container;
}
