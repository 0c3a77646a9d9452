/*
 * Hosts the temporary group name editor and passes a source name, a group id and a title from the
 * Intent into InterimGroupNameFragment. onCreate closes the screen at once when all three extras
 * are absent. Otherwise it inflates content_frame and commits the fragment that createFragment
 * builds from the same Intent.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.InterimGroupNameFragment;
import cn.soldalix.mforce.R;

/**
 * 编辑临时群名称。<br/>
 * 
 */
public class EditInterimGroupName extends MFBaseFragmentActivity {
	
    /**
     * 创建Intent。
     * 
     * @param context 上下文
     * @return Intent
     */
    public static Intent createIntent(Context context, String fromName, String groupId, String title) {
        // fromName travels under the msg_data key, and both readers below use that key.
        return new Intent(context, EditInterimGroupName.class)
                .putExtra("msg_data", fromName)
                .putExtra("group_id", groupId)
                .putExtra("title", title);
    }
    
    /**
     * 创建Fragment。
     * 
     * @param intent Intent
     */
    public static InterimGroupNameFragment createFragment(Intent intent) {
    	
    	String fromName = intent.getStringExtra("msg_data");
    	String groupId = intent.getStringExtra("group_id");
    	String title = intent.getStringExtra("title");
        return InterimGroupNameFragment.newInstance(fromName, groupId, title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        String fromName = intent.getStringExtra("msg_data");
        String groupId = intent.getStringExtra("group_id");
        String title = intent.getStringExtra("title");
        // The activity finishes only when all three are missing, so an Intent with just group_id
        // still opens the editor with a null name and title. The return is needed because finish()
        // does not stop onCreate from continuing.
        if (fromName == null && groupId == null && title == null) {
            finish();
            return;
        }
		setContentView(R.layout.content_frame);
        InterimGroupNameFragment fragment = createFragment(intent);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }
}
