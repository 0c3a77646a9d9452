/*
 * Hosts a NextApproverFragment configured from five string extras (app id, message id, text, title
 * and category id). buildApprovalIntent writes them and createApprovalFragment reads them back by
 * the same keys.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class SelectNextApprover extends MFBaseFragmentActivity {

    public static Intent buildApprovalIntent(Context context, String appId, String msgId, String textContent, String title, String categoryId) {
        Intent intent = new Intent(context, SelectNextApprover.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("text_content", textContent);
        intent.putExtra("title", title);
        // This key is spelled differently from the others, and the reader uses the identical
        // spelling, so both must stay in step.
        intent.putExtra("categoryId", categoryId);
        
        return intent;
    }
    
    public static NextApproverFragment createApprovalFragment(Intent intent) {
        final String appId = intent.getStringExtra("app_id");
        // newInstance takes the message id before the app id, the reverse of the order in which
        // the builder writes them.
        return NextApproverFragment.newInstance(intent.getStringExtra("msg_id"), appId,
                intent.getStringExtra("text_content"), intent.getStringExtra("title"), intent.getStringExtra("categoryId"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        // There is no saved-state check, so a recreated activity replaces any restored fragment
        // with a new one built from the intent.
        final Fragment fragment = createApprovalFragment(getIntent());
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
