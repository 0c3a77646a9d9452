/*
 * Hosts GuideFragment in the content frame and ignores the back key, so back presses never leave
 * the guide. isLoginExempt returns true, and the fragment is replaced on each onCreate.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.GuideFragment;
import cn.soldalix.mforce.R;

public class UserGuide extends MFBaseFragmentActivity {
	
    @Override
    protected final boolean isLoginExempt() {
        return true;
    }
    
    @Override
    public void onBackPressed() {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, GuideFragment.newInstance())
                .commit();
    }
}
