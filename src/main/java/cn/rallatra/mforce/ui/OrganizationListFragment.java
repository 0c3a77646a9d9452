/*
 * Shows the organization list on top of TitleBarFragment with loader mode 1. The add button opens
 * the new-organization screen and appears only when ContactManager.checkContactState returns 1 or
 * 2 for the current user.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class OrganizationListFragment extends TitleBarFragment {


    public static OrganizationListFragment newInstance() {
        OrganizationListFragment f = new OrganizationListFragment();
        setFlags(f, 2);
        return f;
    }
    
    @Override
    protected int getLoaderMode() {
        return 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right_btn:
            // Hides the keyboard of the search field before opening the new-organization screen.
            UiUtil.hideSoftInput(getActivity(), getSearchInput().getWindowToken());
            startActivity(NewOrganization.createIntent(getActivity()));
            break;
        default:
            super.onClick(v);
            break;
        }
    }
    
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        
        UiUtils.findTitleLeftButton(v).setText(R.string.back);
        UiUtils.setTextViewRes(v, R.string.organization_list_title);
        
        String uid = UserInfo.getInstance().getUserId();
        int state = ContactManager.checkContactState(getActivity(), uid);
        // Any other state leaves the title bar without an add button.
        if (state == 2 || state == 1) {
            UiUtils.setupTitleRightImageButton(v, this, R.drawable.ic_add);
        }
    }
    
}
