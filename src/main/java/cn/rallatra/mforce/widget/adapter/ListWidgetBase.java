/*
 * Drives a message list widget that shows either a plain ListView or a pull-to-refresh list,
 * picked by isPullMode() from the overridable hasHeaderPull() and hasFooter(). loadView inflates
 * the layout, wires scroll, touch and pull listeners, moves child widgets into header or footer
 * rows and appends a load-more footer. Subclasses then supply data through setListAdapter or
 * setExpandableAdapter; each registers an AdapterDataObserver and calls updateFooterState, which
 * keeps the footer, empty view and pull mode in step with the item count. Paging requests are
 * MqttMessage objects stamped from a stored AppMsg and sent through lazily created MessageSender
 * instances. Items with a failing status are routed through option, delete and confirm dialogs
 * that act on pendingMessageId, and onStart cancels senders, detaches observers and drops dialogs
 * so the next use rebuilds them.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.MessageViewHolder;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ConnectStatusBroadcastReceiver;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.SendCallback;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.StatusListener;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import com.handmark.pulltorefresh.library.MFPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

import java.util.Date;

public class ListWidgetBase extends Widget implements
		DialogItemListener, SearchBarCallback,
		PullToRefreshBase.OnRefreshListener,
		PullToRefreshBase.OnPullEventListener {
	private View searchBarView;
	private SearchBarWidget searchBar;
	/**
	 * Starts true and is cleared by showNoMore or clearHasMoreData; updatePullMode drops the
	 * pull-from-end mode once it is false.
	 */
	boolean hasMoreData = true;
	private ListView listView;
	PullToRefreshAdapterViewBase pullListView;
	private BaseExpandableListAdapter expandableAdapter;
	private ListAdapter listAdapter;
	/**
	 * The -1 start differs from any real count, so the first updateFooterState call in pull mode
	 * always sets the pull mode, even for an empty list.
	 */
	private int lastItemCount = -1;
	private MessageSender listSender;
	private MessageSender resendSender;
	private MessageSender dispatchSender;
	private OptionsDialogBuilder optionsBuilder;
	private OptionsDialogBuilder deleteBuilder;
	private View emptyView;
	private boolean emptyViewAdded;
    /**
     * Gates scheduleRefresh; while false, scheduleRefresh does nothing, including when
     * refreshHandler is still null.
     */
    boolean refreshQueued;
    DelayedResetHandler refreshHandler;
	/**
	 * Set true by onReload and by the 1001 child event after the first page is requested, and set
	 * false by onRefresh before the next page is requested.
	 */
	protected boolean needRefresh;
	private Dialog optionsDialog;
	private Dialog deleteDialog;
    private AdapterDataObserver adapterObserver;
	private ProgressDialog progressDialog;
	private ConnectStatusBroadcastReceiver connectReceiver;

	private MessageCountLoaderCallbacks extraWidget;

	/**
	 * Nulls the field after dismissing, so a second call, or a call from either adapter setter
	 * with no dialog, does nothing.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The dialog is built once and reused, so the item set chosen from allowsEdit() at first build
	 * stays fixed for this widget. When createOptionsDialog returns null nothing is shown, and the
	 * next call tries to build again.
	 */
	private synchronized void showOptionsDialog() {
		if (optionsDialog == null) {
			WidgetEnvironment env = getHost();
			final OptionsDialogBuilder optionBuilder = WidgetHelper
					.createOptionsDialog(env, this, true);
			if (optionBuilder == null) {
				return;
			}

			optionsBuilder = optionBuilder;

			Resources res = env.getContext().getResources();
			optionBuilder.setTitle(res
					.getString(R.string.widget_options_dialog_title));
			optionBuilder
					.addItems(res
							.getStringArray(allowsEdit() ? R.array.widget_item_list_handle_failed
									: R.array.widget_item_list_handle_failed_not_editable));

			// Paired with DialogHelper.unregister in onStart().
			DialogHelper.update(optionBuilder);
			optionsDialog = optionBuilder.getDialog();
			optionsDialog.setCanceledOnTouchOutside(true);
		}

		if (!optionsDialog.isShowing()) {
			optionsDialog.show();
		}
	}

	/**
	 * Same build-once pattern as showOptionsDialog, but with the single delete item list; its
	 * builder is stored in deleteBuilder so onDialogItemClick can tell the two dialogs apart by
	 * identity.
	 */
	private synchronized void showDeleteDialog() {
		if (deleteDialog == null) {
			WidgetEnvironment env = getHost();
			final OptionsDialogBuilder optionBuilder = WidgetHelper
					.createOptionsDialog(env, this, true);
			if (optionBuilder == null) {
				return;
			}

			deleteBuilder = optionBuilder;

			Resources res = env.getContext().getResources();
			optionBuilder.setTitle(res
					.getString(R.string.widget_options_dialog_title));
			optionBuilder.addItems(res.getStringArray(R.array.widget_item_list_delete));

			DialogHelper.update(optionBuilder);
			deleteDialog = optionBuilder.getDialog();
			deleteDialog.setCanceledOnTouchOutside(true);
		}

		if (!deleteDialog.isShowing()) {
			deleteDialog.show();
		}
	}

	protected boolean hasFooter() {
		return true;
	}

	/**
	 * Builds the first-page request of type "3004" under the host's app, parent message and
	 * behavior ids; fillFirstPageTime, which subclasses may override, adds the id and time of the
	 * newest stored message.
	 */
	protected MqttMessage buildFirstPageRequest() {
		WidgetEnvironment env = getHost();
		String appId = env.getAppId();
		String msgId = env.getMsgId();

		MqttMessage message = new MqttMessage();
		NetworkUtils2.fillCommonFields(message);
		message.setAppId(appId);
		message.setParentId(msgId);
		message.setBehaviorId(env.getBehaviorId());
		message.setType("3004");
		fillFirstPageTime(message);

		return message;
	}

	private void loadFirstPage() {
		MqttMessage message = buildFirstPageRequest();
		sendRequest(message);
	}

	/**
	 * Looks up the latest stored message under the host's app and parent message for the current
	 * user, then stamps the request with it.
	 */
	protected void fillFirstPageTime(MqttMessage request) {
		boolean reverseOrder = isReverseOrder();
		WidgetEnvironment env = getHost();
		AppMsg msg = AppMsg.findLatestInParent(env.getContext(), env.getAppId(),
				env.getMsgId(), UserInfo.getInstance().getUserId());
		fillMessageTimes(request, msg, reverseOrder);
	}

	/**
	 * With a null msg the request is left without an id or a time. Otherwise the id is always set,
	 * and the time goes into only one of two fields: with reverseOrder the last-modify time is
	 * used, else the create time. A timestamp of 0 or less is skipped, so for example a message
	 * with create time 0 in forward order sends only its id.
	 */
	private static void fillMessageTimes(MqttMessage request, AppMsg msg,
			boolean reverseOrder) {
		if (msg != null) {
			request.setId(msg.getMsgId());
			if (reverseOrder) {
				long lastModify = msg.getLastModifyTimestamp();
				if (lastModify > 0) {
					Date date = new Date(lastModify);
					request.setLastModifyTime(TimeFormatUtil
							.formatFullTime(date));
				}
			} else {
				long create = msg.getCreateTimestamp();
				if (create > 0) {
					Date date = new Date(create);
					request.setCreateTime(TimeFormatUtil.formatFullTime(date));
				}
			}
		}
	}

	/**
	 * Recomputes footer and pull state from the adapter count. Example: count 0, no load error and
	 * hasHeaderPull() false gives hidden search bar view, the empty view shown, mode DISABLED and
	 * the footer text hidden; count 5 gives the mode from updatePullMode and visible footer text.
	 * The pull mode is reset only when the count changes, so repeated calls with the same count
	 * leave a mode set elsewhere, such as by onLoadError, untouched.
	 */
	private synchronized void updateFooterState() {
		int itemCount = getItemCount();
		if (!loadError) {
			setEmptyViewVisible(itemCount);
		}

		// Despite its name, setFooterVisible toggles searchBarView, so after an error the search
		// bar stays visible even with zero items.
		if (!loadError && itemCount <= 0) {
			setFooterVisible(false);
		} else {
			setFooterVisible(true);
		}

		if (isPullMode()) {
			if (itemCount != lastItemCount) {
				if (itemCount > 0 && !loadError) {
					updatePullMode();
					setFooterTextVisible(true);
				} else {
					// If there are no items, just enable the pull to refresh
					// header
					if (hasHeaderPull() && !loadError) {
						pullListView.setMode(Mode.PULL_FROM_START);
					} else {
						pullListView.setMode(Mode.DISABLED);
					}
					setFooterTextVisible(false);
				}

				lastItemCount = itemCount;
			}
		}
	}

	// Accessors for the list's helper classes
	static void refreshFooterState(ListWidgetBase widget) {
		widget.updateFooterState();
	}

	/**
	 * Does nothing while the host container is inactive; otherwise runs the subclass hook before
	 * ending the refresh animation.
	 */
	static void finishRefresh(ListWidgetBase widget) {
		if (!WidgetHelper.isContainerInactive(widget.getHost())) {
			widget.onRefreshRequested();
			if (widget.pullListView != null) {
				widget.pullListView.onRefreshComplete();
			}
		}
	}

	/**
	 * Always returns false, so a caller can clear the flag and return its result in one statement.
	 */
	static boolean clearHasMoreData(ListWidgetBase widget) {
		widget.hasMoreData = false;
		return false;
	}

	/**
	 * Acts on searchBarView, which addChildView sets only for search bar children; without one
	 * this does nothing.
	 */
	private void setFooterVisible(boolean visible) {
		View view = searchBarView;
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * footerText exists only after initFooter ran with hasFooter() true, hence the null check.
	 */
	protected final void setFooterTextVisible(boolean visible) {
		if (footerText != null) {
			footerText.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Footer text for the idle and pulling states, used by initFooter and onPullEvent; subclasses
	 * may return another string resource.
	 */
	protected int getResetFooterText() {
		return R.string.widget_pull_list_footer_reset;
	}

	protected int getReleaseFooterText() {
		return R.string.widget_pull_list_footer_release;
	}

	/**
	 * Built once by showDeleteConfirm and reused; onStart dismisses it and sets it to null.
	 */
	private AlertDialog confirmDialog;
	/**
	 * Set by showDeleteConfirm, handleNotEditable and handleSendFailure before a dialog opens, and
	 * read by onDialogItemClick when an item is chosen.
	 */
	String pendingSessionId;
	String pendingMessageId;

	/**
	 * The list sender is created on first use with one ListCallbackHandler serving as both send
	 * callback and status listener, and is reused until onStart cancels it. When sendAndNotify
	 * reports that nothing started, the refresh animation is ended here, since no response will
	 * end it.
	 */
	public final void sendRequest(MqttMessage message) {
		boolean started = false;
		if (listSender == null) {
			ListCallbackHandler handler = new ListCallbackHandler(this);
			listSender = new MessageSender(getHost(), (SendCallback) handler,
					(StatusListener) handler);
		}

		started = listSender.sendAndNotify(message, false);
		if (!started && isPullMode() && pullListView != null) {
			pullListView.onRefreshComplete();
		}
	}

	/**
	 * Chooses which stored timestamp the paging requests carry: true uses last-modify time, false
	 * uses create time.
	 */
	protected boolean isReverseOrder() {
		return true;
	}

	/**
	 * Same fields as the first-page request but type "3008", with the time taken from the edge
	 * message chosen by fillNextPageTime.
	 */
	protected MqttMessage buildNextPageRequest() {
		WidgetEnvironment env = getHost();
		String appId = env.getAppId();
		String msgId = env.getMsgId();

		MqttMessage message = new MqttMessage();
		NetworkUtils2.fillCommonFields(message);
		message.setAppId(appId);
		message.setParentId(msgId);
		message.setBehaviorId(env.getBehaviorId());
		message.setType("3008");
		fillNextPageTime(message);

		return message;
	}

	/**
	 * Picks the stored message at the edge of the timestamp order given by isReverseOrder, so the
	 * next request continues from where the stored list ends.
	 */
	protected void fillNextPageTime(MqttMessage request) {
		boolean reverseOrder = isReverseOrder();
		WidgetEnvironment env = getHost();
		AppMsg msg = AppMsg.findEdgeByTimestamp(env.getContext(), env.getAppId(),
				env.getMsgId(), UserInfo.getInstance().getUserId(),
				reverseOrder);
		fillMessageTimes(request, msg, reverseOrder);
	}

	protected void loadNextPage() {
		MqttMessage message = buildNextPageRequest();
		sendRequest(message);
	}

	/**
	 * Returns how many items have been added to this list
	 * 
	 * @return the number of items
	 */
	protected int getItemCount() {
		// An expandable list counts groups, not children; a missing adapter counts as 0.
		int count;
		if (isExpandable()) {
			count = expandableAdapter != null ? expandableAdapter
					.getGroupCount() : 0;
		} else {
			count = listAdapter != null ? listAdapter.getCount() : 0;
		}

		return count;
	}

	protected final void refreshComplete() {
		if (pullListView != null) {
			pullListView.onRefreshComplete();
		}
	}

	/**
	 * Clears hasMoreData before updatePullMode, so pulling from the end is switched off; the
	 * footer text then reads no-more and stops reacting to clicks.
	 */
	protected final void showNoMore() {
		hasMoreData = false;
		updatePullMode();
		if (footerText != null) {
			footerText.setText(R.string.widget_pull_list_no_more);
			footerText.setClickable(false);
		}
	}

	/**
	 * Empty hook run by finishRefresh before the refresh animation ends.
	 */
	protected void onRefreshRequested() {
	}

	/**
	 * While true, updateFooterState leaves the empty view alone, keeps the search bar view visible
	 * and disables pulling when the count changes.
	 */
	private boolean loadError;

	/**
	 * Disables pulling outright and hides the footer text; the message text is not used here. Only
	 * onLoadRecovered clears the flag, and the pull mode comes back on the next count change.
	 */
	public void onLoadError(String errMsg) {
		loadError = true;
		if (isPullMode()) {
			pullListView.setMode(Mode.DISABLED);
			if (hasFooter()) {
				setFooterTextVisible(false);
			}
		}
	}

	public void onLoadRecovered() {
		loadError = false;
	}

	/**
	 * Search bar text: handled as onLoadError with the current text.
	 */
	@Override
	public final void onSearchTextChanged(String currentText) {
		onLoadError(currentText);
	}

	/**
	 * Search bar cancelled: handled as onLoadRecovered.
	 */
	@Override
	public final void onSearchCancel() {
		onLoadRecovered();
	}

	protected boolean supportsRefresh() {
		return true;
	}

	/**
	 * Acts only while isRefreshing() is false; stopRefreshing() acts only while it is true.
	 */
	protected final void startRefreshing() {
		if (pullListView != null && !pullListView.isRefreshing()) {
			pullListView.setRefreshing();
		}
	}

	protected final void stopRefreshing() {
		if (pullListView != null && pullListView.isRefreshing()) {
			pullListView.onRefreshComplete();
		}
	}

	protected final boolean isRefreshing() {
		return pullListView != null ? pullListView.isRefreshing() : false;
	}

	/**
	 * Removing message 0 before sending it again folds repeated calls into one pending message.
	 * refreshHandler is created in the pull-up callback onRefresh(PullToRefreshBase).
	 */
	protected final void scheduleRefresh() {
		// refreshHandler is only created in onRefresh, so refreshQueued must not be true before a
		// pull-up has happened.
		if (refreshQueued) {
			refreshHandler.removeMessages(0);
			refreshHandler.sendEmptyMessage(0);
		}
	}

	TextView footerText;
	private View footerContainer;

	/**
	 * Reuses an existing view as is, so setup runs once per inflated view. Both layouts give the
	 * list the id widget_list; the pull layout's list is cast to PullToRefreshAdapterViewBase, so
	 * getLayoutId overrides must keep that type and id.
	 */
	@Override
	protected View loadView(View convertView, LayoutInflater inflater,
			final ViewGroup container) {
		if (convertView != null) {
			return convertView;
		}

		int viewId = getLayoutId();
		convertView = inflater.inflate(viewId, container, false);
		WidgetEnvironment env = getHost();
		final Context context = env.getContext();
		if (!isPullMode()) {
			listView = (ListView) convertView.findViewById(R.id.widget_list);
			listView.setOnScrollListener(new ListScrollListener(this));
			listView.setOnTouchListener(new NoopTouchListener(this));
		} else {
			pullListView = (PullToRefreshAdapterViewBase) convertView
					.findViewById(R.id.widget_list);

			if (isPullMode()) {
				updatePullMode();
			} else {
				pullListView.setMode(Mode.DISABLED);
			}

			// Calls into the pull list whose behaviour is not shown here; keep their order and
			// placement around the listener setup when changing this block.
			pullListView.h();
			pullListView.y();
			pullListView.A();
			pullListView.setOnPullEventListener(this);
			pullListView.setOnRefreshListener(this);
			pullListView.setOnScrollListener(new ListScrollListener(this));
			pullListView.setOnTouchListener(new NoopTouchListener(this));
			pullListView.x();
			// A null or empty hint keeps the pull list's own label.
			if (!StringUtil.isEmpty(getPullHint())) {
				pullListView.setPullLabel(getPullHint());
			}
			// Subclasses get a typed reference only when the concrete view is an
			// MFPullToRefreshListView.
			if (pullListView instanceof MFPullToRefreshListView) {
				onPullListReady((MFPullToRefreshListView) pullListView);
			}
		}

		// Started after the list is set up and before initFooter adds headers and the footer;
		// stopped in onStart().
		if (hasPullHeader()) {
			extraWidget = new MessageCountLoaderCallbacks(env, this);
			extraWidget.startLoading();
		}
		// Must run after the list view is found, since initFooter adds headers and the footer to
		// it.
		initFooter(container);
		return convertView;
	}

	protected boolean hasPullHeader() {
		return true;
	}

	protected void onPullListReady(MFPullToRefreshListView pullListView) {
	}

	protected boolean isExpandable() {
		return false;
	}

	/**
	 * Plain mode uses widget_list, pull mode widget_pull_list; both must contain widget_list and,
	 * for ensureEmptyView, a RelativeLayout widget_window and a widget_children view.
	 */
	protected int getLayoutId() {
		return !isPullMode() ? R.layout.widget_list : R.layout.widget_pull_list;
	}

	/**
	 * In pull mode this is the view returned by pullListView.getRefreshableView(), which the header, footer and
	 * adapter helpers cast to ListView or ExpandableListView.
	 */
	protected final ViewGroup getListContainer() {
		return !isPullMode() ? listView : (ViewGroup) pullListView.getRefreshableView();
	}

	/**
	 * Only acts after ensureEmptyView created the view; count 0 or less shows it.
	 */
	private void setEmptyViewVisible(int count) {
		if (emptyView != null) {
			if (count > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	protected boolean shouldShowEmpty() {
		return true;
	}

	protected int getEmptyLayoutId() {
		return R.layout.empty_item;
	}

	/**
	 * Passing null data and false for isSelectable keeps footer rows from being selected as list
	 * items; in pull mode the refreshable view must be a ListView.
	 */
	private void addFooterItem(View view) {
		if (!isPullMode()) {
			listView.addFooterView(view, null, false);
		} else {
			ListView listView = (ListView) pullListView.getRefreshableView();
			listView.addFooterView(view, null, false);
		}
	}

	@Override
	protected final void addChildView(View parent, Widget childWidget) {
		String tag2 = childWidget.getWidgetType();
		if ("eventCloseListButton".equals(tag2)
				|| "itemCategoryOtherClass".equals(tag2)
				|| "ItemWrokbenchCategoryClose".equals(tag2)
				||"ItemWrokbenchCategoryComing".equals(tag2)
				||"ItemWrokbenchCategoryNextWeek".equals(tag2)) {
			addFooterItem(parent);
		} else {
			addHeaderItem(parent);
			if (("searchBar".equals(tag2)) || ("eventSearchBar".equals(tag2))) {
				searchBar = (SearchBarWidget) childWidget;
				searchBar.setCallback((SearchBarCallback) this);
				searchBarView = searchBar.getWidgetRootView().findViewById(
						R.id.search_bar_view);
				setFooterVisible(false);
			}
		}
	}

	protected void onEmptyViewAdded(View emptyView) {
	}

	/**
	 * Adds the empty view once per widget, guarded by emptyViewAdded. The view is inflated into
	 * the widget_window RelativeLayout and given ALIGN_TOP and ALIGN_BOTTOM rules on
	 * widget_children, so it covers the list area. onEmptyViewAdded runs before the layout params
	 * are set and before the view is attached.
	 */
	protected final void ensureEmptyView() {
		if (shouldShowEmpty()) {
			if (!emptyViewAdded) {
				emptyViewAdded = true;
				View rootView = getListContainer().getRootView();
				RelativeLayout root = (RelativeLayout) rootView
						.findViewById(R.id.widget_window);
				WidgetEnvironment env = getHost();
				emptyView = env.getInflater().inflate(
						getEmptyLayoutId(), root, false);
				onEmptyViewAdded(emptyView);
				View text = emptyView.findViewById(R.id.empty_text);
				if (text != null) {
					text.setVisibility(View.VISIBLE);
				}
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) emptyView
						.getLayoutParams();
				if (layoutParams == null) {
					layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT);
				} else {
					layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				}

				layoutParams.addRule(RelativeLayout.ALIGN_TOP,
						R.id.widget_children);
				layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM,
						R.id.widget_children);

				root.addView(emptyView, layoutParams);
			}
		}
	}

	/**
	 * Unlike the 1001 child event, this sends even while a refresh is in progress.
	 */
	public void onReload() {
		loadFirstPage();
		needRefresh = true;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Does nothing in pull mode.
	 */
	protected final void setSelection(int position) {
		if (!isPullMode()) {
			listView.setSelection(position);
		}
	}

	/**
	 * Headers are added with null data and not selectable; in pull mode the refreshable view must
	 * be a ListView.
	 */
	protected final void addHeaderItem(View headerView) {
		if (!isPullMode()) {
			listView.addHeaderView(headerView, null, false);
		} else {
			ListView refreshableView = (ListView) pullListView.getRefreshableView();
			refreshableView.addHeaderView(headerView, null, false);
		}
	}

	protected final void disableFooterDividers() {
		if (!isPullMode()) {
			listView.setFooterDividersEnabled(false);
		} else {
			ListView refreshableView = (ListView) pullListView.getRefreshableView();
			refreshableView.setFooterDividersEnabled(false);
		}
	}

	/**
	 * Headers go in first, so the footer follows them. The footer starts with the reset text and
	 * loads more when its text is clicked.
	 */
	protected void initFooter(ViewGroup container) {
		initHeaders(container);

		if (hasFooter()) {
			WidgetEnvironment env = getHost();
			LayoutInflater inflater = env.getInflater();
			View footerView = inflater.inflate(R.layout.widget_pull_list_footer,
					getListContainer(), false);
			footerContainer = footerView.findViewById(R.id.widget_container);
			footerText = (TextView) footerView.findViewById(R.id.widget_text);
			footerText.setText(env.getContext().getString(
					getResetFooterText()));
			footerText.setOnClickListener(new LoadMoreClickListener(this));
			addFooterItem(footerView);
		}
	}

	protected void initHeaders(ViewGroup container) {
		addChildHeaders(container);
	}

	/**
	 * Moves every view in container into the list as a header. Index 0 is read on each pass
	 * because removeView shifts the rest down: with children A, B, C the loop runs three times and
	 * adds A, then B, then C, keeping their order. Each gets AbsListView layout params, which list
	 * rows need. Then each child node of the widget's property is added through
	 * addChildFromProperty.
	 */
	protected void addChildHeaders(ViewGroup container) {
		if (container != null && container.getChildCount() > 0) {
			int childCount = container.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = container.getChildAt(0);
				container.removeView(child);
				child.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				addHeaderItem(child);
			}
		}
		WidgetNode property = getProperty();
		if (property.hasChildren()) {
			for (WidgetNode child : property.getChildren()) {
				addChildFromProperty(child);
			}
		}
	}
	
	/**
	 * In pull mode the click listener goes to the pull wrapper, while the long-click listener goes
	 * to the inner list view.
	 */
	protected final void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		if (!isPullMode()) {
			listView.setOnItemClickListener(listener);
		} else {
			pullListView.setOnItemClickListener(listener);
		}
	}

	protected final void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener listener) {
		if (!isPullMode()) {
			listView.setOnItemLongClickListener(listener);
		} else {
			ListView refreshableView = (ListView) pullListView.getRefreshableView();
			refreshableView.setOnItemLongClickListener(listener);
		}
	}

	/**
	 * Opens the message only when canResend allows it; a status of -14 instead opens the options
	 * dialog through canResend. parent and position are not used.
	 */
	protected void handleItemAction(AdapterView<?> parent, int position,
			String msgId, String behaviorId, int status) {
		if (canResend(msgId, behaviorId, status)) {
			WidgetEnvironment env = getHost();
			openMessage(env, env.getAppId(), msgId, behaviorId);
		}
	}

	/**
	 * Binds one row's icon, send status and time. The icon is set only when the item is enabled
	 * and the icon is visible, with type -1 used when the item key equals the current user id. A
	 * non-empty hint replaces the time, otherwise getItemId is read as a timestamp and 0 gives
	 * empty text. For statuses -12, -13 and -14 the method returns early when the row has a send
	 * status icon, so the time is cleared and the hint is skipped.
	 */
	public static <T> void bindItemView(Context context,
			MessageViewHolder holder, ReplyItemBase<T> item, T data) {
		String ownerId = item.getItemKey(data);
		String userId = UserInfo.getInstance().getUserId();
		if (item.isEnabled() && holder.icon != null && holder.icon.getVisibility() == View.VISIBLE) {
			if (StringUtil.equalsNonNull(ownerId, userId)) {
				holder.icon.setIconByType(-1,
						ownerId, item.getItemTitle(data));
			} else {
				holder.icon.setIconByType(item.getItemViewType(data),
						ownerId, item.getItemTitle(data));
			}
		}
		if (holder.sendStatusIcon != null) {
			holder.updateSendStatus(1,
					item.getItemStatus(data));
		}

		if (holder.sendStatusIcon != null) {
			int status = item.getItemStatus(data);
			if (status == -12 || status == -13 || status ==-14) {
				// Sending or failed messages show no time
				if (holder.time != null) {
					holder.time.setText("");
				}
				return;
			}
		}

		long timeStamp;

		if (holder.time != null) {
			String hint = item.getItemHint(data);
			if (!StringUtil.isEmpty(hint)) {
				holder.time.setText(hint);
			} else {
				timeStamp = item.getItemId(data);
				 if (timeStamp == 0) {
					 holder.time.setText("");
				 } else {
					 holder.time.setText(TimeFormatUtil.formatRelativeTime(
							 context, timeStamp));
				 }
			}
		}
	}

	/**
	 * In plain mode the list view itself is cast to ExpandableListView. The adapter is stored,
	 * watched and counted by updateFooterState only in pull mode with hasFooter() true, so in
	 * other modes getItemCount keeps returning 0.
	 */
	protected final void setExpandableAdapter(
			BaseExpandableListAdapter expandableAdapter) {
		dismissProgress();
		if (!isPullMode()) {
			ExpandableListView refreshableView = (ExpandableListView) listView;
			refreshableView.setAdapter(expandableAdapter);
		} else {
			ExpandableListView refreshableView = (ExpandableListView) pullListView
					.getRefreshableView();
			refreshableView.setAdapter(expandableAdapter);

			if (hasFooter()) {
				// The old adapter is unregistered before the new one is registered; passing the
				// same adapter again skips both steps, because registering one observer twice on
				// an Android adapter throws.
				if (this.expandableAdapter != expandableAdapter
						&& this.expandableAdapter != null
						&& adapterObserver != null) {
					this.expandableAdapter.unregisterDataSetObserver(adapterObserver);
				}

				if (expandableAdapter != null
						&& this.expandableAdapter != expandableAdapter) {
					if (adapterObserver == null) {
						adapterObserver = new AdapterDataObserver(this);
					}

					expandableAdapter.registerDataSetObserver(adapterObserver);
				}

				this.expandableAdapter = expandableAdapter;
				updateFooterState();
			}
		}
		ensureEmptyView();
		int count = expandableAdapter != null ? expandableAdapter
				.getGroupCount() : 0;
		setEmptyViewVisible(count);
	}

	/**
	 * Swaps the adapter and moves the shared observer from the old adapter to the new one,
	 * skipping both steps when the same adapter is passed again. Passing null drops the old
	 * observer and, after updateFooterState, shows the empty view.
	 */
	protected final void setListAdapter(ListAdapter adapter) {
		dismissProgress();
		if (!isPullMode()) {
			listView.setAdapter(adapter);
		} else {
			pullListView.setAdapter(adapter);
		}
		if (listAdapter != adapter && listAdapter != null
				&& adapterObserver != null) {
			listAdapter.unregisterDataSetObserver(adapterObserver);
		}

		if (adapter != null && listAdapter != adapter) {
			if (adapterObserver == null) {
				adapterObserver = new AdapterDataObserver(this);
			}

			adapter.registerDataSetObserver(adapterObserver);
		}

		listAdapter = adapter;
		updateFooterState();

		ensureEmptyView();
		int count = listAdapter != null ? listAdapter.getCount() : 0;
		setEmptyViewVisible(count);
	}

	@Override
	protected final boolean isValid() {
		return false;
	}

	/**
	 * 是否允许重新发送消息。默认是true
	 * 
	 * @return
	 */
	protected boolean allowsSend() {
		return true;
	}

	/**
	 * 是否允许重新编辑消息。默认是true
	 * 
	 * @return
	 */
	protected boolean allowsEdit() {
		return true;
	}

	/**
	 * Passed as the final argument of AppMsgManager.deleteMessage in deleteMessage.
	 */
	protected boolean syncsDelete() {
		return true;
	}

	/**
	 * When true, canResend shows a sending notice for statuses -12 and -13.
	 */
	protected boolean showsSendingTip() {
		return false;
	}

	@Override
	protected void onChildEvent(Widget child, int event, Object data) {
		if (isPullMode()) {
			if (event == 1001) {
				if (!pullListView.isRefreshing()) {
					loadFirstPage();
					needRefresh = true;
				}
			}
		}
	}

	protected void openMessage(WidgetEnvironment env, String appId, String msgId,
			String behaviorId) {
		WidgetHelper.openBehavior(env, appId, msgId, behaviorId);
	}

	protected void openMessageWithBundle(WidgetEnvironment env, String appId, String msgId,
			String behaviorId, Bundle bundle) {
		WidgetHelper.openBehavior(env, appId, msgId, behaviorId, bundle);
	}

	@Override
	public void onRefresh(PullToRefreshBase t) {
		needRefresh = false;
		if (refreshHandler == null) {
			refreshHandler = new DelayedResetHandler(this);
		}
		loadNextPage();
	}

	/**
	 * Sets the pull list's last-updated label; ignored outside pull mode.
	 */
	protected final void setPullFooterText(CharSequence text) {
		if (isPullMode()) {
			pullListView.setLastUpdatedLabel(text);
		}
	}
	
	/**
	 * Removes the failed copy of msgId for the current user through AppMsgManager.
	 */
	protected final void updateMessageState(String appId, String msgId) {
		AppMsgManager appMsgManager = AppMsgManager
				.getInstance(getHost().getContext().getApplicationContext());
		appMsgManager.deleteFailedMessage(msgId,
				appId, UserInfo.getInstance().getUserId());
	}
	
	/**
	 * 删除列表项消息。
	 */
	protected final void deleteMessage(String msgId) {
		WidgetEnvironment env = getHost();
		Context context = env.getContext();
		AppMsgManager.getInstance(context.getApplicationContext());
		AppMsgManager.deleteMessage(context, env.getAppId(), msgId,
				UserInfo.getInstance().getUserId(), syncsDelete());
	}

	@Override
	public boolean onDialogItemClick(OptionsDialogBuilder builder,
			int which) {
		if (builder == optionsBuilder) {
			switch (which) {
			// Resend: resets preferences, marks the message read and saves it through ServiceCalls
			// when marking succeeds; any exception is logged and the message is marked as failed
			// to send.
			case 0: {
				String msgId = pendingMessageId;
				WidgetEnvironment env = getHost();
				String appId = env.getAppId();
				Context context = env.getContext();
				AppMsgManager appMsgManager = AppMsgManager
						.getInstance(context.getApplicationContext());
				try {
					AppPreferences.resetIllegalStatusA(context);
					if (appMsgManager.markMessageRead(appId,
							msgId, UserInfo.getInstance().getUserId())) {
						ServiceCalls.saveData(appId, msgId);
					}
				} catch (Exception e) {
					AppLogger.logError(
							"BaseMessageListWidget",
							"onReCommitMessage error", e);
					appMsgManager.markSendFailed(appId, msgId,
							UserInfo.getInstance().getUserId());
				}
				return true;
			}

            // Edit: reopens the stored message's behavior with the extra edit_app_msg set to true.
            // A missing record or unparsable data is only logged, and an empty behavior id opens
            // nothing; each of these still returns true. When allowsEdit() is false, this case has
            // no return and falls through into case 2, which shows the delete confirmation.
            case 1:
                if (allowsEdit()) {
                    String msgId = pendingMessageId;
                    WidgetEnvironment env = getHost();
                    String appId = env
                            .getAppId();

                    AppMsg appMsg = AppMsg.findByMsgIdInApp(
                            env.getContext(), appId,
                            msgId, UserInfo.getInstance().getUserId());
                    if (appMsg == null) {
                        AppLogger.logWarning(
                                "BaseMessageListWidget",
                                "onEditMessage failed, AppMsg is Null.");
                    } else {
                        String data = appMsg.getData();
                        MqttMessage newMessage = null;
                        if (data != null) {
                            newMessage = MqttMessage.parse(data);
                        }
                        if (newMessage == null) {
                            AppLogger.logWarning(
                                    "BaseMessageListWidget",
                                    "onEditMessage failed, AppMsg data is Null.");
                        } else {
                            String behaviorId = newMessage.getBehaviorId();

                            if (!StringUtil
                                    .isEmpty(behaviorId)) {
                                Bundle extras = new Bundle();
                                extras.putBoolean("edit_app_msg", true);
                                openMessageWithBundle(env, appId, msgId,
                                        behaviorId, extras);
                            }
                        }
                    }
                    return true;
                }

			case 2:
				WidgetEnvironment env = getHost();
				String appId = env.getAppId();
				showDeleteConfirm(appId, pendingMessageId);
				return true;

			default:
				break;
			}

		} else if (builder == deleteBuilder) {
			// The delete dialog has a single action, index 0, which deletes pendingMessageId
			// locally with syncsDelete() deciding the sync flag.
			switch (which) {
			case 0:
				WidgetEnvironment env = getHost();
				String appId = env.getAppId();
				deleteMessage(pendingMessageId);
				return true;

			default:
				break;
			}
		}

		return false;
	}

	/**
	 * 显示删除消息确认对话框。
	 */
	protected final void showDeleteConfirm(String appId,
			String fromId) {
		this.pendingSessionId = appId;
		this.pendingMessageId = fromId;
		if (confirmDialog == null) {
			final Context context = getHost().getContext();
			confirmDialog = UiUtils.createDialog(context);
			confirmDialog.setTitle(R.string.tip);
			confirmDialog
					.setMessage(context
							.getString(R.string.widget_delete_alert_message));
			confirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence) context
					.getString(R.string.cancel), (DialogInterface.OnClickListener) null);
			confirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, context
					.getString(R.string.ok), new RefreshDialogListener(this));
			confirmDialog.setCanceledOnTouchOutside(true);
		}
		confirmDialog.show();
	}

	/**
	 * 发送删除消息的请求。
	 */
	protected final void sendDeleteRequest(String appId, String messageId) {
		WidgetEnvironment env = getHost();
		Context context = env.getContext();
		MqttMessage message = new MqttMessage();
		NetworkUtils2.fillCommonFields(message);
		message.setAppId(appId);
		message.setId(messageId);
		message.setType("3002");
		message.setStatus("d");

		if (dispatchSender == null) {
			ProgressDialogCallback callback = new ProgressDialogCallback(context);
			dispatchSender = new MessageSender(env, callback);
		}

		dispatchSender.sendAndNotify(message, true);
	}

	@Override
	public void onPullEvent(PullToRefreshBase t, State state,
			Mode direction) {
		if (direction == Mode.PULL_FROM_END) {
			switch (state) {
			case RELEASE_TO_REFRESH:
				footerText.setText(getReleaseFooterText());
				break;

			case REFRESHING:
				footerText.setText(R.string.widget_pull_list_footer_refreshing);
				break;
				
			case PULL_TO_REFRESH:
			case RESET:
				footerText.setText(getResetFooterText());
				break;

			default:
				break;
			}
		}
	}

	protected boolean hasHeaderPull() {
		return false;
	}

	protected String getPullHint() {
		return null;
	}

	protected final PullToRefreshAdapterViewBase getPullListView() {
		return pullListView;
	}

	/**
	 * True when either pull direction is enabled; this choice fixes the layout, the list type and
	 * where listeners and header rows go.
	 */
	protected final boolean isPullMode() {
		return hasHeaderPull() || hasFooter();
	}

	/**
	 * Maps the two flags to a mode. Example: no header pull, footer enabled and more data gives
	 * PULL_FROM_END; after showNoMore clears hasMoreData the same widget gets DISABLED.
	 * pullListView must exist, so this runs in pull mode only.
	 */
	protected void updatePullMode() {
		// Set the mode
		boolean hasHeaderPull = hasHeaderPull();
		boolean hasFooter = hasFooter() && hasMoreData;
		if (hasHeaderPull && hasFooter) {
			pullListView.setMode(Mode.BOTH);
		} else if (hasFooter) {
			pullListView.setMode(Mode.PULL_FROM_END);
		} else if (hasHeaderPull) {
			pullListView.setMode(Mode.PULL_FROM_START);
		} else {
			pullListView.setMode(Mode.DISABLED);
		}
	}

	private AlertDialog syncConfirmDialog;
	String syncKey;
	String syncValue;

	/**
	 * Same build-once dialog as showDeleteConfirm; syncKey and syncValue are refreshed on each
	 * call and the OK button runs a RetryDialogListener.
	 */
	protected final void setSyncConfirm(String viewId,
			String remoteUrl) {
		this.syncKey = viewId;
		this.syncValue = remoteUrl;

		if (syncConfirmDialog == null) {
			final Context context = getHost().getContext();
			syncConfirmDialog = UiUtils.createDialog(context);
			syncConfirmDialog.setTitle(R.string.tip);
			syncConfirmDialog
					.setMessage(context
							.getString(R.string.widget_delete_sync_alert_message));
			syncConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					(CharSequence) context.getString(R.string.cancel),
					(DialogInterface.OnClickListener) null);
			syncConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					context.getString(R.string.ok), new RetryDialogListener(
							this));
			syncConfirmDialog.setCanceledOnTouchOutside(true);
		}

		syncConfirmDialog.show();
	}

	/**
	 * Returns true only when the item can be opened. Status -14 opens the options dialog and gives
	 * false. Statuses -12 and -13 give false, with a notice if showsSendingTip() is true. Any
	 * other status gives true when the behavior id, or the widget property's behavior id if that
	 * one is empty, is non-empty. allowsSend() false always gives false.
	 */
	protected final boolean canResend(String fromId, String behaviorId,
			int status) {
		boolean result = false;
		if (!handleNotEditable(fromId, status) && allowsSend()) {
			if (status == -13 || status == -12) {
				if (showsSendingTip()) {
					WidgetEnvironment env = getHost();
					WidgetHelper.showMessageRes(env,
							R.string.widget_msg_sending);
				}
			} else {
				if (!StringUtil.isEmpty(StringUtil.isEmpty(behaviorId) ? WidgetHelper
						.getBehaviorId(getProperty()) : behaviorId)) {
					result = true;
				}
			}
		}

		return result;
	}

	/**
	 * Uses its own sender without callbacks, created once and kept until onStart cancels it.
	 */
	public void sendResend(MqttMessage message) {
		if (resendSender == null) {
			resendSender = new MessageSender(getHost());
		}
		resendSender.sendAndNotify(message, false);
	}

	/**
	 * 处理发送失败的消息
	 * 
	 * @return 是否已处理
	 */
	protected final boolean handleNotEditable(String fromId, int status) {
		boolean handled;
		if (status == -14) {
			this.pendingMessageId = fromId;
			showOptionsDialog();
			handled = true;
		} else {
			handled = false;
		}

		return handled;
	}

	/**
	 * 显示失败消息或删除的选项对话框
	 * 
	 * @return 总是true
	 */
	protected final boolean handleSendFailure(String fromId, int status,
			int errorType) {
		if (!handleNotEditable(fromId, status)) {
			if (status != -12 && status != -13 && errorType != -12
					&& errorType != -13) {
				pendingMessageId = fromId;
				showDeleteDialog();
			}
		}

		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (listSender != null) {
			listSender.cancel();
			listSender = null;
		}
		if (resendSender != null) {
			resendSender.cancel();
			resendSender = null;
		}
		if (dispatchSender != null) {
			dispatchSender.cancel();
			dispatchSender = null;
		}
		if (listAdapter != null && adapterObserver != null) {
			listAdapter.unregisterDataSetObserver(adapterObserver);
		}
		listAdapter = null;
		if (expandableAdapter != null && adapterObserver != null) {
			expandableAdapter.unregisterDataSetObserver(adapterObserver);
		}
		expandableAdapter = null;
		adapterObserver = null;
		DialogHelper.release(optionsBuilder);
		optionsBuilder = null;
		if (optionsDialog != null) {
			if (optionsDialog.isShowing()) {
				optionsDialog.dismiss();
			}
			optionsDialog = null;
		}
		DialogHelper.release(deleteBuilder);
		deleteBuilder = null;
		if (deleteDialog != null) {
			if (deleteDialog.isShowing()) {
				deleteDialog.dismiss();
			}
			deleteDialog = null;
		}
		if (searchBar != null) {
			searchBar.onStart();
			searchBar = null;
		}
		if (extraWidget != null) {
			extraWidget.stopLoading();
			extraWidget = null;
		}
		if (connectReceiver != null) {
			NetworkUtils2.unregisterConnectReceiver(getHost().getContext(), connectReceiver);
			connectReceiver = null;
		}
		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			confirmDialog = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
