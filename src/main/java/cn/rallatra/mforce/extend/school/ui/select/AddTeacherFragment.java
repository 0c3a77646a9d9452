/*
 * Teacher-creation screen built on AddTeacherFragment2 that changes only the header text, the
 * save-button text and the save button's action. That action saves and finishes only when
 * validateInput passes, and every other click goes to the superclass.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.soldalix.mforce.R;

public final class AddTeacherFragment extends AddTeacherFragment2 {

    /**
     * The arguments are built from the given intent by buildArgs.
     */
    public static AddTeacherFragment newInstance(Intent intent) {
        Bundle bundle = buildArgs(intent);
        AddTeacherFragment fragment = new AddTeacherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.new_teacher_title);
    }

    @Override
    protected String getSaveText() {
        return getString(R.string.new_teacher_save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_right_btn: {
                if (validateInput()) {
                    saveAndFinish();
                }
            }
                break;

            default:
                super.onClick(v);
                break;
        }
    }
}
