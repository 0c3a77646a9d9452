package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;

/**
 * Organization picker of SelectContactList (get_flags 2): the organizations under rootOrgId, or
 * all of the user's when none is given, with the caller's title. The caller's options travel in
 * the arguments under the keys SelectContactList writes: "submit", "query_sub_organization",
 * "can_select_company" and "exclude_unassigned_org".
 */
public final class OrgSelectFragment extends SelectListFragment {

    public static OrgSelectFragment newInstance(int choiceMode, String[] selectedIdsIn, int flags,
            String[] filterIds, boolean submit, String rootOrgId, boolean queryGroups, String title,
            boolean supportCompany, boolean excludeUnassignedOrg) {
        Bundle args = new Bundle();
        // A null or empty rootOrgId writes no parent, so the list covers all of the user's
        // organizations.
        if (StringUtil.isEmpty(rootOrgId)) {
            putSelectArgs(args, choiceMode, selectedIdsIn, flags, filterIds);
        } else {
            putSelectArgsWithParent(args, choiceMode, selectedIdsIn, flags, filterIds, rootOrgId);
        }
        args.putBoolean("submit", submit);
        args.putBoolean("query_sub_organization", queryGroups);
        args.putBoolean("can_select_company", supportCompany);
        args.putBoolean("exclude_unassigned_org", excludeUnassignedOrg);
        OrgSelectFragment fragment = new OrgSelectFragment();
        fragment.setArguments(args);
        // With a null title, withTitle is skipped and the fragment keeps no title of its own.
        if (title != null) {
            withTitle(fragment, title);
        }
        return fragment;
    }
}
