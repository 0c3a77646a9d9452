/*
 * Grade picker variant that lists the user's organizations from Contact.listOrganizations instead
 * of the parent's query. It hides the add button because readShowAddArgument returns false. It
 * sets only "selected_id", so supportServer stays false and a choice is returned directly.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;

import java.util.ArrayList;

/**
 * 选择年级。
 */
public final class GradeExistingFragment
        extends GradeSelectFragment {

    /**
     * 创建选择年级实例。
     *
     * @param selectedGrade 已选择的年级
     * @return 选择年级实例
     */
    public static GradeExistingFragment newInstance(String selectedGrade) {
        GradeExistingFragment fragment = new GradeExistingFragment();
        Bundle args = new Bundle();
        args.putString("selected_id", selectedGrade);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final ArrayList<Contact> loadClasses() {
        return Contact.listOrganizations(getActivity(), UserInfo.getInstance().getUserId());
    }

    @Override
    protected final boolean readShowAddArgument() {
        return false;
    }
}
