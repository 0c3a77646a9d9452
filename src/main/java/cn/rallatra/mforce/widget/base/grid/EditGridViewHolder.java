/*
 * Holds the views of one editable grid cell; EditableGridAdapter looks them up once when it
 * inflates the cell and reuses them on rebinding.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * View对应数据保存数据
 */
public final class EditGridViewHolder{
    public ProgressBar loadingBar;
    public ImageView icon;
    public View deleteButton;
    public TextView lengthText;
}
