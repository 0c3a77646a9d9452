/*
 * Shows a menu of ways to add people to an organization: import from other organizations, import
 * from local contacts, or enter them manually. newInstance packs the org id, org name, choose-org
 * flag and ids to exclude into arguments, which onCreate copies into fields. Each menu row starts
 * an activity for a result. A RESULT_OK from either import finishes this fragment with a null
 * result; other codes go to the base form.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.ui.AddPersonByLocalContactGroup;
import cn.rallatra.mforce.ui.BatchAddPerson;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class AddPersonMenuFragment extends PropertyFormFragment {

    /**
     * existIds may be null; the other-org import then excludes only orgId.
     */
    public static AddPersonMenuFragment newInstance(String orgId, String orgName,
            boolean canChooseOrg, String[] existIds) {
        Bundle args = new Bundle();
        args.putString(ORGID, orgId);
        args.putString(ORGNAME, orgName);
        args.putBoolean(CANCHOOSE, canChooseOrg);
        args.putStringArray(FILTERIDS, existIds);
        AddPersonMenuFragment f = new AddPersonMenuFragment();
        f.setArguments(args);
        return f;
    }

    private String orgId;
    private String orgName;
    private boolean canChooseOrg;

    @Override
    protected final List<PropertyItem> createProperties() {
        List<PropertyItem> properties = new ArrayList<PropertyItem>();
        if (!canChooseOrg) {
            if (UserManager.isCompanyUser(getActivity(), UserInfo.getInstance().getUserId())) {
                properties.add(new PropertyItem(ITEM_IMPORT_FROM_OTHER_ORG, getString(R.string.import_from_other_orgs)));
            }
        }
        properties.add(new PropertyItem(ITEM_IMPORT_FROM_LOCAL, getString(R.string.import_from_local_contacts)));
        properties.add(new PropertyItem(ITEM_MANUAL_ADD, getString(R.string.add_persons_manually)));
        return properties;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Only the two import request codes end the menu; anything else falls through to the
            // base form.
            switch (requestCode) {
                case REQ_IMPORT_FROM_OTHER_ORG:
                case REQ_IMPORT_FROM_LOCAL:
                    finishWithResult(null);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }

        } else {

            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case ITEM_IMPORT_FROM_LOCAL:
                startActivityForResult(
                        AddPersonByLocalContactGroup
                                .createIntent(getActivity(), orgId, orgName, canChooseOrg, false),
                        REQ_IMPORT_FROM_LOCAL);
                break;

            case ITEM_MANUAL_ADD:
                startActivityForResult(
                        BatchAddPerson.createIntentWithOrgChoice(getActivity(), false, null,
                                orgId,
                                orgName, canChooseOrg), REQ_MANUAL_ADD);
                break;

            case ITEM_IMPORT_FROM_OTHER_ORG:
                // Builds the exclusion list with the current org first. Example: orgId "5" and
                // filter ids {"7","9"} give {"5","7","9"}; a null or empty filter gives {"5"}.
                String[] filterIds = getArguments().getStringArray(FILTERIDS);
                
                String[] newIds = null;
                if (filterIds != null && filterIds.length > 0) {
                    newIds = new String[filterIds.length + 1];
                    newIds[0] = orgId;
                    System.arraycopy(filterIds, 0, newIds, 1, filterIds.length);
                } else {
                    newIds = new String[] { orgId };
                }
                startActivityForResult(SelectContactList.buildOrgMemberSelectionIntent(getActivity(), orgId, newIds), REQ_IMPORT_FROM_OTHER_ORG);
                break;
            default:
                // Clicks on ids not listed here are handled by the base form.
                super.onClick(v);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments were set by newInstance.
        Bundle args = getArguments();
        orgId = args.getString(ORGID);
        orgName = args.getString(ORGNAME);
        canChooseOrg = args.getBoolean(CANCHOOSE, false);
    }

    /**
     * Row ids that onClick compares against the clicked view's id.
     */
    private static final int ITEM_IMPORT_FROM_OTHER_ORG = 0x100;
    private static final int ITEM_IMPORT_FROM_LOCAL = 0x101;
    private static final int ITEM_MANUAL_ADD = 0x102;

    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String ORGNAME = "organization_name";
    private static final String ORGID = "organization_id";
    private static final String CANCHOOSE = "can_choose_org";
    private static final String FILTERIDS = "filter_ids";

    /**
     * Request codes matched in onActivityResult.
     */
    private static final int REQ_IMPORT_FROM_OTHER_ORG = 4001;
    private static final int REQ_IMPORT_FROM_LOCAL = 4002;
    private static final int REQ_MANUAL_ADD = 4002;

}
