/*
 * Keeps the editable list of media attached to a message (pictures, audio clips, videos, files)
 * and draws each as a grid cell. The add methods refuse a path already present, create the backing
 * list on first use, put audio at the front and everything else at the end, and return whether
 * they added. The wrapper forms taking an id add first and then set the id on the new item.
 * getItemViewType maps item types to view types 6 to 9, getLayoutResId picks the audio layout for
 * 7, and bindViewHolder fills icon, delete button and length text by item type.
 */
package cn.rallatra.mforce.widget.base.grid;

import android.content.Context;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaListAdapter extends EditableGridAdapter<MediaItem>
{
    /**
     * Application context, used to format the audio length text.
     */
    private Context context;
    
    public MediaListAdapter(Context context) {
        this.context = context.getApplicationContext();
    }
    
    @Override
    protected void bindViewHolder(EditGridViewHolder holder, int position) {
        MediaItem item = getItem(position);
        final int type = item.getType();
        
        if(type == MediaItem.TYPE_PICTURE) {
            // 图像
            String thumbnail = item.getThumbnail();
            // Picture source order: thumbnail, then source URL, then the placeholder drawable.
            if(!StringUtil.isEmpty(thumbnail)) {
                ImageDisplay.displayDefault(holder.icon, thumbnail);
            } else {
                String sourceUrl = item.getSourceUrl();
                if(!StringUtil.isEmpty(sourceUrl)) {
                    ImageDisplay.displayPicture(holder.icon, sourceUrl);
                } else {
                    holder.icon.setImageResource(R.drawable.picture);
                }
            }
            
            // 是否显示删除按钮
            boolean enable = (getPosition() & 4) != 0;
            // Pictures, files and videos show and accept delete taps only while bit 4 of
            // getPosition() is set; audio always does.
            holder.deleteButton.setVisibility(enable ? View.VISIBLE : View.GONE);
            holder.deleteButton.setClickable(enable);
        } else if(type == MediaItem.TYPE_AUDIO) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setClickable(true);
            holder.icon.setImageResource(R.drawable.ic_audio_paused);
            // For audio the size field holds the clip duration (addAudioItem stores it there),
            // which durationSeconds turns into the length text.
            holder.lengthText.setText(context.getString
                    (R.string.audio_length_format, NetworkUtils2.durationSeconds(item.getSize())));
        } else if(type == MediaItem.TYPE_FILE || type == MediaItem.TYPE_VIDEO) {
            String path = item.getPath();
            String name = item.getName();
            // A file or video without a name falls back to the last part of its path, used only to
            // choose the extension icon; a video uses the same icon rule as a file.
            if(StringUtil.isEmpty(name) && !StringUtil.isEmpty(path)) {
                name = new File(path).getName();
            }
            
            // 是否显示删除按钮
            boolean enable = (getPosition() & 4) != 0;
            holder.deleteButton.setVisibility(enable ? View.VISIBLE : View.GONE);
            holder.deleteButton.setClickable(enable);
            holder.icon.setImageResource(NetworkUtils2.extensionIcon
                    (NetworkUtils2.fileExtension(name)));
        }
    }
    
    /**
     * Returns true if any item's path matches the given one by StringUtil.equalsNonNull; when no
     * list exists yet it installs an empty one, which every add method depends on before calling
     * getItems().add.
     */
    private boolean hasItemWithPath(String path) {
        boolean result = false;
        List<MediaItem> items = getItems();
        if(null == items) {
            setItems(new ArrayList<MediaItem>());
        } else if(!items.isEmpty()) {
            for(MediaItem item : items) {
                if (StringUtil.equalsNonNull(path, item.getPath())) {
                    result = true;
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * @return  如果已经存在返回false
     */
    public boolean addAudioItem(String audioPath, long duration, String name, String title, String sourceUrl) {
        boolean result = false;
        
        // Audio is inserted at index 0; the size field stores the duration.
        if(!hasItemWithPath(audioPath)) {
            MediaItem item = new MediaItem();
            item.setPath(audioPath);
            item.setSize(duration);
            item.setType(MediaItem.TYPE_AUDIO);
            item.setName(name);
            item.setSourceUrl(sourceUrl);
            item.setTitle(title);
            getItems().add(0, item);
            result = true;
        }
        
        return result;
    }
    
    /**
     * @return  如果已经存在返回false
     */
    public boolean addMediaItem(String path, String thumbnail, long length, String name, String title, String sourceUrl) {
        return addMediaItemWithFlag(path, thumbnail, length, name, title, sourceUrl, false);
    }
    
    /**
     * Adds a picture at the end with the given checked state; thumbnail and length are stored as
     * given.
     */
    public boolean addMediaItemWithFlag(String path, String thumbnail, long length, String name, String title, String sourceUrl, boolean check) {
        boolean result = false;
        
        if(!hasItemWithPath(path)) {
            MediaItem item = new MediaItem();
            item.setPath(path);
            item.setThumbnail(thumbnail);
            item.setSize(length);
            item.setType(MediaItem.TYPE_PICTURE);
            item.setName(name);
            item.setSourceUrl(sourceUrl);
            item.setTitle(title);
            item.setChecked(check);
            getItems().add(item);
            result = true;
        }
        
        return result;
    }
    
    /**
     * @return  如果已经存在返回false
     */
    public boolean addFileItem(String name, String filePath, String title, String sourceUrl) {
        boolean result = false;
        
        if(!hasItemWithPath(filePath)) {
            MediaItem item = new MediaItem();
            item.setPath(filePath);
            item.setType(MediaItem.TYPE_FILE);
            item.setSourceUrl(sourceUrl);
            item.setTitle(title);
            
            // 文件名及文件大小
            long length = 0;
            // Name and length are read from the file only when no name is given and the file
            // exists; a given name keeps the size at 0.
            if(StringUtil.isEmpty(name) && !StringUtil.isEmpty(filePath)) {
                File file = new File(filePath);
                if(file.exists()) {
                    name = file.getName();
                    length = file.length();
                }
            }
            
            item.setName(name);
            item.setSize(length);
            getItems().add(item);
            result = true;
        }
        
        return result;
    }
    
    /**
     * @return  如果已经存在返回false
     */
    public boolean addVideoItem(String videoPath, long length, String name, String title, String sourceUrl) {
        boolean result = false;
        // Videos go to the end, with length kept in the size field.
        if(!hasItemWithPath(videoPath)) {
            MediaItem item = new MediaItem();
            item.setPath(videoPath);
            item.setSize(length);
            item.setName(name);
            item.setType(MediaItem.TYPE_VIDEO);
            item.setSourceUrl(sourceUrl);
            item.setTitle(title);
            getItems().add(item);
            result = true;
        }
        
        return result;
    }
    
    @Override
    protected int getLayoutResId(int position) {
        // Only audio cells use a separate layout; view types 6, 8 and 9 share the edit cell layout
        // of the base class.
        return getItemViewType(position) == 7 ?
                R.layout.grid_audio_item : super.getLayoutResId(position);
    }
    
    @Override
    public int getItemViewType(int position) {
        // Worked mapping: audio 1 gives 7, video 2 gives 8, file 3 gives 9, and picture 0 or any
        // unknown type gives 6.
        int type = getItem(position).getType();
        if(MediaItem.TYPE_AUDIO == type) {
            return 7;
        } else if(MediaItem.TYPE_VIDEO == type) {
            return 8;
        } else if(MediaItem.TYPE_FILE == type) {
            return 9;
        } else {
            return 6;
        }
    }

    @Override
    public int[] getViewTypes() {
        // Lists every value getItemViewType can return.
        return new int[] {6, 7, 8, 9};
    }

    /**
     * @return  如果没有item返回null
     */
    public MediaItem[] getAllItems() {
        MediaItem[] result = null;
        List<MediaItem> items = getItems();
        // An empty list gives null rather than an empty array, so callers must check for null.
        if(null != items && !items.isEmpty()) {
            result = items.toArray(new MediaItem[items.size()]);
        }   
        return result;
    }
    
    /*
     * Callers add and read items under other names too; these hand on to the methods above. The
     * forms taking an id mark the item as already stored with the message.
     */

    public void setDeleteClickListener(View.OnClickListener listener) {
        setClickListener(listener);
    }

    public void setDeleteListener(View.OnClickListener listener) {
        setClickListener(listener);
    }

    public boolean addPhoto(String path, String thumbnail, long length, String name, String title, String sourceUrl) {
        return addMediaItem(path, thumbnail, length, name, title, sourceUrl);
    }

    public boolean addEditedMediaItem(String path, String thumbnail, long length, String name, String title, String sourceUrl, boolean check) {
        return addMediaItemWithFlag(path, thumbnail, length, name, title, sourceUrl, check);
    }

    /** A stored picture: its file, size, name, id and preview (thumbnail) URI. */
    public boolean addMedia(String path, long length, String name, String id, String previewUri) {
        // The preview URI becomes the thumbnail; title and source URL stay null.
        boolean added = addMediaItem(path, previewUri, length, name, null, null);
        if (added) {
            // A new picture was appended, so the last item is the one just added.
            lastItem().setId(id);
        }
        return added;
    }

    /** A stored voice clip: its file, thumbnail, length, name, id and source URI. */
    public boolean addVoice(String path, String thumbnail, long length, String name, String id, String sourceUrl) {
        boolean added = addAudioItem(path, length, name, null, sourceUrl);
        if (added) {
            // Audio goes to the front of the list.
            getItems().get(0).setId(id);
        }
        return added;
    }

    /** A file: its name, path, id (null for a new file) and source URI. */
    public boolean addFile(String name, String path, String id, String sourceUrl) {
        // The title is left null; lastItem finds the new item because addFileItem appends.
        boolean added = addFileItem(name, path, null, sourceUrl);
        if (added) {
            lastItem().setId(id);
        }
        return added;
    }

    /** A stored location, kept as a file item whose name is the address. */
    public boolean addLocation(String path, long length, String name, String id, String sourceUrl) {
        // Stored as a file item, then the given length replaces the size that addFileItem read
        // from disk or left at 0.
        boolean added = addFileItem(name, path, null, sourceUrl);
        if (added) {
            MediaItem item = lastItem();
            item.setSize(length);
            item.setId(id);
        }
        return added;
    }

    private MediaItem lastItem() {
        List<MediaItem> items = getItems();
        // Assumes a non-empty list; callers use it only right after a successful append.
        return items.get(items.size() - 1);
    }

    public MediaItem[] getItemArray() {
        return getAllItems();
    }

    public MediaItem getItemAt(int position) {
        return getItem(position);
    }

    /** Drops every item. */
    public void release() {
        // Also empties the list that was handed to setItems.
        clear();
    }
}
