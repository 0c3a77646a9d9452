/*
 * Hosts either a new-area form under a parent contact or an organisation editor in content_frame.
 * The new_area flag from createNewAreaIntent decides which fragment is used.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.NewAreaFragment;
import cn.rallatra.mforce.ui.fragment.OrganizationEditorFragment;
import cn.soldalix.mforce.R;

public class NewOrganization extends MFBaseFragmentActivity {
  public static Intent createIntent(Context cxt) {
    return new Intent(cxt, NewOrganization.class);
  }
  
  public static Intent createNewAreaIntent(Context cxt, String parentContactId, String parentName, String appId) {
    // Only this builder sets new_area; createIntent leaves it out, which selects the organisation
    // editor.
    return new Intent(cxt, NewOrganization.class).putExtra("new_area", true).putExtra("parent_contact_id", parentContactId).putExtra("app_id", appId).putExtra("parent_name", parentName);
  }
  
  public static Fragment createFragment(Intent intent) {
    // The organisation editor takes no arguments, while the new-area fragment gets the parent
    // contact id, the parent name and the app id.
    return intent.getBooleanExtra("new_area", false) ? NewAreaFragment.newInstance(intent.getStringExtra("parent_contact_id"), intent.getStringExtra("parent_name"), intent.getStringExtra("app_id")) : new OrganizationEditorFragment();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    setContentView(R.layout.content_frame);
    Fragment fragment = createFragment(intent);
    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
  }
}
