/*
 * Shows the class list on top of TitleBarFragment and feeds it from two loaders. Loader id 0 is a
 * SortedRecipientLoader for the parent contact and the current user. Loader id 1 is the parent's
 * search loader. Both loaders drop the names in unassignedClassNames. The title text and the add
 * button depend on whether the current user is a company user, and that button opens the add-class
 * screen.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.extend.school.loader.SortedRecipientLoader;
import cn.rallatra.mforce.logic.loader.ContactSearchListLoader;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class ClassListFragment extends TitleBarFragment {

    /**
     * Handed to both loaders, as ignored names for loader 0 and as excluded names for loader 1, so
     * these entries never appear in the list or in search results.
     */
    private final static String[] unassignedClassNames = {
            "\u672a\u5206\u914d\u73ed\u7ea7"
    };

    public static ClassListFragment newInstance() {
        ClassListFragment f = new ClassListFragment();
        TitleBarFragment.setFlags(f, 512);
        return f;
    }
    
    @Override
    protected int getLoaderMode() {
        return 1;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            // Hides the keyboard before leaving, because the search field may still hold focus.
            UiUtil.hideSoftInput(getActivity(), getSearchInput().getWindowToken());
            getActivity().onBackPressed();
            break;
        case R.id.title_right_btn:
            UiUtil.hideSoftInput(getActivity(), getSearchInput().getWindowToken());
            startActivity(AddPersonInto.createAddClassIntent(getActivity()));
            break;
        default:
            super.onClick(v);
            break;
        }
    }

    @Override
	public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
        // Builds the sorted recipient list for the parent contact id and the current user.
        case 0:
        {
            String appId = getParentContactId();
            SortedRecipientLoader loader = new SortedRecipientLoader(
                    getActivity(), getLoaderScope(), getLoaderFilter(), isMultiChoice(), appId, UserInfo.getInstance().getUserId()
                    );
            loader.setIgnoredNames(unassignedClassNames);
            return loader;
        }
        case 1:
        {
            // The cast relies on the parent returning a ContactSearchListLoader for id 1.
            ContactSearchListLoader loader = (ContactSearchListLoader) super.onCreateLoader(id, args);
            loader.setExcludedNames(unassignedClassNames);
            return loader;
        }
        default:
            break;
        }
        // Any other id falls through to the parent's loader unchanged.
        return super.onCreateLoader(id, args);
	}

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        UiUtils.findTitleLeftButton(v).setText(R.string.back);
        
        String uid = UserInfo.getInstance().getUserId();
        Context ctx = getActivity();
        // Only company users get the management title and the add button, so only they can reach
        // the add-class screen from here.
        if (UserManager.isCompanyUser(ctx, uid)) {
            UiUtils.setTextViewRes(v, R.string.class_list_manage_title);
            UiUtils.setupTitleRightImageButton(v, this, R.drawable.ic_add);
        } else {
            UiUtils.setTextViewRes(v, R.string.classes);
        }
    }
    
}
