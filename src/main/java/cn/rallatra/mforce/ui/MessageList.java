/*
 * Hosts one of five message list fragments in content_frame. Each static builder stamps a
 * view_type extra, and createFragment switches on that value to pick the fragment class. Most
 * fragments receive the whole extras bundle, so each builder's extra keys must match what its
 * fragment reads. The fragment is added only on first creation.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AppMessageListFragment;
import cn.rallatra.mforce.ui.fragment.AppMsgListFragment;
import cn.rallatra.mforce.ui.fragment.DeadlineFragment;
import cn.rallatra.mforce.ui.fragment.MonthAppMsgFragment;
import cn.rallatra.mforce.ui.fragment.AppMsgListFragment3;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.soldalix.mforce.R;

import java.util.Date;

public class MessageList extends MFBaseFragmentActivity {

  public static Intent createListIntent(Context context, String string, String appId,
      String statId) {
    // Note that the statId argument is stored under the key "stage_id".
    return new Intent(context, MessageList.class).putExtra("view_type", 1)
        .putExtra("title", string).putExtra("app_id", appId).putExtra("stage_id", statId);
  }

  public static Intent createMemberListIntent(Context context, String appId, String who,
      String memberType, boolean showOnlyNotify) {
    return new Intent(context, MessageList.class).putExtra("view_type", 0)
        .putExtra("app_id", appId).putExtra("member_user_id", who)
        .putExtra("member_type", memberType).putExtra("show_only_notify", showOnlyNotify);
  }

  public static Intent createDateListIntent(Context context, String what, Date when, String appId) {
    // The date is stored as a string formatted by TimeFormatUtil, not as a Date extra.
    return new Intent(context, MessageList.class).putExtra("view_type", 2).putExtra("app_id", appId)
        .putExtra("title", what).putExtra("time", TimeFormatUtil.formatFullTime(when));
  }

  /**
   * Overwrites any title already in the intent and returns the same intent for chaining.
   */
  public static Intent withTitle(Intent intent, String title) {
    return intent.putExtra("title", title);
  }
  
  public static Fragment createFragment(Intent intent) {
    Fragment fragment;
    // 1 maps to AppMsgListFragment3, 2 to MonthAppMsgFragment, 3 to AppMsgListFragment and 4 to
    // DeadlineFragment. 0, a missing extra or any other value falls to AppMessageListFragment.
    switch (intent.getIntExtra("view_type", 0)) {
      case 1:
        String appId = intent.getStringExtra("app_id"); 
        // The only branch that unpacks extras itself: title, app_id and stage_id.
        fragment = AppMsgListFragment3.newInstance(intent.getStringExtra("title"), appId, intent.getStringExtra("stage_id"));
        break;
      case 2:
        fragment = MonthAppMsgFragment.newInstance(intent.getExtras());
        break;
      case 3:
        fragment = AppMsgListFragment.newFragment(intent.getExtras());
        break;
      case 4:
        fragment = DeadlineFragment.newInstance(intent.getExtras());
        break;
      default:
        fragment = AppMessageListFragment.newInstance(intent.getExtras());
        break;
    }
    return fragment;
  }

  public static Intent createOrgListIntent(Context context, String appId, String member, String type, boolean show) {
    return new Intent(context, MessageList.class).putExtra("view_type", 3)
        .putExtra("app_id", appId).putExtra("member_user_id", member)
        .putExtra("member_type", type).putExtra("show_only_notify", show);
  }

  public static Intent createGroupListIntent(Context context, String appId, String member, String type, boolean show) {
    return new Intent(context, MessageList.class).putExtra("view_type", 4)
        .putExtra("app_id", appId).putExtra("member_user_id", member)
        .putExtra("member_type", type).putExtra("show_only_notify", show);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_frame);
    FragmentManager fm = getSupportFragmentManager();
    // After recreation the fragment manager restores the existing fragment, so adding another
    // would stack a second copy in content_frame.
    if (savedInstanceState == null) {
      fm.beginTransaction().add(R.id.content_frame, createFragment(getIntent())).commit();
    }
  }
}
