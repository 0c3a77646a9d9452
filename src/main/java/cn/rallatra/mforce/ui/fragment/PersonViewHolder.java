/*
 * Adds the position, organisation and mobile text views that bindPersonItem fills.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

public class PersonViewHolder extends ContactViewHolder {
    public TextView position;
    public TextView org;
    public TextView mobile;

    protected PersonViewHolder() {
    }
}
