/*
 * Shows a birthday prompt layout with two tap targets. Tapping the background view closes it, and
 * the button opens the user's birthday editor through UserInfo.createBirthdayIntent and then
 * closes it. onCreate wires both views to this activity's onClick and keeps the contact_id extra
 * in contactId.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.ui.base.MFBaseActivity;
import cn.soldalix.mforce.R;

/**
 * 生日窗口
 */

public class FootBirthDayDialog extends MFBaseActivity implements View.OnClickListener {
    private View birthDayView;
    private Button birthdayButton;
    private String contactId;

    /**
     * 生成intent
     * @param context 上下文
     * @param contactId 联系人的id
     */
    public static Intent createIntent(Context context, String contactId){
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context.
        // FLAG_ACTIVITY_SINGLE_TOP reuses the instance already on top instead of stacking another.
        return new Intent(context, FootBirthDayDialog.class).putExtra("contact_id",contactId)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.birth_day_view:
                finish();
                break;
            case R.id.btn_birthday:
                Intent intent = UserInfo.createBirthdayIntent(FootBirthDayDialog.this);
                startActivity(intent);
                // finish() after startActivity removes the prompt, so pressing back from the
                // editor does not return to it.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foot_birthday);
        birthDayView =  findViewById(R.id.birth_day_view);
        birthdayButton = (Button) findViewById(R.id.btn_birthday);

        birthDayView.setOnClickListener(this);
        birthdayButton.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        contactId = bundle.getString("contact_id");
    }
}
