/*
 * Shows a message's attachments in a pull-to-refresh grid, backed by a joined attachment and
 * message query, and asks the server for more when the user pulls. loadView builds the grid, reads
 * the extension type from the host arguments, registers a content observer and resets the list
 * adapter. The adapter queries through getContentUri, getProjection, getSelection,
 * getSelectionArgs and getSortOrder, and maps each row with buildItem. Loaded rows come back
 * through onItemsLoaded to the handler, which stores them and fills the grid. Pulls send a request
 * through startLoad; when the task listener reports back, onSyncFinished pages or reloads
 * according to the direction flags that onPullEvent sets.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AmUris;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.loader.AttachmentItem;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.ViewImages;
import cn.rallatra.mforce.ui.adapter.ListAdapter2;
import cn.rallatra.mforce.ui.adapter.LoadMoreListener;
import cn.rallatra.mforce.ui.fragment.ViewImagesFragment.Image;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.base.grid.FootPullListGridView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;

import java.util.ArrayList;
import java.util.Date;

public class AttachmentAlbumFragment extends
		Widget implements AdapterView.OnItemClickListener, LoadMoreListener,
		PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnPullEventListener {

	/**
	 * Adapter results and observer changes are both posted here, so items, dataChanged and the
	 * grid are updated on the thread of this handler's looper.
	 */
	protected Handler handler = new AttachmentHandler(this);

	ListAdapter2 listAdapter;


	protected final ListAdapter2 getAdapter() {
		return this.listAdapter;
	}

	protected static boolean canPullRefresh() {
		return true;
	}
	/**
	 * pullFromStart and pullFromEnd are set by onPullEvent, onRefresh, onLoadMore and
	 * fillFilterParams; onSyncFinished reads pullFromEnd to choose between paging and a full
	 * reset, and the task listener reads pullFromStart.
	 */
	boolean pullFromStart;

	boolean pullFromEnd;

	/**
	 * loadTask is created lazily in startLoad with the task listener as its callbacks, while
	 * syncTask is built without it.
	 */
	private MessageSender loadTask;
	private MessageSender syncTask;
	FootPullListGridView gridView;

	protected final FootPullListGridView getGridView() {
		return this.gridView;
	}
	
	private String extensionType;

	/**
	 * Set when the observer reports a change and cleared in onSyncFinished; while it is true,
	 * getSelection limits rows to a createTimestamp at or above the adapter's last item id.
	 */
	Boolean dataChanged = false;

	private AttachmentObserver observer;

	/**
	 * The rows last handed to the grid, kept so onItemClick can map a position back to its item;
	 * null until the first load.
	 */
	ArrayList<AttachmentItem> items;

	protected final boolean isDataChanged() {
		return this.dataChanged;
	}

	@Override
	protected View loadView(View inflatedView, LayoutInflater inflater,
			ViewGroup container) {
		View view = inflatedView;
		// Setup runs only on the first inflation; a reused view keeps its existing grid, listeners
		// and observer.
		if (view == null) {			
			view = inflater.inflate(R.layout.albums_view,container,false);
			gridView = (FootPullListGridView) view.findViewById(R.id.widget_grid);
			gridView.A(); 
			
			gridView.setOnPullEventListener(this);

			gridView.setOnRefreshListener(this);
			gridView.setOnItemClickListener(this);
			Context c = this.getHost().getContext();
			// These labels apply only to the end pull, which onRefresh turns into a request for
			// more rows.
			gridView.setPullLabel(c.getString(R.string.widget_pull_list_footer_reset),
					Mode.PULL_FROM_END);
			gridView.setReleaseLabel(c.getString(R.string.widget_pull_list_footer_release),
					Mode.PULL_FROM_END);
		
			// The empty view is inflated against the widget window but not attached there, then
			// given to the grid to show while it has no items.
			RelativeLayout emptyView = (RelativeLayout) gridView
					.getRootView().findViewById(R.id.widget_window);
            View inflated = this.getHost().getInflater()
	                .inflate(R.layout.empty_item, emptyView, false);
			View container1 = inflated.findViewById(R.id.empty_text);
			if (container1 != null) {
				container1.setVisibility(View.VISIBLE);
			}
			gridView.setEmptyView(inflated);
			this.enablePullBothWays();
			
			WidgetEnvironment host = this.getHost();
			Bundle arguments = host.getArguments();
			extensionType = arguments.getString("extension_type");
			// An observer left over from an earlier inflation is unregistered first, so only one
			// stays registered for this fragment.
			if (observer != null) {
				host.getContext().getContentResolver()
						.unregisterContentObserver(observer);
			}
			// notifyForDescendants is true, so changes under child URIs of the app's list URI also
			// post MSG_OBSERVER_CHANGED.
			observer = new AttachmentObserver(this.handler);
			host.getContext()
					.getContentResolver()
					.registerContentObserver(
							AppMsgManager.listContentChangeUri(host.getAppId()),
							true, observer);	
			// One adapter is kept across inflations, then reset, the same call onSyncFinished uses
			// for a full reload.
			if (this.listAdapter == null) {
				this.listAdapter = new ListAdapter2(this.getHost(), this);			
			}
			this.listAdapter.reset();
		}
		return view;
	}

	private void enablePullBothWays() {
		gridView.setMode(Mode.BOTH);
	}

	protected boolean canLoadMore() {
		return true;
	}

	/**
	 * Column indexes follow the order of getProjection, so the two must change together: 0 _id, 1
	 * fileName, 2 appId, 3 msgId, 4 localUri, 5 remoteUri, 6 behaviorId, 7 preview, 8 praiseCount,
	 * 9 createTimestamp, 10 childCount.
	 */
	@Override
	public final AttachmentItem buildItem(Cursor c) {
		AttachmentItem item = new AttachmentItem();
		item.setId(c.getString(0));
		item.setAppId(c.getString(2));
		item.setMsgId(c.getString(3));	
		item.setFileName(c.getString(1));	
		item.setLocalUri(c.getString(4));		
		item.setRemoteUri(c.getString(5));	
		item.setBehaviorId(c.getString(6));
		// Preview stays unset only when a subclass reports display type 4; with the default type 1
		// it is always read.
		if (4 != getDisplayType()) {
			item.setPreview(c.getString(7));
		}
		item.setPraiseCount(c.getInt(8));
		// Each item takes the display type as its own type, and onItemClick opens the viewer for
		// any type other than 0.
		item.setType(getDisplayType());
		item.setTimestamp(c.getLong(9));
		item.setChildCount(c.getInt(10));
		return item;
	}

	private void startLoad(MqttMessage m) {
		if (this.loadTask == null) {
			AttachmentTaskListener listener = new AttachmentTaskListener(this);
			this.loadTask = new MessageSender(getHost(), listener, listener);
		}
		// A false return calls onRefreshComplete() at once, the same call onSyncFinished makes when a request
		// completes.
		if (!this.loadTask.sendAndNotify(m, false) && this.gridView != null) {
			this.gridView.onRefreshComplete();
		}
	}

	// Reloads the list once a request has finished and ends the pull animation.
	static void onSyncFinished(AttachmentAlbumFragment fragment) {
		if (!WidgetHelper.isContainerInactive(fragment.getHost())) {
			fragment.dataChanged = false;
			if (fragment.pullFromEnd) {
				fragment.listAdapter.loadNextPage();
			} else {
				fragment.listAdapter.reset();
			}
			if (fragment.gridView != null) {
				fragment.gridView.onRefreshComplete();
			}
		}
	}

	/**
	 * Request sent by onLoadMore: app, parent message and behavior come from the host, the type
	 * code is 3004, and fillRequestParams adds the latest message's id and modify time.
	 */
	protected final MqttMessage buildRequest() {
		WidgetEnvironment host = this.getHost();
		String appId = host.getAppId();
		String id = host.getMsgId();
		MqttMessage m = new MqttMessage();
		NetworkUtils2.initMessage(m);
		m.setAppId(appId);
		m.setParentId(id);
		m.setBehaviorId(host.getBehaviorId());
		m.setType("3004");
		this.fillRequestParams(m);
		return m;
	}

	/**
	 * Sends through its own sender, built without the task listener, so it does not lead to
	 * onSyncFinished.
	 */
	public final void requestSync(MqttMessage m) {
		if (this.syncTask == null) {
			this.syncTask = new MessageSender(getHost());
		}
		this.syncTask.sendAndNotify(m, false);
	}

	/**
	 * default return true
	 */
	protected boolean isAutoLoad() {
		return true;
	}

	/**
	 * Builds a type 3008 request whose id is the adapter's last item URI, then sends it;
	 * pullFromEnd is set true in fillFilterParams before the send and again after it.
	 */
	@Override
	public final void onRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase refreshView) {
		WidgetEnvironment host = getHost();
		String appId = host.getAppId();
		String id = host.getMsgId();
		MqttMessage m = new MqttMessage();
		NetworkUtils2.initMessage(m);
		m.setAppId(appId);
		m.setParentId(id);
		m.setBehaviorId(host.getBehaviorId());
		m.setType("3008");
		fillFilterParams(m);
		startLoad(m);
		this.pullFromEnd = true;
	}

	/**
	 * REFRESHING records which end was pulled, so onSyncFinished knows whether to page or reset;
	 * RESET sets both flags. Every case puts the grid back in Mode.BOTH so both pulls stay
	 * available.
	 */
	@Override
	public final void onPullEvent(
			com.handmark.pulltorefresh.library.PullToRefreshBase refreshView,
			State state, Mode direction) {
		switch (state) {
		case REFRESHING:
			if (direction == Mode.PULL_FROM_START) {
				this.pullFromStart = true;
				this.pullFromEnd = false;
				this.enablePullBothWays();
			}
			if (direction == Mode.PULL_FROM_END) {
				this.pullFromStart = false;
				this.pullFromEnd = true;
				this.enablePullBothWays();
			}

			break;
		case RESET:
			this.pullFromStart = true;
			this.pullFromEnd = true;
			this.enablePullBothWays();
			break;
		default:
			break;
		}
	}

	protected int getDisplayType() {
		return 1; 
	}

	/**
	 * Posting to the handler moves the grid update onto the handler's thread, whatever thread the
	 * adapter calls from.
	 */
	@Override
	public final void onItemsLoaded(final ArrayList<AttachmentItem> items) {
		 handler.sendMessage(
				handler.obtainMessage(AttachmentHandler.MSG_ON_ITEMS_LOADED,
						items));
	}

	@Override
	public void onItemsChanged(ArrayList<AttachmentItem> oldItems,
			final ArrayList<AttachmentItem> newItems) {

	}

	/**
	 * Opens the viewer with all items of non-0 type and points index at the tapped one. For types
	 * [0, 1, 1] and position 2, the loop adds two images and index goes -1, 0, 1, so the viewer
	 * opens the second image, the one tapped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (items == null || items.isEmpty()) {
			return;
		}
		// Taps on type-0 items do nothing.
		if (items.get(position).getType() != 0) {
			ArrayList<Image> result = new ArrayList<Image>();
			int index = -1;
			int indexNow = 0;
			for (AttachmentItem item : items) {
				if (item.getType() == 0) {
					indexNow++;
				} else {
					result.add(Image.fromLoaderItem(item));
					if (indexNow <= position) {
						index++;
					}
					indexNow++;
				}
			}
			WidgetEnvironment host = this.getHost();
			Intent it = ViewImages.createExitOnClickIntent(host.getContext(),
					result, index);
			WidgetHelper.startIntentFromWidget(host, it);
		}
	}

	/**
	 * Sets pullFromStart, so the task listener runs onSyncFinished whatever status the request
	 * ends with.
	 */
	@Override
	public final void onLoadMore() {
		this.startLoad(this.buildRequest());
		this.pullFromStart = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The form calls this when it is destroyed, so the observer registered in loadView goes.
		if (this.observer != null) {
			this.getHost().getContext().getContentResolver()
					.unregisterContentObserver(this.observer);
			this.observer = null;
		}
		// Each sender is destroyed and dropped, so a later startLoad or requestSync creates a new
		// one.
		if (this.loadTask != null) {
			this.loadTask.destroy();
			this.loadTask = null;
		}
		if (this.syncTask != null) {
			this.syncTask.destroy();
			this.syncTask = null;
		}
	}

	/**
	 * Without a latest message, neither id nor modify time is set; a timestamp of 0 or less also
	 * leaves the time unset.
	 */
	protected void fillRequestParams(MqttMessage m) {	
		this.getHost().getContext();
		AppMsg info = this.getCurrentInfo();
		if (info != null) {
			m.setId(info.getMsgId());
			long usn = info.getLastModifyTimestamp();
			if (usn > 0) {
				m.setLastModifyTime(TimeFormatUtil
						.formatFullTime(new Date(usn)));
			}
		}
	}

	/**
	 * Without a last item URI, the request carries neither id nor extension type.
	 */
	protected void fillFilterParams(MqttMessage m) {
		this.pullFromEnd = true;
		String itemId = this.listAdapter.getLastItemUri();
		if (!StringUtil.isEmpty(itemId)) {
			m.setId(itemId);
			m.setExtensionType(extensionType);
		}
	}

	/**
	 * Looks up the latest message under the host's parent message for the current user;
	 * fillRequestParams handles a null result.
	 */
	protected AppMsg getCurrentInfo() {
		WidgetEnvironment host = getHost();
		return AppMsg.findLatestInParent(host.getContext(), host.getAppId(),
				host.getMsgId(), UserInfo.getInstance().getUserId());
	}

	@Override
	public final String[] getProjection() {
		return new String[] { "Attachment._id",
				"Attachment.fileName", "Attachment.appId",
				"Attachment.msgId", "Attachment.localUri",
				"Attachment.remoteUri", "AppMsg.behaviorId",
				"AppMsg.preview", "AppMsg.praiseCount",
				"AppMsg.createTimestamp", "AppMsg.childCount", };
	}

	/**
	 * The three placeholders bind, in order, to getSelectionArgs: app id, user id and extension
	 * type. Rows with status 0 or d are left out of both tables.
	 */
	@Override
	public String getSelection() {
		StringBuilder buf = new StringBuilder();
		buf.append("Attachment.appId=? AND ");
		buf.append("Attachment.userId=? AND ");
		buf.append("Attachment.status NOT IN ('0','d') AND ");
		buf.append("AppMsg.extensionType=? AND ");
		buf.append("AppMsg.status NOT IN ('0','d') ");
		// This bound is written into the SQL text instead of being passed as a bound argument.
		if (this.dataChanged) {
			buf.append(" AND ");
			buf.append("AppMsg.createTimestamp" + ">=");
			buf.append(this.listAdapter.getLastItemId());
		}
		return buf.toString();
	}

	@Override
	public String[] getSelectionArgs() {
		return new String[] { this.getHost().getAppId(),
				UserInfo.getInstance().getUserId(), extensionType };
	}

	/**
	 * Orders by msgId descending, then orders attachments inside one message by aId ascending.
	 */
	@Override
	public String getSortOrder() {
		return "Attachment.msgId DESC, Attachment.aId ASC ";
	}

	@Override
	public final Uri getContentUri() {
		return AmUris.joinAttachment;
	}
}
