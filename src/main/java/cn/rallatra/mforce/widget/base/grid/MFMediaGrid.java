/*
 * Extends MemberGridExtGridView with item limits, an add switch and an audio player. An overall
 * maxCount and per-type maxima for pictures, video and audio feed refreshStatus, which counts the
 * data source's items and ORs limit bits into the grid flags. When the flags change they go
 * through setGridFlags; otherwise the grid is just refreshed. A single AvatarLoader, made on first
 * playback unless one is supplied, plays an AudioSource, and selecting the current source again
 * stops it. Many public methods are other names that pass straight to bindItem, setItemListener,
 * setViewFactory, setGridFlags or refreshStatus.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.widget.common.audioplayer.AnimationPlayable;
import cn.rallatra.mforce.widget.common.audioplayer.AudioSource;
import cn.rallatra.mforce.widget.common.audioplayer.AvatarLoader;
import cn.rallatra.mforce.widget.common.audioplayer.ImageCache;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridExtGridView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridItem;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridViewFactory;

import java.util.List;

/**
 * Grid of media items whose add and limit state is kept as bit flags in getGridFlags.
 * refreshStatus sets those bits from the item counts, and GridDeleteClickListener clears them
 * after a delete.
 */
public class MFMediaGrid extends MemberGridExtGridView
{
    /**
     * Made in init and returned by getController, so it is null until init runs.
     */
    private EditGridProvider gridHelper;
    
    /**
     * Null until the first playback or setMediaController. Each playback method checks for null
     * first.
     */
    private AvatarLoader mediaController;
    
    /**
     * When true, refreshStatus may set bit 2. setAutoAdd, setEditable, setDeletable,
     * setActionsEnabled and disableAutoAdd all write this one field.
     */
    private boolean addEnabled = true;
    
