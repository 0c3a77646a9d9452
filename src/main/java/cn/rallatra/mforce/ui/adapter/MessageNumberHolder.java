/*
 * Adds content, activity and badge-count views to the message row holder for rows with content.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.NotifyNumberView;

public final class MessageNumberHolder extends BaseMessageHolder {
    public TextView contentText;
    public TextView activityText;
    public NotifyNumberView notifyNumber;

}
