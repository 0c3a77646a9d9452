/*
 * View holder for file rows in the chat list; it adds file name, size, icon, send label and send
 * progress.
 */
package cn.rallatra.mforce.ui.fragment;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.FileIcon;
import cn.rallatra.mforce.ui.view.ProgressBarView;

final class FileItemHolder extends ListItemHolder {
    ProgressBarView sendProgress;
    TextView fileName;
    FileIcon fileIcon;
    TextView fileSize;
    TextView fileSend;
}
