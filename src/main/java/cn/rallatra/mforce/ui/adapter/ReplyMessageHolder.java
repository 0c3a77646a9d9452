/*
 * Adds the content text view to the message row holder for text replies.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.TextView;

public final class ReplyMessageHolder extends BaseMessageHolder {
    public TextView contentText;
}
