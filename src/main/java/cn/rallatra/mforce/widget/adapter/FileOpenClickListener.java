/*
 * Dialog button handler that builds the default crop intent for the file at filePath. It stores
 * that intent in the owning MultiMediaWidget's captureIntent field and starts it for a result
 * through the host with request code 3016.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.DialogInterface;
import android.net.Uri;

import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.io.File;

final class FileOpenClickListener implements DialogInterface.OnClickListener {
    final MultiMediaWidget owner;
    final String filePath;

    FileOpenClickListener(MultiMediaWidget owner, String filePath) {
        this.owner = owner;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File file = new File(filePath);
        WidgetEnvironment env = owner.getHost();
        owner.captureIntent = ImageUtils.createDefaultCropIntent(env.getContext(),
                Uri.fromFile(file), file);
        WidgetHelper.startIntentForResult(env, owner.captureIntent, 3016);
    }
}
