/*
 * Opens a file viewer for an attachment, a remote file or a local file. Each factory writes a
 * different set of extras, and createFragment picks the FileViewFragment constructor from the
 * markers present. onCreate adds the fragment once, and back presses go to the content first.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.FileViewFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class ViewFile extends MFBaseFragmentActivity {
    
    /**
     * has_attachment_id marks this form, and createFragment checks it before anything else.
     */
    public static Intent createAttachmentIntent(Context context, String remoteUri, long attachmentId) {
        return new Intent(context, ViewFile.class)
                .putExtra("remote_uri", remoteUri)
                .putExtra("attachment_id", attachmentId)
                .putExtra("has_attachment_id", true);
    }
    
    public static Intent createRemoteIntent(Context context, String remoteUri, String fileName, long fileSize) {
        return new Intent(context, ViewFile.class)
                .putExtra("remote_uri", remoteUri)
                .putExtra("name", fileName)
                .putExtra("length", fileSize);
    }
    
    /**
     * The key here is camelCase localUri, unlike the other keys, and createFragment tests for this
     * exact key.
     */
    public static Intent createLocalIntent(Context context, String localUri, String fileName) {
        return new Intent(context, ViewFile.class)
                .putExtra("localUri", localUri)
                .putExtra("name", fileName);
    }
    
    public static FileViewFragment createFragment(Intent args) {
        String remoteUri = args.getStringExtra("remote_uri");
        // save_enabled defaults to false and none of these factories sets it. It affects only the
        // remote-named branch.
        boolean saveEnabled = args.getBooleanExtra("save_enabled", false);
        FileViewFragment fileViewFragment;
        // Checks run in order: attachment marker, then presence of localUri, then the remote-named
        // form. An intent with both the marker and localUri is treated as an attachment.
        if (args.getBooleanExtra("has_attachment_id", false)) {
            long attachmentId = args.getLongExtra("attachment_id", 0L);
            fileViewFragment = FileViewFragment.newInstanceForRemote(remoteUri, attachmentId);
        } else {
            String fileName = args.getStringExtra("name");
            if (args.hasExtra("localUri")) {
                fileViewFragment = FileViewFragment.newInstanceForLocal(args.getStringExtra("localUri"), fileName);
            } else {
                // A missing length reads as 0.
                long length = args.getLongExtra("length", 0);
                fileViewFragment = FileViewFragment.withSaveEnabled(
                        FileViewFragment.newInstanceForRemoteNamed(remoteUri, fileName, length), saveEnabled);
            }
        }
        return fileViewFragment;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        
        Intent args = getIntent();
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding again would put a second fragment in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_frame, createFragment(args))
                    .commit();
        }
    }
    
    @Override
    public void onBackPressed() {
        // The content gets the first chance at the back press; if UiUtils reports it handled, the
        // activity stays open.
        if (UiUtils.isContentBackHandled(this)) return;
        super.onBackPressed();
    }
}