    /**
     * maxCount limits types 0, 2 and 3 taken together. The other three are per-type limits for
     * pictures, video and audio, and a value of zero or below turns that limit off.
     */
    private int maxCount = 12, maxAddCount = 0, maxVideoCount = 0, maxAudioCount = 0;
    
    
    public MFMediaGrid(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
     
    public MFMediaGrid(Context context)
    {
        super(context);
    }

    public MFMediaGrid(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("synthetic-access")
    @Override
    protected void init()
    {
        gridHelper = new EditGridProvider(this, this);
    }
    
    @Override
    protected MemberGridView getController()
    {
        return gridHelper;
    }
    
    /**
     * Stops the add button from being turned on automatically. (It is on by default)
     */
    public final void disableAutoAdd()
    {
        addEnabled = false;
    }
    
    public final void limitToSingle()
    {
        maxCount = 1;
    }
    
    public final void setMaxAddCount(int max)
    {
        maxAddCount = max;
    }
    
    /**
     * The max can be added
     * 
     * @return The max can be added num
     */
    public final int getMaxCount()
    {
        return maxCount;
    }
    
    public final int getMaxAddCount()
    {
        return maxAddCount;
    }
    
    public final int getMaxVideoCount()
    {
        return maxVideoCount;
    }
    
    public final int getMaxAudioCount()
    {
        return maxAudioCount;
    }
    
    public final void setMaxVideoCount(int maxVideoCount)
    {
        this.maxVideoCount = maxVideoCount;
    }
    
    public final void setMaxAudioCount(int maxAudioCount)
    {
        this.maxAudioCount = maxAudioCount;
    }
    
    /**
     * A plain bitwise OR; for example, combineFlags(0x40, 0x80) is 0xC0.
     */
    public static int combineFlags(int originalFlags, int newFlags)
    {
        return originalFlags | newFlags;
    }
    
    /**
     * Recomputes the limit flags from the current items when asked to,
     * otherwise just refreshes the grid.
     */
    public final void refreshStatus(boolean recount)
    {
        int audioCount = 0;
        if (recount)
        {
            // Assumes the data source is a MediaListAdapter; a null item list counts as zero of
            // everything.
            List<MediaItem> items = ((MediaListAdapter) getDataSource()).getItems();
            int videoCount;
            int pictureCount;
            int mediaCount;
            if (items != null)
            {
                videoCount = 0;
                pictureCount = 0;
                mediaCount = 0;
                for (MediaItem item : items)
                {
                    int type = item.getType();
                    // Only types 0, 2 and 3 are counted. Other item types neither count toward
                    // maxCount nor block adding.
                    if (type == 0 || type == 3 || type == 2)
                    {
                        mediaCount++;
                        if (type == 0)
                        {
                            pictureCount++;
                            continue;
                        }
                        if (type == 2)
                        {
                            videoCount++;
                            continue;
                        }
                        if (type == 3)
                        {
                            audioCount++;
                        }
                    }
                }
            }
            else
            {
                videoCount = 0;
                pictureCount = 0;
                mediaCount = 0;
            }
            int flags = getGridFlags();
            int newFlags;
            // Example: maxCount 12 with 12 counted items adds 0x40, and maxAddCount 3 with three
            // pictures adds 0x80 as well. This method only adds bits and never clears them.
            if (mediaCount >= maxCount)
            {
                newFlags = flags | 0x40;
            }
            else
            {
                newFlags = flags;
            }
            if (maxAddCount > 0 && pictureCount >= maxAddCount)
            {
                newFlags |= 0x80;
            }
            if (maxVideoCount > 0 && videoCount >= maxVideoCount)
            {
                newFlags |= 0x100;
            }
            if (maxAudioCount > 0 && audioCount >= maxAudioCount)
            {
                newFlags |= 0x200;
            }
            // Bit 2 is added only when it is missing and the add switch is on. A switch turned off
            // does not clear a bit 2 that is already set.
            if ((flags & 2) == 0 && addEnabled)
            {
                newFlags |= 2;
            }
            // Exactly one of setGridFlags or refresh runs. refresh is used only when the
            // flags did not change.
            if (flags != newFlags)
            {
                setGridFlags(newFlags);
            }
            else
            {
                refresh();
            }
        }
        else
        {
            refresh();
        }
    }
    
    /**
     * Same as recheckStatus: a full recount.
     */
    public final void updateStatus()
    {
        refreshStatus(true);
    }
    
    public final void recheckStatus()
    {
        refreshStatus(true);
    }
    
    /**
     * Bit 8 is the one GridDeleteClickListener sets after it removes a type 1 item.
     */
    public final void clearItemRemovedFlag()
    {
        setGridFlags(getGridFlags() & ~8);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                // A touch outside the items clears flag 4, and flag 2 too when the grid is empty
                if (position < 0 && (getGridFlags() & 4) != 0)
                {
                    List<MediaItem> items = ((MediaListAdapter) getDataSource()).getItems();
                    int flags = getGridFlags() & ~4;
                    setGridFlags(items == null || items.isEmpty() ? flags & ~2 : flags);
                }
                // The superclass always gets the event, even when the touch is outside the items.
                handled = super.onTouchEvent(event);
                // A touch outside any item is reported as unhandled, so a parent view can still
                // act on it.
                if (position < 0)
                {
                    handled = false;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                handled = super.onTouchEvent(event);
                if (position < 0)
                {
                    handled = false;
                }
                break;
            }
            default:
                // Moves and other actions go to the superclass with no position check.
                handled = super.onTouchEvent(event);
                break;
        }
        return handled;
    }
    
    /**
     * Plays the given source, or stops playback when it is already the current one.
     */
    public final void selectMediaItem(Context context,
            AnimationPlayable player, AudioSource newSong)
    {
        // Stays null when nothing is current, so the comparison below is then made against null.
        String oldSongName = null;
        if (mediaController != null)
        {
            AudioSource currentSong = mediaController.getCurrentSource();
            if (currentSong != null)
            {
                oldSongName = currentSong.getName();
            }
        }

        if (!StringUtil.equalsNonNull(newSong.getName(), oldSongName))
        {
            startMediaSelection(context, newSong, player);
        }
        else
        {
            resetMediaSelection();
        }
    }
    
    public final void selectMediaByPath(Context context,
            AnimationPlayable player, String newSong)
    {
        String oldSongPath = null;
        if (mediaController != null)
        {
            AudioSource currentSong = mediaController.getCurrentSource();
            if (currentSong != null)
            {
                oldSongPath = currentSong.getPath();
            }
        }

        // An empty path stops playback instead of starting it. A path that differs from the
        // current source's path starts a new AudioSource built from it.
        if (!StringUtil.isEmpty(newSong)
                && !StringUtil.equalsNonNull(oldSongPath, newSong))
        {
            startMediaSelection(context, new AudioSource(newSong), player);
        }
        else
        {
            resetMediaSelection();
        }
    }
    
    private void startMediaSelection(Context context, AudioSource newSong, AnimationPlayable player)
    {
        // The first playback creates the loader with a new ImageCache, and later calls reuse it.
        if (mediaController == null)
        {
            ImageCache cache = new ImageCache(context);
            mediaController = new AvatarLoader(context, cache);
        }

        mediaController.play(newSong, player);
    }
    
    public final void resetMediaSelection()
    {
        if (mediaController != null)
        {
            mediaController.stop();
        }
    }
    
    public void refreshMedia()
    {
        if (mediaController != null)
        {
            // Unlike resetMediaSelection, which stops the loader, this releases it; the field
            // still holds the same loader.
            mediaController.release();
        }
    }
    
    public void setMediaController(AvatarLoader controller)
    {
        // Replaces the loader without stopping or releasing the one it held before.
        this.mediaController = controller;
    }

    /*
     * Callers reach the grid's operations under other names as well; these hand on to them.
     */

    public final void setMediaAdapter(MemberGridItem adapter)
    {
        // setMediaAdapter, setGridAdapter and setMediaController with an item adapter all bind
        // through bindItem.
        bindItem(adapter);
    }

    public final void setGridAdapter(MemberGridItem adapter)
    {
        bindItem(adapter);
    }

    /** A click handler given where the adapter goes: it gets the cell taps. */
    public final void setGridAdapter(MemberGridListener listener)
    {
        setItemListener(listener);
    }

    /** A media adapter given where the player goes: it becomes the grid's items. */
    public final void setMediaController(MemberGridItem adapter)
    {
        bindItem(adapter);
    }

    public final void setPlaceholderAdapter(MemberGridViewFactory factory)
    {
        // Both names install the factory through setViewFactory.
        setViewFactory(factory);
    }

    public final void setGridClickHandler(MemberGridViewFactory factory)
    {
        setViewFactory(factory);
    }

    public final void setOnGridItemClickListener(MemberGridListener listener)
    {
        // Both names install the listener through setItemListener.
        setItemListener(listener);
    }

    public final void setItemClickListener(MemberGridListener listener)
    {
        setItemListener(listener);
    }

    public final void setMaxCount(int max)
    {
        // setMaxItemCount writes the same field, and limitToSingle sets it to 1.
        maxCount = max;
    }

    public final void setMaxItemCount(int max)
    {
        maxCount = max;
    }

    /** The limit of pictures (type 0); zero or below means none. */
    public final int getMaxPhotoCount()
    {
        return maxAddCount;
    }

    /** Whether the add cell is turned on by the recount (it is by default). */
    public final void setAutoAdd(boolean autoAdd)
    {
        addEnabled = autoAdd;
    }

    public final void setEditable(boolean editable)
    {
        // setEditable, setDeletable and setActionsEnabled write the same add switch as setAutoAdd.
        addEnabled = editable;
    }

    public final void setDeletable(boolean deletable)
    {
        addEnabled = deletable;
    }

    public final void setActionsEnabled(boolean enabled)
    {
        addEnabled = enabled;
    }

    public final void setExpanded(boolean expanded)
    {
        setExpandHeight(expanded);
    }

    public final int getActionFlags()
    {
        return getGridFlags();
    }

    public final void setActionFlags(int flags)
    {
        // These flag setters all replace the whole bit set, including the limit bits that
        // refreshStatus adds.
        setGridFlags(flags);
    }

    public final void setFlags(int flags)
    {
        setGridFlags(flags);
    }

    public final void setMediaFlags(int flags)
    {
        setGridFlags(flags);
    }

    public final void setGridMode(int flags)
    {
        setGridFlags(flags);
    }

    public final void updateFlags(boolean recount)
    {
        // With false this only refreshes; with true it recounts like onItemsChanged.
        refreshStatus(recount);
    }

    public final void onItemsChanged()
    {
        refreshStatus(true);
    }

    public final void onItemsUpdated()
    {
        refreshStatus(true);
    }

    public final void notifyPhotoAdded()
    {
        // Adding a photo or file triggers a full recount, so limit bits can turn on.
        refreshStatus(true);
    }

    public final void notifyFileAdded()
    {
        refreshStatus(true);
    }

    public final void refreshItems()
    {
        // Redraws without touching the flags.
        refresh();
    }

    public final void refreshLayout()
    {
        requestLayout();
    }

    public final void clearRemoveFlag()
    {
        clearItemRemovedFlag();
    }
}
