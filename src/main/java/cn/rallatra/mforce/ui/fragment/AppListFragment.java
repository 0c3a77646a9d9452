/*
 * Shows a searchable list of application menu entries. onActivityCreated reads the "option"
 * argument, and loadData uses it to choose between two AppMenuManager requests. The results arrive
 * in onDelayedResult, which hands the list to bindItems. A single SearchAdapter is created lazily
 * and serves as the list adapter. searchText keeps the last query so it can be applied again
 * whenever fresh items are bound.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.extend.school.data.MsgListResp;
import cn.rallatra.mforce.logic.AppMenuManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.message.SchoolInfo;
import cn.rallatra.mforce.ui.adapter.MessageListAdapter;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.data.Result;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * 应用列表
 *
 */
public final class AppListFragment extends SchoolListFragment {

    /**
     * Only these two argument keys are written here, and onActivityCreated reads back only
     * "option".
     */
    public static AppListFragment newInstance(int option, boolean canSearch) {
        final AppListFragment f = new AppListFragment();

        final Bundle args = new Bundle();
        args.putInt("option", option);
        args.putBoolean("can_search", canSearch);
        f.setArguments(args);

        return f;
    }

    private int option;

    private String searchText;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // If the arguments or the key are missing, option defaults to 1, which loadData treats as
        // the menu-types request.
        int option = 1;
        if (arguments != null && arguments.containsKey("option")) {
            option = arguments.getInt("option", 1);
        }
        this.option = option;

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.app_list_title);
    }

    @Override
    protected final MessageListAdapter getAdapter() {
        // Each call returns the same lazily created SearchAdapter, so the list and the search
        // filter always work on one instance.
        return startLoader();
    }

    @Override
    protected final boolean isLoaderEnabled() {
        return false;
    }

    @Override
    protected final boolean shouldLoadOnCreate() {
        return false;
    }

    @Override
    protected final void onDelayedResult(Result data) {
        super.onDelayedResult(data);
        // The callback can fire after the fragment is detached, and binding is skipped in that
        // case.
        if(!isAdded()) {
            return;
        }

        switch (data.getRequest().getId()) {
            case 2308:
            case 2309:
                // Only request ids 2308 and 2309 with status 2 and a non-null response are bound;
                // any other result is ignored here.
                if(data.getStatus() == 2) {
                    MsgListResp resp = (MsgListResp) data.getData();
                    if(resp != null) {
                        bindItems(resp.getData());
                    }
                }
                break;
        }
    }

    @Override
    protected final boolean loadData() {
        // Only option 2 requests menu infos, and every other value requests menu types.
        if(option == 2) {
            return new AppMenuManager(getActivity())
                    .requestMenuInfos(new WeakResultCallback(this));
        }
        return new AppMenuManager(getActivity())
                .requestMenuTypes(new WeakResultCallback(this));
    }

    private SearchAdapter adapter3;

    private SearchAdapter startLoader() {
        if (adapter3 == null) {
            // The adapter is built for the user id current at first use and is not rebuilt if that
            // id changes later.
            adapter3 = new SearchAdapter(getActivity(), UserInfo.getInstance().getUserId());
        }
        return adapter3;
    }

    @Override
    protected final void bindItems(List<? extends SchoolInfo> items) {
        super.bindItems(items);
        // An active query is applied again after new items are bound, so a reload does not drop
        // the filtered view.
        if(searchText != null) {
            startLoader().getSearchFilter().filter(searchText);
        }
    }

    @Override
    public final void onSearchTextChanged(String constraint) {
        // The query is saved even while no adapter exists, so the first bindItems after creation
        // applies it.
        if(adapter3 != null) {
            adapter3.getSearchFilter().filter(constraint);
        }
        searchText = constraint;
    }

    @Override
    public final void onSearchCancel() {
        if(adapter3 != null) {
            // An empty constraint makes SearchFilter return null values, and publishResults then
            // restores the full item list.
            adapter3.getSearchFilter().filter("");
        }
        searchText = null;
    }

}
