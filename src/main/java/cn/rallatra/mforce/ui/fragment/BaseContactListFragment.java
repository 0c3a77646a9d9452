/*
 * A contact list with a search bar inserted as the list's first header and a side section indexer.
 * Loader 0 fills the main list; if its first element is a SectionIndex, that element is taken off
 * and attached to the indexer before the superclass binds the rest. Typing starts or updates
 * loader 1, whose results go into a search adapter that replaces the list adapter. Cancelling puts
 * the main adapter back and destroys loader 1. The indexer is hidden during a search and shown
 * only while the main adapter is on screen. Views are bound in onViewCreated, so the other
 * callbacks expect it to have run.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.section.SectionIndex;
import cn.rallatra.android.framework.ui.view.IndexListener;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.extend.school.loader.SearchFilterLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.loader.ContactSearchListLoader;
import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.rallatra.mforce.ui.view.SectionIndexerView;
import cn.rallatra.mforce.ui.view.SectionIndicator;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public class BaseContactListFragment extends ContactListFragment
        implements View.OnClickListener, IndexListener, SearchBarListener {
    
    /**
     * Set in onViewCreated and released and nulled in onDestroyView, so code outside that span
     * must check for null.
     */
    protected SearchBarView searchBar;

    /**
     * Built once by onCreateLoader for id 1 and reused for later searches; only its query changes.
     */
    private ContactSearchListLoader contactLoader;
    
    /**
     * Starts hidden and is shown only when loader mode bit 2 is set, the main list is non-empty
     * and the main adapter is displayed.
     */
    private SectionIndexerView sectionIndexer;
    private SectionIndicator indexerHelper;
    
    protected final SearchBarView getSearchBar() { return searchBar; }

    /**
     * The search bar's text field (null without a search bar).
     */
    protected final android.widget.EditText getSearchInput() {
        return searchBar != null ? searchBar.getEditText() : null;
    }

    /**
     * Called by the indexer as its popup listener. Position 0 gives the search bar the section
     * margin and any other position restores its normal margin; the search bar must exist.
     */
    @Override
    public final void onIndexChanged(int position) {
        if (position == 0) {
            searchBar.setSectionMargin();
        } else {
            searchBar.restoreMargin();
        }
    }

    /**
     * Default search update: casts loader 1 to ContactSearchListLoader and changes its query in
     * place. A subclass that uses another loader type for id 1 must override this.
     */
    protected void startSearch(Loader loader, String keyword) {
        ((ContactSearchListLoader) loader).updateQuery(keyword);
    }

    @Override
    public void onSearchTextChanged(String text) {
        // getLoaderMode() returns 3 here, so bit 2 is set and the indexer is hidden while search
        // results show.
        if ((getLoaderMode() & 2) != 0) {
            sectionIndexer.setVisibility(View.GONE);
        }
        final LoaderManager mgr = getLoaderManager();
        // loader 1 delivers the search results
        Loader loader = getLoaderManager().getLoader(1);
        // The first keystroke creates loader 1 with the keyword in its args, which onCreateLoader
        // reads; later keystrokes update the running loader.
        if (loader == null) {
            Bundle args = new Bundle();
            args.putString("search_keyword", text);
            mgr.initLoader(1, args, this);
        } else {
            startSearch(loader, text);
        }
    }

    @Override
    public void onSearchCancel() { restoreList(); }

    /**
     * Destroying loader 1 makes the next search text go through initLoader and onCreateLoader
     * again.
     */
    public void restoreList() {
        if ((getLoaderMode() & 2) != 0) {
            sectionIndexer.setVisibility(View.VISIBLE);
        }
        getListWrapper().setAdapter(getAdapter());
        getLoaderManager().destroyLoader(1);
    }

    /**
     * Rows are clickable only when the header is enabled. onLoadFinished reuses a search adapter
     * only if it is a ContactSelectIndexAdapterBase, so an override returning another class gets a
     * new adapter on every result.
     */
    protected ContactListAdapter createSearchAdapter() {
        ContactSelectIndexAdapterBase adapter = new ContactSelectIndexAdapterBase(getActivity());
        adapter.setClickable(isHeaderEnabled());
        return adapter;
    }

    /**
     * In this class, bit 2 of the mode controls the section indexer; 3 has that bit set.
     */
    @Override
    protected int getLoaderMode() {
        return 3;
    }

    /**
     * Returning false keeps the bar out of the list, but onViewCreated still removes it from the
     * layout.
     */
    protected boolean shouldShowSearchBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn: {
                if (searchBar != null) {
                    // Closes the search bar's soft keyboard before the menu is attached.
                    UiUtil.hideSoftInput(getActivity(), searchBar.getWindowToken());
                }
                UserAppListFragment.attachMenu(this);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the indexer recompute its bottom limit for the new configuration.
        sectionIndexer.resetMaxBottom();
    }

    @Override
    public Loader onCreateLoader(int arg0, Bundle args) {
        Loader loader = null;
        switch (arg0) {
            case 1: {
                // The loader is built only once. The SCHOOL edition uses SearchFilterLoader, which
                // must extend ContactSearchListLoader because it is stored in the same field.
                if (contactLoader == null) {
                    if (AppConfig.edition == Versions.SCHOOL) {
                        contactLoader = new SearchFilterLoader(getActivity(),
                                getFlags(), getFilterIds(),
                                isMultiChoice(), getParentContactId(),
                                UserInfo.getInstance().getUserId());
                    } else {
                        contactLoader = new ContactSearchListLoader(getActivity(),
                                getFlags(), getFilterIds(),
                                isMultiChoice(), getParentContactId(),
                                UserInfo.getInstance().getUserId());
                    }
                }
                // args must not be null; onSearchTextChanged always supplies the keyword under
                // "search_keyword".
                contactLoader.setQuery(args.getString("search_keyword"));
                loader = contactLoader;
                break;
            }
            default: {
                loader = super.onCreateLoader(arg0, args);
                break;
            }
        }
        return loader;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchBar != null) {
            // Nulling the field makes getSearchInput and getSearchBar return null once the view is
            // gone.
            searchBar.release();
            searchBar = null;
        }
    }

    @Override
    public void onLoadFinished(Loader arg0, Object arg1) {
        switch (arg0.getId()) {
            case 0: {
                List<Contact> list = (List<Contact>) arg1;
                // A null or empty main list hides the indexer.
                if (list == null || list.isEmpty()) {
                    sectionIndexer.setVisibility(View.GONE);
                } else {
                    Object obj = list.get(0);
                    // The indexer is shown only when no adapter is set or the main adapter is on
                    // screen, so a reload during a search leaves it hidden.
                    if ((getLoaderMode() & 2) != 0) {
                        ListAdapter adapter = getListWrapper().getAdapter();
                        if (adapter == null || adapter == getAdapter()) {
                            sectionIndexer.setVisibility(View.VISIBLE);
                        }
                    }
                    // The loader may put a SectionIndex first. It is removed from the list in
                    // place, so the superclass gets only contacts: [index, A, B] attaches the
                    // index and passes [A, B].
                    if (obj instanceof SectionIndex) {
                        SectionIndex first = (SectionIndex) (Object) list.remove(0);
                        sectionIndexer.attach(first, getListView());
                    }
                }
                super.onLoadFinished(arg0, arg1);
                break;
            }
            case 1: {
                // Search results drop the list's empty view before they are shown.
                ListAccessor listHolder = getListWrapper();
                if (listHolder.getEmptyView() != null) {
                    listHolder.setEmptyView(null);
                }
                List<Contact> contacts = (List<Contact>) arg1;
                ListAdapter adapter = listHolder.getAdapter();
                // Because of the search bar header, ListView wraps the adapter in a
                // HeaderViewListAdapter, so it is unwrapped before the type check.
                if (adapter instanceof HeaderViewListAdapter) {
                    adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
                }
                // An existing search adapter gets the new items in place; any other adapter is
                // replaced by a new search adapter.
                if (adapter instanceof ContactSelectIndexAdapterBase) {
                    ((ContactListAdapter) adapter).setItems(contacts);
                    ((ContactListAdapter) adapter).notifyDataSetChanged();
                } else {
                    ContactListAdapter adapter2 = createSearchAdapter();
                    adapter2.setItems(contacts);
                    listHolder.setAdapter(adapter2);
                }
                break;
            }
            default: {
                super.onLoadFinished(arg0, arg1);
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        UiUtils.setupTitleLeftBack(view, this)
            .setText(R.string.home);

        ListAccessor listHolder = getListWrapper();
        ListView listView = listHolder.getListView();

        // The bar is declared in the layout but detached from its parent so it can be added again
        // as a list header, which needs AbsListView.LayoutParams.
        searchBar = (SearchBarView)view.findViewById(R.id.search_bar);
        
        ((ViewGroup) searchBar.getParent()).removeView(searchBar);
        
        if (shouldShowSearchBar()) {
            searchBar.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            listHolder.addHeaderView(searchBar, false);
            searchBar.setSearchListener(this);
        }
        
        // Uses the bar's text field whether or not the bar was added as a header.
        UiUtils.hideKeyboardOnScroll(listView, searchBar.getEditText());
        
        sectionIndexer = (SectionIndexerView) view.findViewById(R.id.section_indexer);
        // The indicator receives section changes and shows them in the indexer_text view; popup
        // changes reach onIndexChanged.
        indexerHelper = new SectionIndicator((TextView) view.findViewById(R.id.indexer_text));
        sectionIndexer.setSectionListener(indexerHelper);
        // Stays hidden until loader 0 delivers a non-empty list.
        sectionIndexer.setVisibility(View.GONE);
        sectionIndexer.setPopupListener(this);
    }
}
