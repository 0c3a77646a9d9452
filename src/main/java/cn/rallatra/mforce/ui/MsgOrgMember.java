/*
 * Hosts MsgMemberListFragment in content_frame for a message, with an optional multiple-selection
 * mode. All four values pass through intent extras.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MsgMemberListFragment;
import cn.soldalix.mforce.R;

public class MsgOrgMember extends MFBaseFragmentActivity {
  public static Intent createIntent(Context context, String appId, String messageId, String title, boolean multipleSelect) {
    Intent intent = new Intent(context, MsgOrgMember.class);
    intent.putExtra("app_id", appId);
    intent.putExtra("msg_id", messageId);
    intent.putExtra("title", title);
    intent.putExtra("multiple_select", multipleSelect);
    return intent;
  }
  
  public static MsgMemberListFragment createFragment(Intent intent) {
    // multiple_select defaults to false, so single selection applies when the extra is absent.
    return MsgMemberListFragment.newInstance(intent.getStringExtra("app_id"), intent.getStringExtra("msg_id"), intent.getStringExtra("title"), intent.getBooleanExtra("multiple_select", false));
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_frame);
    // Adds the fragment only on first creation, because after recreation the fragment manager
    // restores the existing one.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction().add(R.id.content_frame, createFragment(getIntent())).commit();
    }
  }
}
