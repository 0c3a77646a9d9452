package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.PimInfoBean;
import cn.rallatra.mforce.extend.school.data.PimInfoJson;
import cn.rallatra.mforce.extend.school.data.PimInfoResult;
import cn.rallatra.mforce.extend.school.grades.SchoolContactManager;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.ui.SingleTextEditor;
import cn.rallatra.mforce.ui.fragment.PropertyFormFragment;
import cn.rallatra.mforce.ui.fragment.PropertyItem;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * "Add class" form of AddPersonInto: the grade (a type-10 contact picked through
 * SelectEntityList's grade list) and the class name (SingleTextEditor's class-name editor). The
 * title button saves the new class, a type-11 contact under the grade in the user's school
 * account, through SchoolContactManager.requestSaveContact (request 1282); a success returns the
 * new class as "selected_id"/"selected_text".
 */
public final class ClassSelectFragment extends PropertyFormFragment {

    private static final int ROW_GRADE = 257;
    private static final int ROW_NAME = 258;
    private static final int REQUEST_GRADE = 4011;
    private static final int REQUEST_NAME = 4012;
    private static final int REQUEST_SAVE_CONTACT = 1282;

    private String gradeId;
    private String gradeName;
    private String className;

    public static ClassSelectFragment newInstance() {
        ClassSelectFragment fragment = new ClassSelectFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected String getFormTitle() {
        return getString(R.string.select_class_action_add);
    }

    @Override
    protected boolean hasSingleItemBackground() {
        return false;
    }

    @Override
    protected List<PropertyItem> createProperties() {
        List<PropertyItem> fields = new ArrayList<PropertyItem>();
        fields.add(new PropertyItem(ROW_GRADE, getString(R.string.grade),
                getString(R.string.hint_select_what, getString(R.string.grade))));
        fields.add(new PropertyItem(ROW_NAME, getString(R.string.student_editor_class_name_title),
                getString(R.string.class_editor_empty_err)));
        return fields;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button save = UiUtils.setTitleRightButton(view, this);
        save.setText(R.string.save);
        // A recreated view shows the values picked before.
        refreshRow(0, gradeName);
        refreshRow(1, className);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ROW_GRADE: {
                String account = UserManager.getUserAccount(getActivity(), UserInfo.getInstance().getUserId());
                startActivityForResult(SelectEntityList.createGradeIntent(getActivity(), account), REQUEST_GRADE);
                break;
            }
            case ROW_NAME:
                startActivityForResult(SingleTextEditor.newClassNameIntent(getActivity(),
                        getString(R.string.student_editor_class_name_title), className), REQUEST_NAME);
                break;
            case R.id.title_right_btn:
                save();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Both the grade and a non-blank name are needed; a missing one is named in a toast.
     */
    private void save() {
        if (StringUtil.isEmpty(gradeId)) {
            showShortToast(getString(R.string.hint_select_what, getString(R.string.grade)));
            return;
        }
        if (className == null || className.trim().length() == 0) {
            showShortToast(R.string.class_editor_empty_err);
            return;
        }
        String userId = UserInfo.getInstance().getUserId();
        String account = UserManager.getUserAccount(getActivity(), userId);
        // Without a school account there is nowhere to put the class.
        if (StringUtil.isEmpty(account)) {
            showShortToast(R.string.action_failed);
            return;
        }
        OrgUser clazz = new OrgUser();
        clazz.setName(className.trim());
        clazz.setType(String.valueOf(11));
        clazz.setOrgRole("1");
        // The grade and the account are numeric ids; Long.parseLong throws otherwise.
        clazz.setOrgId(Long.parseLong(gradeId));
        clazz.setCompanyId(Long.parseLong(account));
        List<OrgUser> users = new ArrayList<OrgUser>();
        users.add(clazz);
        PimInfoBean pimInfo = new PimInfoBean();
        pimInfo.setUsers(users);
        if (new SchoolContactManager(getActivity()).requestSaveContact(account, pimInfo,
                new WeakResultCallback(this))) {
            showProgressMessage(getString(R.string.submitting_data));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_GRADE:
                    gradeId = data.getStringExtra("selected_id");
                    gradeName = data.getStringExtra("selected_text");
                    refreshRow(0, gradeName);
                    return;
                case REQUEST_NAME:
                    className = data.getStringExtra("text");
                    refreshRow(1, className);
                    return;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows value in the row at index, whose views PropertyFormFragment built.
     */
    private void refreshRow(int index, String value) {
        if (container == null || container.getChildCount() <= index) {
            return;
        }
        android.widget.TextView valueView = (android.widget.TextView) container.getChildAt(index)
                .findViewById(R.id.value);
        valueView.setText(value == null ? "" : value);
    }

    /**
     * Only status 2 with code 1 counts as success; the first returned user is the new class. Any
     * other outcome goes to NetworkUtils2.handleResultError.
     */
    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        if (result.getRequest().getId() != REQUEST_SAVE_CONTACT) {
            return;
        }
        if (2 == result.getStatus()) {
            PimInfoResult pimInfoResult = (PimInfoResult) result.getData();
            if (pimInfoResult != null && 1 == pimInfoResult.getCode()) {
                Intent data = new Intent();
                PimInfoJson pimInfo = pimInfoResult.getPimInfo();
                if (pimInfo != null && pimInfo.getUsers() != null && !pimInfo.getUsers().isEmpty()) {
                    OrgUser created = pimInfo.getUsers().get(0);
                    data.putExtra("selected_id", created.getId() != null ? String.valueOf(created.getId()) : null);
                }
                data.putExtra("selected_text", className.trim());
                showShortToast(R.string.action_successful);
                finishWithResult(data);
                return;
            }
        }
        NetworkUtils2.handleResultError(getActivity(), result);
    }
}
