/*
 * Hosts SchoolListFragment in content_frame, built from the whole extras bundle. This screen opens
 * without sign-in and registers a finish receiver.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.SchoolListFragment;
import cn.soldalix.mforce.R;

public class MsgList extends MFBaseFragmentActivity {
  public static Intent createIntent(Context context, String appId, String title) {
    Intent intent = new Intent(context, MsgList.class);
    intent.putExtra("parent_id", appId);
    intent.putExtra("title", title);
    return intent;
  }
  
  /**
   * Visitor intents add from_login and a visitor_mode flag that is always true; createIntent sets
   * neither.
   */
  public static Intent createVisitorIntent(Context context, String appId, String title, boolean fromLogin) {
    Intent intent = new Intent(context, MsgList.class);
    intent.putExtra("parent_id", appId);
    intent.putExtra("title", title);
    intent.putExtra("from_login", fromLogin);
    intent.putExtra("visitor_mode", true);
    return intent;
  }
  
  public static SchoolListFragment createFragment(Intent intent) {
    // onCreate builds the same fragment by calling fromArguments directly.
    return SchoolListFragment.fromArguments(intent.getExtras());
  }
  
  @Override protected final boolean isLoginExempt() {
    return true;
  }
  
  @Override protected final boolean needsFinishReceiver() {
    return true;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_frame);
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, SchoolListFragment.fromArguments(getIntent().getExtras())).commit();
  }
}
