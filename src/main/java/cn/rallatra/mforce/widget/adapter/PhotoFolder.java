/*
 * Holds one row of the photo selector's folder list: a display name, a path, a photo count and the
 * folder's photos. The count is set separately from the photo list, and it is what getCount
 * returns.
 */
package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.logic.message.PhotoSelection;

import java.util.ArrayList;

/**
 * A photo folder entry shown in the folder list.
 */
public final class PhotoFolder {

    private String name;
    private String path;

    private int count;

    private ArrayList<PhotoSelection> photos;

    final PhotoSelectorWidget owner;

    public PhotoFolder(PhotoSelectorWidget owner) {
        this.owner = owner;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPhotos(ArrayList<PhotoSelection> photos) {
        this.photos = photos;
    }

    public final String getName() {
        return name;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
