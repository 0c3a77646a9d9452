package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

import cn.rallatra.android.framework.util.StringUtil;

/**
 * Single-choice list of the organizations under orgId (SelectContactList type 8), the ids in
 * filterIds left out.
 */
public final class OrgListFragment extends SelectListFragment {

    public static OrgListFragment newInstance(int flags, String[] filterIds, String orgId) {
        Bundle args = new Bundle();
        // 1 and null are the choice mode and the preselected ids. An empty orgId writes no parent.
        if (StringUtil.isEmpty(orgId)) {
            putSelectArgs(args, 1, null, flags, filterIds);
        } else {
            putSelectArgsWithParent(args, 1, null, flags, filterIds, orgId);
        }
        OrgListFragment fragment = new OrgListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
