/*
 * Handles taps on a cell's delete button. It finds the cell's MediaItem through the grid, takes it
 * out of the data source, can delete its files from storage, and then clears grid flag bits so the
 * add and limit states match what is left. The button's tag must hold the cell view, because
 * getPositionForView uses it to find the item. The optional delete listener is told before
 * anything changes, and the count listener is told after the list shrinks. The bits cleared here
 * are the ones MFMediaGrid.refreshStatus sets.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.view.View;

import cn.rallatra.android.framework.util.FileUtil;
import cn.soldalix.mforce.R;

import java.util.List;

public final class GridDeleteClickListener implements View.OnClickListener
{
    /**
     * When false, no files are removed from storage, but the item is still taken out of the list.
     */
    private boolean allowDelete;
    
    private MediaListAdapter dataSource;
    
    private MFMediaGrid grid;
    
    private OnItemDeleteListener deleteListener;
    
    private OnItemCountListener countListener;
    
    public GridDeleteClickListener(MFMediaGrid grid, MediaListAdapter dataSource, boolean allowDelete)
    {
        this.grid = grid;
        this.dataSource = dataSource;
        this.allowDelete = allowDelete;
    }
    
    public final void setDeleteListener(OnItemDeleteListener deleteListener)
    {
        this.deleteListener = deleteListener;
    }
    
    public final void setCountListener(OnItemCountListener countListener)
    {
        this.countListener = countListener;
    }

    @SuppressWarnings("synthetic-access")
    @Override
    public final void onClick(View view)
    {
        // Only the widget_grid_delete id is handled; clicks from any other view do nothing.
        switch(view.getId())
        {
            case R.id.widget_grid_delete:
                // An empty data source means there is nothing to delete, so the tap is ignored.
                if (dataSource.getCount() > 0)
                {
                    // The button's tag holds its cell view, and the grid maps that view back to an
                    // adapter position.
                    int pos = grid.getPositionForView((View) view.getTag());
                    MediaItem item = (MediaItem) grid.getItemAtPosition(pos);
                    if (item != null)
                    {
                        if(deleteListener != null)
                        {
                            // Called before the removal, so the listener can still see the item in
                            // the list.
                            deleteListener.onItemDelete(view);
                        }
                        int type = item.getType();
                        // Items of types 3 and 2 keep their files
                        boolean deletable = type != 3
                                && type != 2;
                        // Files are deleted only when both conditions hold: the type is deletable
                        // and the listener was built with allowDelete true. The thumbnail path is
                        // deleted along with the main path.
                        if (deletable && allowDelete)
                        {
                            FileUtil.deleteFile(item.getPath());
                            FileUtil.deleteFile(item.getThumbnail());
                        }
                        // List.remove(Object) drops the first element equal to item.
                        dataSource.getItems().remove(item);
                        if(countListener != null)
                        {
                            List<MediaItem> mediaItemList = dataSource.getItems();
                            // A null item list is reported as a count of zero.
                            countListener.onItemCountChanged(mediaItemList == null ? 0 : mediaItemList.size());
                        }
                        // A type 1 item ends the tap here. Bit 8 is set, any playing media is
                        // stopped, and none of the count-based bits are recomputed.
                        if(type == 1)
                        {
                            dataSource.getItems().remove(item);
                            int originalFlags = grid.getGridFlags() | 8;

                            grid.setGridFlags(originalFlags);

                            grid.resetMediaSelection();
                            return;
                        }
                        // Types other than 0, 2 and 3 (type 1 was handled above) leave the flags
                        // as they are.
                        if(type != 0 && type != 3 && type != 2)
                        {
                            return;
                        }
                        
                        List<MediaItem> mediaItemList = dataSource.getItems();
                        boolean listEmpty = true;

                        boolean belowMax = false;

                        int pictureCount;

                        int videoCount;

                        int audioCount;
                        // An empty list counts as below the maximum, with every per-type count
                        // zero.
                        if(mediaItemList.isEmpty())
                        {
                            pictureCount = 0;
                            videoCount = 0;
                            audioCount = 0;
                            belowMax = true;
                        }
                        else
                        {
                            int mediaCount = 0;
                            pictureCount = 0;
                            videoCount = 0;
                            audioCount = 0;
                            // Counting matches MFMediaGrid.refreshStatus: only types 0, 3 and 2
                            // add to mediaCount, and each is also counted as a picture, audio or
                            // video.
                            for (MediaItem mdMediaItem : mediaItemList)
                            {
                                int itemType = mdMediaItem.getType();
                                if (itemType == 0 || 3 == itemType || 2 == itemType)
                                {
                                    mediaCount++;
                                    if (itemType == 0)
                                    {
                                        pictureCount++;
                                    }
                                    else
                                    {
                                        if(3 == itemType)
                                        {
                                            audioCount++;
                                        }
                                        else
                                        {
                                            if(2 == itemType)
                                            {
                                                videoCount++;
                                            }
                                        }
                                    }
                                }
                            }
                            listEmpty = false;
                            // Example: with maxCount 12 and 11 counted items left, belowMax
                            // becomes true, so bit 0x40 is cleared below. At or above the maximum,
                            // the grid is only refreshed.
                            if (mediaCount < grid.getMaxCount())
                            {
                                belowMax = true;
                            }
                        }
                        if (listEmpty || belowMax)
                        {
                            int originalFlags;
                            if (listEmpty)
                            {
                                // An empty list also clears bits 4 and 2. MFMediaGrid.onTouchEvent
                                // clears the same pair when a touch lands outside the items of an
                                // empty grid.
                                originalFlags = grid.getGridFlags();
                                originalFlags &= ~4;
                                originalFlags &= ~2;
                                originalFlags &= ~0x40;
                            }
                            else
                            {
                                originalFlags = grid.getGridFlags();
                                originalFlags &= ~0x40;
                            }
                            // Each per-type bit is cleared only when its limit is set (above zero)
                            // and the count is now under it. Example: maxVideoCount 2 with one
                            // video left clears 0x100.
                            if (grid.getMaxAddCount() > 0)
                            {
                                if (pictureCount < grid.getMaxAddCount())
                                {
                                    originalFlags &= ~0x80;
                                }
                            }
                            if (grid.getMaxVideoCount() > 0)
                            {
                                if (videoCount < grid.getMaxVideoCount())
                                {
                                    originalFlags &= ~0x100;
                                }
                            }
                            if (grid.getMaxAudioCount() > 0)
                            {
                                if (audioCount < grid.getMaxAudioCount())
                                {
                                    originalFlags &= ~0x200;
                                }
                            }
                            // One setGridFlags call applies all the cleared bits together.
                            grid.setGridFlags(originalFlags);
                        }
                        else
                        {
                            // When the items are still at or over maxCount, no bit changes and the
                            // grid is only redrawn.
                            grid.refresh();
                        }
                    }
                }
                break;
        }
    }
}
