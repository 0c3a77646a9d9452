/*
 * Opens a local contacts list for adding people to an organization: createIntent packs the
 * organization id and name plus two flags into the extras, and createFragment copies them into a
 * LocalContactsFragment that onCreate shows.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.LocalContactsFragment;
import cn.soldalix.mforce.R;

public class AddPersonByLocalContactGroup extends MFBaseFragmentActivity{

    public static Intent createIntent(Context context, String orgId, String orgName, boolean canChooseOrg, boolean fromClass) {
        Intent intent =  new Intent(context, AddPersonByLocalContactGroup.class);
        Bundle bundle = new Bundle();
        bundle.putString("organization_id", orgId);
        bundle.putString("organization_name", orgName);
        bundle.putBoolean("can_choose_org", canChooseOrg);
        bundle.putBoolean("from_class", fromClass);
        intent.putExtras(bundle);
        return intent;
    }
    
  public static LocalContactsFragment createFragment(Intent intent) {
  	Bundle bundle = intent.getExtras();
  	
  	// Only these four keys are copied into a new bundle, so any other extra on the intent does not
  	// reach the fragment, and the flags default to false when absent. The intent must carry
  	// extras, since bundle is used without a null check; createIntent always adds them.
  	Bundle args = new Bundle();
  	String orgId = bundle.getString("organization_id");
  	args.putString("organization_id", orgId);
  	String orgName = bundle.getString("organization_name");
  	args.putString("organization_name", orgName);
  	boolean canChooseOrg = bundle.getBoolean("can_choose_org", false);
      args.putBoolean("can_choose_org", canChooseOrg);
      boolean fromClass = bundle.getBoolean("from_class", false);
      args.putBoolean("from_class", fromClass);
  	LocalContactsFragment localContactsFragment = new LocalContactsFragment();
      localContactsFragment.setArguments(args);
      return localContactsFragment;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Intent intent = getIntent();
      // Set before the transaction so content_frame exists when the fragment is added.
      setContentView(R.layout.content_frame);

   	LocalContactsFragment contactListFragment = createFragment(intent);
    getSupportFragmentManager().beginTransaction()
            .replace(R.id.content_frame, contactListFragment)
            .commit();
  }
  
}
