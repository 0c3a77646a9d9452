/*
 * Opens a member view for a message. Every builder goes through createOperationIntent, then adds
 * either a from_where code of 1 to 4 or the multi_to flag, plus optional titles. createFragment
 * reads these back and picks MemberGridFragment when multi_to is set, otherwise
 * MessageMemberFragment. The fragment replaces content_frame on each onCreate.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MemberGridFragment;
import cn.rallatra.mforce.ui.fragment.MessageMemberFragment;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class MsgMember extends MFBaseFragmentActivity {
  public static Intent createIntent(Context context, String appId, String messageId) {
    // Passes no operation types and tags the intent with from_where 1.
    return createOperationIntent(context, appId, messageId, null).putExtra("from_where", 1);
  }
  
  public static Intent createOperationIntent(Context context, String appId, String messageId, ArrayList<String> operationType) {
    Intent intent = new Intent(context, MsgMember.class);
    intent.putExtra("app_id", appId);
    intent.putExtra("msg_id", messageId);
    // A null or empty list is left out, so createFragment then hands the fragment null rather than
    // an empty list.
    if (operationType != null && !operationType.isEmpty()) {
      intent.putExtra("operation_type", operationType);
    }
    return intent;
  }
  
  public static Intent createTitledIntent(Context context, String appId, String messageId, ArrayList<String> operationType, String creatorTitle, String toTitle, String ccTitle) {
    // Titles are added without from_where, so the fragment receives the default 0.
    return createOperationIntent(context, appId, messageId, operationType).putExtra("creator_title", creatorTitle).putExtra("to_title", toTitle).putExtra("cc_title", ccTitle);
  }
  
  public static MessageMemberFragment createFragment(Intent intent) {
    String appId = intent.getStringExtra("app_id");
    String messageId = intent.getStringExtra("msg_id");
    ArrayList<String> operationType = null;
    if (intent.hasExtra("operation_type")) {
      operationType = intent.getStringArrayListExtra("operation_type");
    }
    // The grid fragment takes only the app id, the message id and the operation types; from_where
    // and the three titles are used only by MessageMemberFragment.
    return intent.getBooleanExtra("multi_to", false) ? MemberGridFragment.newInstance(appId, messageId, operationType) : MessageMemberFragment.newInstance(appId, messageId, operationType, intent.getIntExtra("from_where", 0), intent.getStringExtra("creator_title"), intent.getStringExtra("to_title"), intent.getStringExtra("cc_title")); 
  }

  public static Intent createIntentFromWhere3(Context context, String appId, String messageId, ArrayList<String> operationType) {
    return createOperationIntent(context, appId, messageId, operationType).putExtra("from_where", 3);
  }
  
  public static Intent createIntentFromWhere2(Context context, String appId, String messageId, ArrayList<String> operationType) {
    return createOperationIntent(context, appId, messageId, operationType).putExtra("from_where", 2);
  }
  
  public static Intent createIntentFromWhere4(Context context, String appId, String messageId, ArrayList<String> operationType) {
    return createOperationIntent(context, appId, messageId, operationType).putExtra("from_where", 4);
  }

  public static Intent createMultiToIntent(Context context, String appId, String messageId, ArrayList<String> operationType) {
    // No from_where is set here, and createFragment ignores it on this branch anyway.
    return createOperationIntent(context, appId, messageId, operationType).putExtra("multi_to", true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.content_frame);
    Intent intent = getIntent();
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, createFragment(intent)).commit();
  }
}
