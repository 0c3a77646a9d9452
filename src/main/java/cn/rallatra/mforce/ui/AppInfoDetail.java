/*
 * Shows an info item in a MessageInputFragment built from all launch extras; the three factories
 * build on each other, each adding flags to the intent of the previous one.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MessageInputFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class AppInfoDetail extends MFBaseFragmentActivity {

    public static Intent createIntent(Context context, String infoId, String title) {
        Intent intent = new Intent(context, AppInfoDetail.class);
        intent.putExtra("parent_id", infoId);
        intent.putExtra("title", title);
        return intent;
    }
    
    public static Intent createReplyDisabledIntent(Context context, String infoId, String title) {
        Intent intent = createIntent(context, infoId, title);
        intent.putExtra("reply_disabled", true);
        return intent;
    }
    
    /**
     * Built on the reply-disabled intent, so install mode always comes with reply_disabled set to
     * true, plus install_mode and the installed flag.
     */
    public static Intent createInstallIntent(Context context, String infoId, String title, boolean isAppInstall) {
        Intent intent = createReplyDisabledIntent(context, infoId, title);
        intent.putExtra("install_mode", true);
        intent.putExtra("installed", isAppInstall);
        return intent;
    }
    
    public static MessageInputFragment createFragment(Intent intent) {
        // All extras pass through unchanged, so the fragment reads parent_id, title and any flags
        // itself.
        return MessageInputFragment.newInstance(intent.getExtras());
    }
    
    @Override
    protected final boolean isLoginExempt() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The displayed content gets the first chance at a back press; default back handling runs
        // only when it reports the press unhandled.
        boolean isHandled = UiUtils.isContentBackHandled(this);
        if (isHandled) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        MessageInputFragment messageInputFragment = createFragment(getIntent());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, messageInputFragment)
                .commit();
    }

}
