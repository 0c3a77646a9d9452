/*
 * Base list screen that inflates either a pull-to-refresh list or a plain list, chosen by
 * isPullToRefresh, which returns the overridable shouldLoadOnce (true here). onViewCreated must
 * run before any setter, because the title, the list, the search bar, the footer and the empty
 * view are all looked up there. setAdapter puts the adapter on whichever list exists and registers
 * one shared observer on it, so each later data change reruns showOptionsDialog. That method keeps
 * the empty view, search bar, pull mode and footer text in step with the item count.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.SearchBarListener;
import cn.rallatra.mforce.ui.view.SearchBarView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

public class ListFragmentBase extends ProgressDialogFragment
implements OnItemClickListener, OnClickListener, SearchBarListener, PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnPullEventListener {
    
	private TextView titleView;
    private View emptyView;
    /**
     * Set only when shouldLoadOnce holds, so they can be null.
     */
    protected View footerContainer;
	protected TextView footerText;
	
    protected SearchBarView searchBar;
    protected PullToRefreshAdapterViewBase pullListView;
    protected ListView listView;
    
    /**
     * Created lazily on the first pull or footer click, and that single instance is reused
     * afterwards.
     */
    private RefreshHandler refreshHandler;
    final void ensureRefreshHandler() {
    	if (refreshHandler == null) {
    		refreshHandler = new RefreshHandler(this);
    	}
    }
    
    private String title;
    /**
     * Cleared by RefreshHandler when it handles a message, which is why it is package-visible.
     */
    boolean refreshing;
    /**
     * A positive count formats the refresh_title string with the title and the count, while zero
     * or a negative count shows the bare title. A null title becomes an empty string either way,
     * and titleView must already be set by onViewCreated.
     */
    protected final void setTitleCount(int count) {
    	if (count > 0) {
    		titleView.setText(getString(R.string.refresh_title, title != null ? title : "", count));
    	} else {
    		titleView.setText(title != null ? title : "");
    	}
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
    	case R.id.title_left_btn:
            // The keyboard is hidden before going back so it does not stay on screen.
            UiUtil.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
            break;
    	}
    }
    
    private AdapterDataObserver adapterObserver;
    private ListAdapter listAdapter;
    /**
     * Starts at -1 so that the first showOptionsDialog call updates the pull mode and footer even
     * when the count is 0.
     */
    private int lastCount = -1;
    /**
     * While true, the empty view is left alone and the search bar stays visible whatever the count
     * is.
     */
    private boolean busy;
    private boolean isPullToRefresh() {
    	return shouldLoadOnce();
    }
    
    /**
     * Synchronized because it runs both from setAdapter and from the adapter observer. Example: in
     * pull mode with lastCount -1 and 5 items, the empty view hides, the search bar shows, the
     * mode becomes pull-from-end, the footer text shows and lastCount becomes 5. A later drop to 0
     * items disables pulling and hides the footer text.
     */
    synchronized void showOptionsDialog() {
    	int count = listAdapter != null ? listAdapter.getCount() : 0;
    	if (!busy) {
    		updateEmptyView(count);
    	}
    	
    	if (busy || count > 0) {
    		setSearchBarVisible(true);
    	} else {
    		setSearchBarVisible(false);
    	}
    	
    	// Mode and footer change only when the count differs from the last one handled, so
    	// repeated notifications with the same count do not reset the mode.
    	if (isPullToRefresh() && count != lastCount) {
    		if (count > 0 && !busy) {
    			showDeleteDialog();
    			setFooterTextVisible(true);
    		} else {
    			pullListView.setMode(Mode.DISABLED);
    			setFooterTextVisible(false);
    		}

    		lastCount = count;
    	}
    }

    /**
     * Each of these setters guards against views that may be absent, such as a footer that was
     * never created or a layout without an empty item.
     */
    private void setFooterTextVisible(boolean b) {
    	if (footerText != null) {
    		footerText.setVisibility(b ? View.VISIBLE : View.GONE);
    	}
	}

	private void setSearchBarVisible(boolean visible) {
        if (searchBar != null) {
            searchBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    private void updateEmptyView(int count) {
    	if (emptyView != null) {
    		if (count > 0) {
    			emptyView.setVisibility(View.GONE);
    		} else {
    			emptyView.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    /**
     * Routes the listener to whichever list onViewCreated found; the other field is null.
     */
    protected final void setOnItemClickListener(OnItemClickListener listener) {
    	if (!isPullToRefresh()) {
			listView.setOnItemClickListener(listener);
		} else {
			pullListView.setOnItemClickListener(listener);
		}
    }
    
	/**
	 * In pull mode the long-click listener goes to the inner ListView that the wrapper hosts.
	 */
	protected final void setOnItemLongClickListener(OnItemLongClickListener listener) {
		if (!isPullToRefresh()) {
			listView.setOnItemLongClickListener(listener);
		} else {
			((ListView) pullListView.getRefreshableView()).setOnItemLongClickListener(listener);
		}
	}
	
	/**
	 * The observer moves only when the adapter really changes, so passing the same adapter twice
	 * never registers it twice, and passing null unregisters the old adapter and leaves none.
	 */
	protected final void setAdapter(ListAdapter adapter) {
		if (!isPullToRefresh()) {
			listView.setAdapter(adapter);
		} else {
			pullListView.setAdapter(adapter);
		}
		
		// for observer
    	if (listAdapter != adapter) {
    		
    		if (listAdapter != null && adapterObserver != null) {
    			listAdapter.unregisterDataSetObserver(adapterObserver);
    		}
    		if (adapter != null) {
    			if (adapterObserver == null) adapterObserver = new AdapterDataObserver(this);
    			adapter.registerDataSetObserver(adapterObserver);
    		}
    		
    		listAdapter = adapter;
    	}
		showOptionsDialog();
		// Unlike showOptionsDialog, this updates the empty view even while busy.
		updateEmptyView(listAdapter != null ? listAdapter.getCount() : 0);
    }

	/**
	 * Overriding this to false picks the plain list, skips the footer and keeps pulling disabled.
	 */
	protected boolean shouldLoadOnce() {
		return true;
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout must provide the list under the id R.id.list in both variants, because
		// onViewCreated casts that view to the type the mode needs.
		View view = inflater.inflate(isPullToRefresh() ? R.layout.pull_message_list : R.layout.message_list, container, false);
        return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// title
		UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
		titleView = UiUtils.findTitleTextView(view);
		final Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            titleView.setText(title != null ? title : "");
        }
        
    	if (!isPullToRefresh()) {
        	// normal listview
            listView = (ListView) view.findViewById(R.id.list);
            listView.setOnScrollListener(new HideKeyboardOnScroll(this));
        } else {
    		pullListView = (PullToRefreshAdapterViewBase) view.findViewById(R.id.list);
    		
			if (isPullToRefresh()) {
				showDeleteDialog();
			} else {
				pullListView.setMode(Mode.DISABLED);
			}

			pullListView.h();
    		pullListView.y();
			pullListView.A();
    		pullListView.setOnPullEventListener(this);
    		pullListView.setOnRefreshListener(this);
    		pullListView.setOnScrollListener(new HideKeyboardOnScroll(this));
    		
    		pullListView.x();
    	}
    	
		// search bar
		searchBar = (SearchBarView) getView().findViewById(R.id.search_bar);
		final ViewGroup parent = (ViewGroup) searchBar.getParent();
		// The search bar is removed from its layout parent but kept in searchBar, which
		// setSearchBarVisible still toggles.
		parent.removeView(searchBar);
        
        if (shouldLoadOnce()) {
        	// Inflated against the list's view group for layout parameters but not attached to it.
        	// The plain list then takes it as a non-selectable header, and the pull list takes it
        	// as a non-selectable footer.
        	final View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_pull_list_footer, !this.isPullToRefresh() ? listView : (ViewGroup) this.pullListView.getRefreshableView(), false);
    		footerContainer = footerView.findViewById(R.id.widget_container);
    		footerText = (TextView) footerView.findViewById(R.id.widget_text);
    		footerText.setText(R.string.widget_pull_list_footer_reset);
    		// Tapping the footer text starts a refresh through ResetClickListener.
    		footerText.setOnClickListener(new ResetClickListener(this));
    		
			if (!isPullToRefresh()) {
				listView.addHeaderView(footerView, null, false);
			} else {
				((ListView) pullListView.getRefreshableView()).addFooterView(footerView, null, false);
			}
        }
        
        // The empty view starts hidden, and its text child is forced visible so that showing the
        // view later is enough.
        emptyView = view.findViewById(R.id.empty_item);
        if (emptyView != null) {
        	emptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
        	emptyView.setVisibility(View.GONE);
        }
	}

	@Override public final void onSearchTextChanged(String s) {}
    @Override public final void onSearchCancel() {}

    @Override
    public final void onRefresh(PullToRefreshBase node) {
    	// Only makes sure the handler exists and starts no load itself.
    	ensureRefreshHandler();
    }

	@Override
	public final void onPullEvent(PullToRefreshBase node, State state,
			Mode mode) {
		
	}
	
	public final void onPullUp() {
	}

	/**
	 * Allows pulling only from the list end when shouldLoadOnce holds and otherwise disables it;
	 * pullListView must already be set.
	 */
	private void showDeleteDialog() {
		if (shouldLoadOnce()) {
			pullListView.setMode(Mode.PULL_FROM_END);
		} else {
			pullListView.setMode(Mode.DISABLED);
		}
	}
}
