/*
 * Handles grid member clicks by type, then may pass them on to a wrapped MemberGridListener. Type
 * 1 sets flag bit 4 on the grid. Type 7 toggles playback of an audio item's path through
 * MFMediaGrid.selectMediaByPath. Type 6 opens an image viewer over all picture items (types 0 and
 * 5) in the data source, starting at the tapped one. Callers choose before clicks arrive whether
 * the viewer starts directly with saving, or for a result with deleting, using
 * disableStandaloneViewer, enableResultViewer and setResultHost.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.common.audioview.AudioView;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The grid click listener.
 */
public class GridItemClickListener implements MemberGridListener
{
    /**
     * May be null; then clicks that reach it return false.
     */
    private MemberGridListener delegate;
    
    private Context context;
    
    private MemberGridView gridView;
    
    private MediaListAdapter dataSource;
    
    /**
     * True by default: the viewer is started with startActivity and saving enabled.
     */
    private boolean standaloneViewer = true;
    
    /**
     * Takes effect only after disableStandaloneViewer and with a non-null resultHost. The viewer
     * is then started for request code 3061 with deletion enabled.
     */
    private boolean resultViewer = false;
    
    private WidgetEnvironment resultHost;
    
    public final void disableStandaloneViewer()
    {
        standaloneViewer = false;
    }
    
    public final void setResultHost(WidgetEnvironment host)
    {
        resultHost = host;
    }
    
    public GridItemClickListener(Context context, MemberGridView gridView, MediaListAdapter dataSource, MemberGridListener delegate)
    {
        this.context = context;
        this.delegate = delegate;
        this.gridView = gridView;
        this.dataSource = dataSource;
    }
    
    /**
     * When true, type 6 clicks skip the viewer and go to the delegate like any other type.
     */
    private boolean previewDisabled;
    
    public final void setPreviewDisabled(boolean previewDisabled)
    {
        this.previewDisabled = previewDisabled;
    }
    
    @Override
    public boolean onMemberClick(MemberGridView memberGrid, int type,
            View view, Object data)
    {
        boolean controlGesture = false;
        // Bit 4 is the one MFMediaGrid.onTouchEvent clears when a touch lands outside the items.
        // After setting it, the click still goes on to the delegate.
        if(type == 1)
        {
            int selectedFlags = gridView.getGridFlags();
            selectedFlags |= 4;
            gridView.setGridFlags(selectedFlags);
        }
        else if(type == 7)
        {
            MediaItem currentItem = (MediaItem)data;
            // Needs a network connection. The casts hold only if the cell tag is an
            // EditGridViewHolder whose icon is an AudioView, and the grid is an MFMediaGrid.
            if (currentItem != null && NetworkUtils2.isNetworkAvailable(context))
            {
                EditGridViewHolder gridViewHolder = (EditGridViewHolder) view
                        .getTag();
                AudioView audioView = (AudioView)gridViewHolder.icon;
                ((MFMediaGrid)gridView).selectMediaByPath(context,
                        audioView, currentItem.getPath());
            }
        }
        else if(type == 6 && !previewDisabled)
        {
            // Without a network connection nothing opens and false is returned.
            if (NetworkUtils2.isNetworkAvailable(context))
            {
                MediaItem currentItem = (MediaItem) data;
                List<MediaItem> mediaItemList = dataSource.getItems();
                if (mediaItemList != null && !mediaItemList.isEmpty())
                {
                    ArrayList<ViewImagesFragment.Image> imageList = new ArrayList<ViewImagesFragment.Image>();
                    int startIndex = 0;
                    int targetIndex = 0;
                    // targetIndex counts only picture items, so it indexes imageList, not
                    // mediaItemList. Example: items [audio, picture A, picture B] with B tapped
                    // give imageList [A, B] and targetIndex 1. The match is by reference, so a
                    // tapped item that is not a picture leaves targetIndex at 0.
                    for (MediaItem mediaItem : mediaItemList)
                    {
                        int type2 = mediaItem.getType();
                        if (type2 == 0
                                || type2 == 5)
                        {
                            if (currentItem == mediaItem)
                            {
                                targetIndex = startIndex;
                            }
                            ViewImagesFragment.Image msgItem = ViewImagesFragment.Image
                                    .fromGridItem(mediaItem);
                            imageList.add(msgItem);
                            startIndex++;
                        }
                    }
                    if (!imageList.isEmpty())
                    {
                        Intent intent = ViewImages.createImagesIntent(context, imageList, targetIndex);
                        // If neither mode applies, the intent is built but not started, yet
                        // controlGesture is still set to true.
                        if(standaloneViewer)
                        {
                            intent = ViewImages.enableSave(intent);
                        }
                        else if(resultViewer && resultHost != null)
                        {
                            intent = ViewImages.enableDelete(intent);
                        }
                        // SocialMediaGradView applies the same title bar strategy value, 9.
                        Intent targetIntent = ViewImages
                                .setTitleBarStrategy(intent, 9);
                        
                        
                        if(standaloneViewer)
                        {
                            context.startActivity(targetIntent);
                        }
                        else if(resultViewer && resultHost != null)
                        {
                            WidgetHelper.startIntentForResult(resultHost, targetIntent, 3061);
                        }
                        controlGesture = true;
                    }
                }
                else
                {
                    AppLogger
                            .logErrorMessage("GridItemClickListener",
                                    "onGridItemClick mediaItemList is Empty");
                }
            }
            // Preview clicks are never passed on to the delegate
            return controlGesture;
        }
        // Reached by every type except 6 with preview enabled; the delegate's answer becomes the
        // return value.
        if(delegate != null)
        {
            controlGesture = delegate.onMemberClick(memberGrid, type, view, data);
        }
        return controlGesture;
    }
    
    public final void enableResultViewer()
    {
        this.resultViewer = true;
    }
}
