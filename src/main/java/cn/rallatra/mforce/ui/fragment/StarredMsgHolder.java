/*
 * Message holder with an extra star icon view.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.ImageView;

import cn.rallatra.mforce.ui.adapter.MessageHolder;

public class StarredMsgHolder extends MessageHolder {
    public ImageView starIcon;
}
