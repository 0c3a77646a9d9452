package cn.rallatra.mforce.widget.base.grid;

/**
 * 多媒体项包括图片、音频，以及等
 */
public final class MediaItem{

    /**
     * MediaListAdapter maps these to view types 6 (picture), 7 (audio), 8 (video) and 9 (file).
     */
    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_FILE = 3;
    
    private String path;
    private String thumbnail;
    private long size;
    private int type;
    private String name;
    private String sourceUrl;
    private String title;
    private boolean checked;
    
    /**
     * Protected in a final class, so only code in this package can set the type.
     */
    protected void setType(int type) {
        this.type = type;
    }
    
    public int getType() {
        return type;
    }
    
    public void setPath(String path) {
        this.path = path;
    }
    
    public String getPath() {
        return path;
    }
    
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    
    public String getThumbnail() {
        return thumbnail;
    }
    
    /**
     * Holds the duration for audio and the byte length for files, as set by MediaListAdapter.
     */
    public void setSize(long size) {
        this.size = size;
    }
    
    public long getSize() {
        return size;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }
    
    public String getSourceUrl() {
        return sourceUrl;
    }
    
    public void setTitle(String title) {
    	this.title = title;
    }
    
    public String getTitle() {
    	return title;
    }
    
    public void setChecked(boolean check) {
        this.checked = check;
    }
    
    public boolean isChecked() {
    	return checked;
    }

    /*
     * The same values under the names of the stored message files (MsgFile): the file is the
     * local path, its URL the source URL, the extend/thumb URI the thumbnail.
     */

    private String id;

    /** Id of a media already stored with the message; null for one added here. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFileName() {
        return name;
    }

    public String getFileUri() {
        return path;
    }

    public String getFileUrl() {
        return sourceUrl;
    }

    public String getUrl() {
        return sourceUrl;
    }

    /** The extension of the name, e.g. "pdf" for "a.pdf"; "" when it has none. */
    public String getFileType() {
        int dot = name != null ? name.lastIndexOf('.') : -1;
        return dot >= 0 ? name.substring(dot + 1) : "";
    }

    public long getFileSize() {
        return size;
    }

    public String getExtendUri() {
        return thumbnail;
    }

    public String getThumbUri() {
        return thumbnail;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbnail = thumbUrl;
    }
}
