/*
 * Relation picker whose list starts with default relation names from a string array resource,
 * followed by the relations of a loaded PimInfoResult. onDataReady does nothing, so the loaded
 * rows arrive only through onDataLoaded, and a load error shows a toast. The add action opens
 * OrganizationManagementEditor to enter a new relation.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.data.Result;
import cn.rallatra.mforce.extend.school.data.PimInfoJson;
import cn.rallatra.mforce.extend.school.data.PimInfoResult;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.ui.base.ToastFragment;
import cn.rallatra.mforce.ui.fragment.TextSelectListFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public final class SelectRelationFragment extends TextSelectListFragment<RelationData> {
    public SelectRelationFragment() {}

    public static SelectRelationFragment newInstance(
            final String selectedId) {
        Bundle args = new Bundle();
        args.putString("selected_text", selectedId);
        SelectRelationFragment f = new SelectRelationFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public final String getItemText(final Object item) {
        // Rows that are not RelationData, such as the leading default names, fall back to the base
        // class text.
        return item instanceof RelationData ? ((RelationData) item).getInfo()
                : super.getItemText(item);
    }

    @Override
    protected final void onDataReady() {
    }

    @Override
    protected final void onDataLoaded(Result result) {
        // Null data, a missing PimInfoJson or an empty relation list leave the items as they were.
        PimInfoResult pimData = (PimInfoResult)result.getData();
        if (pimData != null) {
            PimInfoJson pimInfoJson = pimData.getPimInfo();
            if (pimInfoJson != null) {
                List<RelationData> relations = pimInfoJson.getRelations();
                if (relations != null && !relations.isEmpty()) {
                    setItems(relations);
                }
            }
        }
    }

    /**
     * Default relation names, read from resources on the first getLeadingItems call and reused
     * afterwards.
     */
    private Object[] relationNames;

    @Override
    protected final Object[] getLeadingItems() {
        Object[] items = null;
        if (relationNames != null) {
            items = relationNames;
        } else {
            relationNames = getResources().getStringArray(R.array.school_default_relations_for_student_parent);
            items = relationNames;
        }
        return items;
    }

    @Override
    protected final String getTitleText() {
        return getString(R.string.select_relation_from_add);
    }

    @Override
    protected final String getAddTitle() {
        return getString(R.string.select_relation_action_add);
    }

    @Override
    protected final void onAddClicked() {
        // Opened with request code 0, the new-relation title and the error text shown for empty
        // input.
        startActivityForResult(OrganizationManagementEditor.newToastIntent(getActivity(),
                        getString(R.string.select_relation_new_relation_title), null,
                        R.string.select_relation_new_relation_err_empty),
                0);
    }

    @Override
    protected final String getHeaderTitle() {
        return getString(R.string.select_relation_from_existed);
    }

    /**
     * The cast reaches showShortToast from ToastFragment; a failed load only shows this toast.
     */
    @Override
    protected final void onLoadError() {
        ((ToastFragment) this).showShortToast(R.string.select_relation_get_list_failed);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTextViewRes(
                view, R.string.select_relation_title);
    }
}
