/*
 * Holder adding the extra title view that AppMsgAdapter fills per row.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

public final class AppMsgTitleHolder extends StarredMsgHolder {

    public TextView extTitle;

}
