/*
 * Keeps the file view of a file reply row for reuse.
 */
package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.ui.view.ReplyFileView;

public final class ReplyFileHolder {
    public ReplyFileView fileView;
}
