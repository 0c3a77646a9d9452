/*
 * Passes a person's data to SelectPersonInfoFragment for editing the organization setting.
 * createIntent serializes the PersonInfo to a JSON string under "person_info". createFragment
 * hands that string to the fragment, and onCreate places the fragment in content_frame.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.rallatra.mforce.extend.school.ui.select.SelectPersonInfoFragment;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 设置组织页面
 */
public class SetSelfOrganization extends MFBaseFragmentActivity {

    /**
     * @param context
     * @param info 需要传递的人员信息
     * @return 创建设置组织页面的intent
     */
    public static Intent createIntent(Context context, PersonInfo info) {
        Intent intent = new Intent(context, SetSelfOrganization.class);
        // info must be non-null, because toJsonString is called on it. It travels as a JSON
        // string, so the fragment side has to parse it back.
        intent.putExtra("person_info", info.toJsonString());
        return intent;
    }

    /**
     * @param intent
     * @return 设置组织fragment
     */
    public static SelectPersonInfoFragment createFragment(Intent intent) {
        // The string is null when the intent carries no person_info extra, and the fragment then
        // receives null.
        return SelectPersonInfoFragment.newInstance(intent.getStringExtra("person_info"));
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        SelectPersonInfoFragment selectSchoolFragment = createFragment(intent);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, selectSchoolFragment).commit();
    }
}
