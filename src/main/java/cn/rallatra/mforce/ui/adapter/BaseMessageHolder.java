/*
 * Caches the avatar, title, time and send-status views found in one message row layout.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.view.ContactIcon;

public class BaseMessageHolder {
    public ContactIcon avatar;
    public TextView titleText;
    public TextView timeText;
    public ImageView sendStatus;
}
