package cn.rallatra.mforce.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.NetworkUtils2;

/**
 * Icon of a file row (layout id file_icon): shows the file-type icon for the file's extension.
 */
public class FileIcon extends ImageView {

    public FileIcon(Context context) {
        super(context);
    }

    public FileIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FileIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The file name decides the type; without a name the remote URI's extension is used.
     */
    public final void setFile(String uri, String name) {
        // An empty or null name falls back to uri, which may itself be null or have no extension.
        setImageResource(NetworkUtils2.getFileIconRes(!StringUtil.isEmpty(name) ? name : uri));
    }

    /**
     * Same as setFile, for a local path.
     */
    public final void setFileInfo(String path, String name) {
        // The path is only used when name is empty.
        setFile(path, name);
    }
}
