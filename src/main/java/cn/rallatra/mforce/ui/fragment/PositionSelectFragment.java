/*
 * Offers a list of positions to assign to an organization member, built on TextSelectListFragment
 * with RelationData items. Outside the school edition, onDataReady queries contacts for the
 * organization, and onDataLoaded fills the list from the relations in the result. In the school
 * edition no query is made; a fixed string array from resources supplies the leading items
 * instead. The add action opens an editor for a new position, and a load error shows a toast.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.transport.data.PimInfoWrapper;
import cn.rallatra.mforce.logic.transport.data.RelationData;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.OrganizationManagementEditor;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public class PositionSelectFragment extends TextSelectListFragment<RelationData> {

    private Object[] defaultPositions;

    /**
     * org_id is read back in onDataReady to run the contact query.
     */
    public static PositionSelectFragment newInstance(String organizationId, String selectedItem) {
        final Bundle args = new Bundle();
        args.putString("org_id", organizationId);
        args.putString("selected_text", selectedItem);

        final PositionSelectFragment fragment = new PositionSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final String getItemText(Object item) {
        // RelationData rows display their info text. Any other item, such as the leading string
        // entries, falls back to the base class.
        if (item instanceof RelationData) {
            return ((RelationData) item).getInfo();
        }

        return super.getItemText(item);
    }

    @Override
    protected void onDataReady() {
        // The school edition skips the query, so its list consists only of what getLeadingItems
        // returns.
        if (AppConfig.edition != Versions.SCHOOL) {
            final String organizationId = getArguments().getString("org_id");

            final ContactManager cm = new ContactManager(getActivity());
            // The query is keyed by the org_id argument and by the client type from AppConfig.
            cm.queryContact(
                    organizationId, AppConfig.getClientType(), new WeakResultCallback(this));
        }
    }

    @Override
    protected void onDataLoaded(Result result) {
        // Each level of the result may be null. A missing or empty relation list leaves the
        // current items unchanged instead of clearing them.
        PimInfoWrapper pimWrapper = (PimInfoWrapper) result.getData();
        if (pimWrapper != null) {
            UserSyncData data = pimWrapper.getPimInfo();
            if (data != null) {
                List<RelationData> relations = data.getRelations();
                if (relations != null && !relations.isEmpty()) {
                    setItems(relations);
                }
            }
        }
    }

    @Override
    protected void onAddClicked() {
        // Request code 0. The editor title and the empty-input error message are both
        // position-specific strings.
        startActivityForResult(
                OrganizationManagementEditor.newToastIntent(getActivity(),
                        getString(cn.soldalix.mforce.R.string.new_organization_member_position),
                        null,
                        cn.soldalix.mforce.R.string.new_organization_member_err_empty_position),
                0);
    }

    @Override
    protected String getHeaderTitle() {
        return getString(cn.soldalix.mforce.R.string.select_position_from_existed);
    }

    @Override
    protected Object[] getLeadingItems() {
        // The array is loaded once and then cached. Outside the school edition it stays null, so
        // every call returns null.
        if (defaultPositions != null) {
            return defaultPositions;
        }
        if (AppConfig.edition == Versions.SCHOOL) {
            defaultPositions = getResources().getStringArray(R.array.school_default_positions_for_teacher);
        }

        return defaultPositions;
    }

    @Override
    protected String getTitleText() {
        return getString(cn.soldalix.mforce.R.string.select_position_from_add);
    }

    @Override
    protected String getAddTitle() {
        return getString(cn.soldalix.mforce.R.string.select_position_action_add);
    }

    @Override
    protected void onLoadError() {
        showShortToast(cn.soldalix.mforce.R.string.select_position_err_get_list_failed);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, cn.soldalix.mforce.R.string.select_position_title);
    }
}
