/*
 * Opens a message attachment found by app, message, user and remote URI extras. A downloaded
 * image, or a file whose type is "*", is shown in MediaDisplayFragment. Any other found file is
 * handed to FileUtils.openFile and this activity finishes. When no record matches, the screen
 * stays open with an empty content frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MediaDisplayFragment;
import cn.rallatra.mforce.utils.FileUtils;
import cn.soldalix.mforce.R;

import java.io.File;

public class MultiMedia extends MFBaseFragmentActivity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_frame);
    Intent intent = getIntent();
    MsgFile file = MsgFile.findByMsgAndUri(this, intent.getStringExtra("appId"), intent.getStringExtra("msgId"), intent.getStringExtra("userId"), intent.getStringExtra("remoteUri"));
    if (file != null) {
      String localUri = file.getLocalUri();
      String mime = FileUtils.getMimeType(localUri);
      // The MIME value comes from the local path, so the check works even before the file is
      // downloaded.
      if ("image".equals(mime) || "*".equals(mime)) {
        // 100: download complete
        if (file.getStatus() == 100) {
          MediaDisplayFragment fragment = MediaDisplayFragment.newInstance(file.getFileName(), localUri, mime);
          FragmentManager fm = getSupportFragmentManager();
          fm.beginTransaction().replace(R.id.content_frame, fragment).commit();
          return;
        }
      }
      // Reached for non-image files and for images not yet fully downloaded.
      FileUtils.openFile(this, new File(localUri));
      finish();
    }
  }
}
