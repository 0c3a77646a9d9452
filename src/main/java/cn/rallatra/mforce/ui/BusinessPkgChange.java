/*
 * Shows a list for changing business packages: createIntent stores a title and a pkg_ids string,
 * and createFragment unpacks both extras into BusinessPkgChangeFragment.newInstance. onCreate puts
 * that fragment in content_frame.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.BusinessPkgChangeFragment;
import cn.soldalix.mforce.R;

public class BusinessPkgChange extends MFBaseFragmentActivity {
	
	public static Intent createIntent(Context context,String title,String pkg_ids) {

        return new Intent(context, BusinessPkgChange.class)
                .putExtra("business_pkg_list_title", title)
                .putExtra("pkg_ids", pkg_ids);
    }

    public static BusinessPkgChangeFragment createFragment(Intent intent) {
    	// The extras are read by the same key strings that createIntent writes; an intent built
    	// without them passes null for either argument.
    	return BusinessPkgChangeFragment.newInstance(intent.getStringExtra("business_pkg_list_title"),intent.getStringExtra("pkg_ids"));

    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_frame);
        BusinessPkgChangeFragment fragment = createFragment(getIntent());

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment).commit();
    }

}
