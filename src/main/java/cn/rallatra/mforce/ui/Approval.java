/*
 * Shows an ApprovalFragment for one message: createIntent stores the app, message, title and
 * category values, and createFragment hands the same four extras to the fragment that onCreate
 * places in content_frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

public class Approval extends MFBaseFragmentActivity{

    public static Intent createIntent(Context context, String appId, String msgId, String title, String categoryId) {
        Intent intent = new Intent(context, Approval.class);
        intent.putExtra("app_id", appId);
        intent.putExtra("msg_id", msgId);
        intent.putExtra("title", title);
        // The category key is camel-case, unlike the others, and createFragment reads it with the
        // same spelling, so both must change together.
        intent.putExtra("categoryId", categoryId);
        return intent;
    }

    public static ApprovalFragment createFragment(Intent intent) {
        return ApprovalFragment.newInstance(intent.getStringExtra("app_id"),
                intent.getStringExtra("msg_id"), intent.getStringExtra("title"),
                intent.getStringExtra("categoryId"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);
        ApprovalFragment approvalFragment = createFragment(intent);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, approvalFragment)
                .commit();
    }
}
