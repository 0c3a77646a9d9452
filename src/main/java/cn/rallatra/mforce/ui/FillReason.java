/*
 * Hosts a reason-entry screen for an application and chooses between a time-delay reason fragment
 * and a plain explanation fragment. createIntent carries a source and a title, and
 * createTimeIntent adds the time fields. createFragment switches on the type extra. onCreate shows
 * nothing without both source and title, and back presses go to the content first.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.DelayReasonFragment;
import cn.rallatra.mforce.ui.fragment.ExplainReplyFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * 填写申请的原因。<br/>
 *
 *
 */
public class FillReason extends MFBaseFragmentActivity {

    /**
     * 创建Intent，只包含有一般信息。
     *
     * @param context 上下文
     * @param msgData 来源
     * @param title 标题
     * @return Intent
     */
    public static Intent createIntent(Context context, String msgData, String title) {
        return new Intent(context, FillReason.class)
                .putExtra("msg_data", msgData)
                .putExtra("title", title)
                ;
    }

	/**
	 * 创建Intent，用于时间申请。
	 * 
	 * @param context
	 *            上下文
	 * @param msgData
	 *            来源
	 * @param title
	 *            标题
	 * @param type
	 *            申请的时间类型
	 * @param itemId
	 *            申请条目id
	 * @param finalTime
	 *            是否为申请
	 * @param finalDay
	 *            最晚时间
	 * @param eachOfMultiple
	 *            是否显示时间详情
	 * @return Intent
	 */
	public static Intent createTimeIntent(Context context, String msgData, String title, String type, String itemId,
			boolean finalTime, long finalDay, boolean eachOfMultiple) {
		// Keys do not follow the parameter names: itemId goes under time_id, finalTime under
		// apply, and finalDay under final_time. createFragment reads the same keys.
		return createIntent(context, msgData, title)
				.putExtra("type", type)
				.putExtra("time_id", itemId)
                .putExtra("apply", finalTime)
				.putExtra("final_time", finalDay)
				.putExtra("show_time_detail", eachOfMultiple)
				;
	}

    /**
     * 创建Fragment。
     *
     * @param intent Intent
     * @return Fragment
     */
    public static Fragment createFragment(Intent intent) {
         String type = intent.getStringExtra("type");
         String itemId = intent.getStringExtra("time_id");
         // apply reads true when missing and final_time reads 0, so an Intent from createIntent
         // yields these defaults. That path never reaches the delay fragment.
         boolean finalTime = intent.getBooleanExtra("apply", true);
         long finalDay = intent.getLongExtra("final_time", 0L);
         String msgData = intent.getStringExtra("msg_data");
         String title= intent.getStringExtra("title");
         // Calling equals on the literal keeps a null type safe. Only date_time_time selects
         // DelayReasonFragment; every other type, or none, gets ExplainReplyFragment with source
         // and title alone.
         if ("date_time_time".equals(type)) {
            boolean eachOfMultiple = intent.getBooleanExtra("show_time_detail", false);
            return DelayReasonFragment.newInstance(msgData, title, itemId, finalTime, finalDay, eachOfMultiple);
         }
        return ExplainReplyFragment.newInstance(msgData, title);
    }

    @Override
    public void onBackPressed() {
        if (!UiUtils.isContentBackHandled(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String msgData = intent.getStringExtra("msg_data");
        String title= intent.getStringExtra("title");
        // If either value is missing, the activity ends before any layout is set. The return stops
        // onCreate from going on after finish().
        if (msgData == null || title == null) {
            finish();
            return;
        }
        setContentView(R.layout.content_frame);
        // On recreation the restored fragment is kept instead of being replaced.
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(intent);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }
}
