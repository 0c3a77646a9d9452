/*
 * Hosts the sales stage editor in content_frame and builds it directly in onCreate from the
 * app_id, title and behaviorId extras. createStageIntent extends createIntent with stageId and
 * stageName. The presence of the stageId key makes onCreate use the stage-aware EditStageFragment
 * constructor instead of the three-argument one.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.EditStageFragment;
import cn.soldalix.mforce.R;

/**
 * 编辑销售阶段。<br/>
 * 
 */
public class EditSalesStage extends MFBaseFragmentActivity {
    /**
     * 创建Intent。
     * 
     * @param context 上下文
     * @param appId 微应用的ID
     * @param title 消息标题
     * @param behaviorId 阶段行为的ID
     * @return Intent
     */
    public static Intent createIntent(Context context, String appId, String title, String behaviorId) {
    	Intent intent = new Intent(context, EditSalesStage.class);
    	intent.putExtra("app_id", appId);
    	intent.putExtra("title", title);
    	intent.putExtra("behaviorId", behaviorId);
    	return intent;
    }

    /**
     * 创建Intent。
     * 
     * @param context 上下文
     * @param appId 微应用的ID
     * @param title 消息标题
     * @param stageId 阶段ID
     * @param stageName 阶段名称
     * @param behaviorId 阶段行为的ID
     * @return Intent
     */
    public static Intent createStageIntent(Context context, String appId, String title,
    		String stageId, String stageName, String behaviorId) {
        // Reuses createIntent so the three shared keys are written the same way for both variants.
        return createIntent(context, appId, title, behaviorId)
	        .putExtra("stageId", stageId)
	        .putExtra("stageName", stageName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    	Intent intent = getIntent();
        String appId = intent.getStringExtra("app_id");
        String title = intent.getStringExtra("title");
        String behaviorId = intent.getStringExtra("behaviorId");
        Fragment fragment;
        // hasExtra tests the key, not its value. createStageIntent called with a null stageId
        // still stores the key, so this branch runs with a null stageId.
        if (intent.hasExtra("stageId")) {
        	String stageId = intent.getStringExtra("stageId");
        	String stageName = intent.getStringExtra("stageName");
        	fragment = EditStageFragment.newInstance(appId, title, stageId, stageName, behaviorId);
        } else {
            fragment = EditStageFragment.newInstance(appId, title, behaviorId);
        }

        // There is no savedInstanceState check, so a recreated activity also gets a fresh fragment
        // built from the Intent.
        ft.replace(R.id.content_frame, fragment).commit();
    }
}
