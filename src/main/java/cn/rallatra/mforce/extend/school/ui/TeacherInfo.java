/*
 * Shows teacher information. onCreate sets the content_frame layout and fills it with a new
 * TeacherInfoFragment created without arguments, so none of the launching intent's extras reach
 * the fragment.
 */
package cn.rallatra.mforce.extend.school.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import cn.rallatra.mforce.extend.school.ui.select.TeacherInfoFragment;
import cn.rallatra.mforce.ui.base.MFBaseFragmentActivity;
import cn.soldalix.mforce.R;

/**
 * 教师信息界面
 */
public class TeacherInfo extends MFBaseFragmentActivity {
    /**
     * @return 创建一个教师信息的fragment
     */
    public static TeacherInfoFragment newFragment() {
        return new TeacherInfoFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.content_frame);

        Intent intent = getIntent();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment f = newFragment();
        // A fresh fragment replaces the container on each creation, including recreation with
        // saved state.
        ft.replace(R.id.content_frame, f).commit();
    }
}
