/*
 * Keeps the key, value and arrow views of a form-style row.
 */
package cn.rallatra.mforce.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class FormItemHolder {
    public TextView keyText;
    public TextView valueText;
    public ImageView arrowIcon;

}
