/*
 * Every position uses view type 6 and one layout. Each cell's icon loads from the local thumbnail
 * when that file exists, otherwise from the remote URI, otherwise from a default picture.
 */
package cn.rallatra.mforce.widget.base.grid;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

import java.io.File;

/**
 * Grid adapter that shows the pictures of a message.
 * 
 */
public final class MediaItemAdapter extends EditableGridAdapter<MsgFile>
{
    /**
     * Zero until setThreshold is called. At zero, a non-empty adapter binds no cells.
     */
    private int threshold;
    
    @Override
    public final int getItemViewType(int position)
    {
        return 6;
    }
    
    @Override
    public final int[] getViewTypes()
    {
        return new int[]{6};
    }
    
    @Override
    protected final int getLayoutResId(int type)
    {
        return R.layout.widget_grid_item;
    }
    
    @Override
    protected final void bindViewHolder(EditGridViewHolder holder, int position)
    {
        // Example: threshold 4 with 6 items binds positions 0 to 2 only; with 4 or fewer items,
        // every position is bound.
        MsgFile item = getItem(position);
        // Past the threshold, the last visible cell is left unbound
        if(getCount() <= threshold || position < (threshold -1))
        {
            String remoteUrl = item.getRemoteUri();
            String localUrl = ImageDisplay.thumbUrl(item.getLocalUri());
            // The local thumbnail is used only if its file is on disk, so a missing local copy
            // falls back to the remote URI.
            if(!StringUtil.isEmpty(localUrl) && new File(localUrl).exists())
            {
                ImageDisplay.displayDefault(holder.icon, localUrl);
            }
            else if(!StringUtil.isEmpty(remoteUrl))
            {
                ImageDisplay.displayPicture(holder.icon, remoteUrl);
            }
            else
            {
                holder.icon.setImageResource(R.drawable.picture);
            }
        }
    }
    
    public final void setThreshold(int threshold)
    {
        this.threshold = threshold;
    }
}
