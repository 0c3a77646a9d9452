/*
 * Holds the views of a file reply row: icon, name, size, send status text and a send progress bar.
 * bindViews fills the common message fields through MessageViewHolder first, then looks up the
 * file-specific views by id.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;
import android.widget.TextView;

import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.ui.view.FileIcon;
import cn.rallatra.mforce.ui.view.MessageViewHolder;
import cn.rallatra.mforce.ui.view.ProgressBarView;
import cn.soldalix.mforce.R;

final class FileViewHolder extends MessageHolder {
    FileIcon fileIcon;
    TextView fileNameView;
    TextView fileSizeView;
    TextView fileStatusView;
    ProgressBarView sendProgress;

    FileViewHolder() {
    }

    /**
     * Each view found by id must be of the class it is cast to, or a ClassCastException is thrown.
     */
    public static void bindViews(View view, FileViewHolder fileViewHolder) {
        MessageViewHolder.bindViews(view, fileViewHolder);
        fileViewHolder.fileIcon = (FileIcon) view.findViewById(R.id.file_icon);
        fileViewHolder.fileNameView = (TextView) view.findViewById(R.id.file_name);
        fileViewHolder.fileSizeView = (TextView) view.findViewById(R.id.file_size);
        fileViewHolder.fileStatusView = (TextView) view.findViewById(R.id.file_send);
        fileViewHolder.sendProgress = (ProgressBarView) view.findViewById(R.id.send_progress);
    }
}
