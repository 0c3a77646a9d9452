/*
 * Text list for picking a class subject. Once the data is ready it sends a request through
 * SchoolContactManager for the current user id and account, with a WeakResultCallback to this
 * fragment, and onDataLoaded fills the list with the returned relation entries. Rows show each
 * RelationData's info. The add button opens an editor for a new subject under request code 0, and
 * the title comes from the "title" argument or from a default string.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.grades.SchoolContactManager;
import cn.rallatra.mforce.extend.school.data.PimInfoJson;
import cn.rallatra.mforce.extend.school.data.PimInfoResult;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.fragment.TextSelectListFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * 班级科目选择。
 */
public class CourseSelectFragment
        extends TextSelectListFragment {

    /**
     * 创建选择班级科目实例。
     *
     * @param selectedText 已经选择的班级
     * @return 选择班级科目实例
     */
    public static CourseSelectFragment newInstance(String selectedText, String title) {
        Bundle args = new Bundle();
        args.putString("selected_text", selectedText);
        args.putString("title", title);
        CourseSelectFragment fragment = new CourseSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getItemText(Object item) {
        // Items that are not RelationData fall back to the base label.
        return item instanceof RelationData ? ((RelationData)item).getInfo() : super.getItemText(item);
    }

    @Override
    protected void onDataReady() {
        SchoolContactManager contactManager = new SchoolContactManager(getActivity());

        contactManager.requestRemoveContact(
                UserInfo.getInstance().getUserId(),
                UserManager.getUserAccount(getActivity(),
                        UserInfo.getInstance().getUserId()),
                new WeakResultCallback(this));
    }

    @Override
    protected final void onDataLoaded(Result data) {

        // A null result, missing info or an empty relation list leaves the current items as they
        // are rather than clearing them.
        PimInfoResult result = (PimInfoResult) data.getData();

        if (result != null) {
            PimInfoJson infoJson = result.getPimInfo();
            if (infoJson != null) {
                List<RelationData> relationDatas = infoJson.getRelations();
                if (relationDatas != null && !relationDatas.isEmpty()) {
                    setItems(relationDatas);
                }
            }
        }
    }

    @Override
    protected void onAddClicked() {
        // Request code 0; the editor is given a title and an error-message resource.
        startActivityForResult(
                OrganizationManagementEditor.newToastIntent(getActivity(),
                        getString(R.string.new_teacher_select_course_new_course_title), null,
                        R.string.new_teacher_select_course_new_course_err_empty), 0);
    }

    @Override
    protected final String getHeaderTitle() {
        return getString(R.string.new_teacher_select_course_existed_warn);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.select_course_from_add);
    }

    @Override
    protected String getAddTitle() {
        return getString(R.string.select_course_action_add);
    }

    @Override
    protected final void onLoadError() {
        showShortToast(R.string.new_teacher_select_course_get_list_failed);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This reads getArguments() without a null check, which relies on newInstance having set
        // the arguments; a null or empty title selects the default title resource.
        final String title = getArguments().getString("title");
        if (StringUtil.isEmpty(title)) {
            UiUtils.setTextViewRes(view, R.string.new_teacher_select_course_title);
        } else {
            UiUtils.setTitleTextOf(view, title);
        }
    }
}
