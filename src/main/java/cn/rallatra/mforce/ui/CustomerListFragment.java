/*
 * Shows a customer list with its own loaders. The factories store flags, a read-only flag and,
 * optionally, a return-to-index choice and an app behavior id. onActivityCreated titles the screen
 * and labels the left button Home or Back by that choice, and onClick then either attaches the
 * user app menu or goes back. Loader id 0 builds a typed contact loader, and id 1 builds a search
 * loader that is kept and reused across searches.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.ContactTypedLoader;
import cn.rallatra.mforce.logic.loader.ContactTypedSearchLoader;
import cn.rallatra.mforce.ui.fragment.UserAppListFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class CustomerListFragment extends TitleBarFragment {

    private boolean returnToIndex;
    private ContactTypedSearchLoader searchLoader;

    /**
     * setFlags first creates the arguments Bundle that the next line writes into.
     */
    public static CustomerListFragment newInstance(int flags, boolean readOnly) {
        CustomerListFragment fragment = new CustomerListFragment();
        setFlags(fragment, flags);
        fragment.getArguments().putBoolean("read_only", readOnly);
        return fragment;
    }

    /**
     * Builds on the two-argument factory with readOnly false, then adds the return choice and the
     * behavior id.
     */
    public static CustomerListFragment newInstance(int flags, boolean returnToIndex, String appBehaviorId) {
        CustomerListFragment fragment = newInstance(flags, false);
        Bundle args = fragment.getArguments();
        args.putBoolean("return_to_index", returnToIndex);
        args.putString("app_behavior_id", appBehaviorId);
        return fragment;
    }

    public static CustomerListFragment newInstanceForBehavior(String appBehaviorId) {
        // Uses fixed flags 32 and returnToIndex true.
        return newInstance(32, true, appBehaviorId);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // A missing key gives false; getArguments itself is set by every factory in this class.
        returnToIndex = args.getBoolean("return_to_index", false);
        View rootView = getView();
        UiUtils.setTextViewRes(rootView, R.string.customer_list_title);
        if (returnToIndex)
            UiUtils.setupTitleLeftBack(rootView, this).setText(R.string.home);
        else
            UiUtils.setupTitleLeftBack(rootView, this).setText(R.string.back);
        UiUtils.setupTitleRightImageButton(rootView, this, R.drawable.ic_add);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.title_left_btn:
            // The soft keyboard from the search bar is hidden before either way of leaving the
            // screen.
            UiUtil.hideSoftInput(getActivity(), getSearchBar().getWindowToken());
            if (returnToIndex)
                UserAppListFragment.attachMenu(this);
            else
                getActivity().onBackPressed();
            break;
        case R.id.title_right_btn:
            startActivityForResult(EditCustomer.createIntent(getActivity()), 0);
            break;
        default:
            super.onClick(view);
            break;
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        Loader loader;
        switch (id) {
        case 0:
            loader = new ContactTypedLoader(getActivity(),
                    getLoaderMode(), getFlags(), getFilterIds(),
                    getParentContactId(), UserInfo.getInstance().getUserId());
            break;
        case 1:
            // The search loader is reused; only its keyword changes.
            ContactTypedSearchLoader cachedLoader = searchLoader;
            if(cachedLoader == null){
                // Built once with the flags, filter ids, multi-choice mode and parent id that
                // apply at that moment; later calls reuse it even if those values have changed.
                cachedLoader = new ContactTypedSearchLoader(getActivity(),
                    getFlags(), getFilterIds(), isMultiChoice(),
                    getParentContactId(), UserInfo.getInstance().getUserId());
                searchLoader = cachedLoader;
            }
            cachedLoader.setKeyword(args.getString("search_keyword"));
            loader = cachedLoader;
            break;
        default:
            loader = super.onCreateLoader(id, args);
            break;
        }
        return loader;
    }
}
