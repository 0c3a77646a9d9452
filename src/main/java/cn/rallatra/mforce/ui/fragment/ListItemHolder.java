/*
 * Base view holder with the views that every chat row shares: sender, date, avatar, sending
 * progress, failure icon and the content container.
 */
package cn.rallatra.mforce.ui.fragment;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

class ListItemHolder {
    TextView senderName;
    TextView date;
    ContactIcon userHead;
    ImageView failWhenSending;
    ProgressBar progressWhenSending;
    ViewGroup contentPart;
}
