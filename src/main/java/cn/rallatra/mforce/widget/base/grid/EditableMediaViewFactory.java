/*
 * Makes grid cells through PlaceholderGridAdapter and gives a newly made cell of icon type 3 a
 * RecorderPopupController click handler, but only when FileUtil reports the SD card mounted.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.FileUtil;

public final class EditableMediaViewFactory extends PlaceholderGridAdapter
{
    private MFEditableMediaGrid grid;

    private MediaListAdapter dataSource;

    public EditableMediaViewFactory(MFEditableMediaGrid grid,
            MediaListAdapter dataSource)
    {
        this.grid = grid;
        this.dataSource = dataSource;
    }
    
    @Override
    public final View getView(int limitCount, int iconType, View convertView,
            LayoutInflater inflater, ViewGroup parent)
    {
        View view;
        // Only new views get the handler, so a recycled cell keeps whatever it had before; a cell
        // made while the card was unmounted stays without a handler when it is reused.
        if (iconType == 3 && convertView == null)
        {
            view = super.getView(limitCount, iconType, convertView, inflater,
                    parent);
            if (FileUtil.isSdCardMounted())
            {
                view.setOnClickListener(new RecorderPopupController(grid,
                        dataSource, view));
            }
        }
        else
        {
            view = super.getView(limitCount, iconType, convertView, inflater,
                    parent);
        }

        return view;
    }
}
