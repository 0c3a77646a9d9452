/*
 * Hosts the evaluation editor and packs a title, quality and efficiency prompts with their option
 * arrays, and a message id into the Intent. The whole extras Bundle, not selected keys, is handed
 * to EvaluationFragment. The keys written by createIntent are therefore the contract with that
 * fragment.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.rallatra.mforce.ui.fragment.EvaluationFragment;
import cn.soldalix.mforce.R;

/**
 * 评价信息编辑。<br/>
 * 
 */
public class Evaluation extends MFBaseFragmentActivity {

	/**
	 * 创建Intent。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            标题
	 * @param evaluationPrompt
	 *            质量评价提示
	 * @param qualityVals
	 *            质量评价选项
	 * @param efficiencyPrompt
	 *            效率评价提示
	 * @param efficiencyVals
	 *            效率评价选项
	 * @param msgId
	 *            消息id
	 * @return Intent
	 */
	public static Intent createIntent(Context context, String title, String evaluationPrompt,
			String[] qualityVals, String efficiencyPrompt, String[] efficiencyVals, String msgId) {
		Intent intent = new Intent(context, Evaluation.class);
		intent.putExtra("title", title);
		intent.putExtra("quality_title", evaluationPrompt);
		intent.putExtra("quality_list", qualityVals);
		intent.putExtra("efficiency_title", efficiencyPrompt);
		intent.putExtra("efficiency_list", efficiencyVals);
		// The message id is stored under msg_data, not msg_id.
		intent.putExtra("msg_data", msgId);
		return intent;
	}

	/**
	 * 创建Fragment。
	 * 
	 * @param intent
	 *            Intent
	 */
	public static EvaluationFragment createFragment(Intent intent) {
		return EvaluationFragment.newInstance(intent.getExtras());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// Only a fresh start adds the fragment. After recreation the fragment manager restores the
		// existing one, and adding again would stack a second copy in content_frame.
		if (savedInstanceState == null) {
			EvaluationFragment fragment = EvaluationFragment.newInstance(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		}
	}
}
