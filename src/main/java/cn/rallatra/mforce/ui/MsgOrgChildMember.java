/*
 * Hosts MsgOrgChildMemberFragment in content_frame for one organisation of a message. The app id,
 * message id, org id and title pass through intent extras.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MsgOrgChildMemberFragment;
import cn.soldalix.mforce.R;

public class MsgOrgChildMember extends MFBaseFragmentActivity {

  public static Intent createIntent(Context context, String appId, String messageId, String orgId, String title) {
    Intent intent = new Intent(context, MsgOrgChildMember.class);
    intent.putExtra("app_id", appId);
    intent.putExtra("msg_id", messageId);
    intent.putExtra("org_id", orgId);
    intent.putExtra("title", title);
    return intent;
  }
  
  public static MsgOrgChildMemberFragment createFragment(Intent intent) {
    // Any extra missing from the intent reaches the fragment as null.
    return MsgOrgChildMemberFragment.newInstance(intent.getStringExtra("app_id"), intent.getStringExtra("msg_id"), intent.getStringExtra("org_id"), intent.getStringExtra("title"));
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_frame);
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(getIntent())).commit();
  }
}
