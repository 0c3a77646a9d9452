/*
 * Shows an AddPersonDetailFragment built from the launch intent's person info, organization and
 * org-choice extras, and gives that content the first chance at back presses.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.AddPersonDetailFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class AddPersonDetail extends MFBaseFragmentActivity{
	
	@Override
	public void onBackPressed() {
		// When the displayed content reports the back press as handled, the activity stays put;
		// otherwise default back handling runs.
		boolean isHandled = UiUtils.isContentBackHandled(this);
		if (isHandled) {
			return;
		}
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setContentView(R.layout.content_frame);

    	// No factory here builds this intent, so callers must use these exact keys; missing
    	// strings arrive as null and can_choose_org defaults to false.
    	Bundle args = new Bundle();
    	String personInfo = intent.getStringExtra("person_info");
    	args.putString("person_info", personInfo);
    	
    	String orgId = intent.getStringExtra("organization_id");
    	args.putString("organization_id", orgId);
    	String orgName = intent.getStringExtra("organization_name");
    	args.putString("organization_name", orgName);
    	boolean canChooseOrg = intent.getBooleanExtra("can_choose_org", false);
    	args.putBoolean("can_choose_org", canChooseOrg);
    	
    	AddPersonDetailFragment addPersonDetailFragment = new AddPersonDetailFragment();
    	addPersonDetailFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, addPersonDetailFragment)
                .commit();
	}
    
}
