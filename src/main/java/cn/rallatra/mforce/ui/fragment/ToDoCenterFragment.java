package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.loader.BaseAsyncLoader;
import cn.rallatra.mforce.logic.loader.ToDoCenterLoader.AppToDoShowRule;
import cn.rallatra.mforce.logic.loader.ToDoCenterLoader.ToDoShowCfg;
import cn.rallatra.mforce.logic.loader.ToDoCenterLoader2;
import cn.rallatra.mforce.logic.loader.ToDoConfigLoader;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.view.ConnectStatusView;
import cn.rallatra.mforce.ui.view.DataStatusView;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ConnectStatusBroadcastReceiver;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.adapter.AdapterWidgetContainer;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ToDoCenterFragment extends DualPanelFragment implements
		ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, AdapterView.OnItemLongClickListener,
		LoaderManager.LoaderCallbacks, View.OnClickListener, Handler.Callback, DialogItemListener {
	
	public static ToDoCenterFragment newInstance() {
		ToDoCenterFragment fragment = new ToDoCenterFragment();
		return fragment;
	}

	/**
	 * Expandable adapter that wraps data; it is given new groups each time message 1 runs.
	 */
	private AppMessageExpandableAdapter adapter;
	/**
	 * Cursor adapter shared with the expandable adapter; its caches are cleared before each new
	 * group set and when the view is destroyed.
	 */
	private AppMessageCursorAdapter data;

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the fragment, and every
     * list rebuild and title update runs through handleMessage on it.
     */
    protected Handler handler = new Handler(this);

    // 所有需要提醒的消息总数
    private int unreadCount;

    // 服务项配置信息，待办事宜展示规则等
    ToDoShowCfg showConfig;
    /**
     * Rebuilt from scratch on every config result; each list holds distinct appIds in the order
     * the rules list them.
     */
    HashMap<String, ArrayList<String>> controlToAppIds;// 控制规则项到appId的映射

	/**
	 * 
	 * 待办事宜服务项名称
	 */
	private String title;
    /**
     * Created on the first empty result and then reused, so later empty results only reattach it.
     */
    private View emptyView;

	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView; it is given the handler,
	 * which reads connection states in case 32.
	 */
	private ConnectStatusBroadcastReceiver connectReceiver;
	// 连接状态：0 未连接，1 连接中，2 已连接
	private int connectState = 2;

    private TextView titleView;
    private ExpandableListView listView;

    /**
     * appId and msgId hold the message picked by a long click or special click; they are
     * package-private so DeleteClickListener can read them when the confirm button fires.
     */
    String appId;
    String msgId;
    /**
     * Built lazily on the first delete choice from the options dialog, then reused.
     */
    private AlertDialog deleteConfirmDialog;
    private Dialog deleteDialog; // 删除对话框
    /**
     * Builders are kept because onDialogItemClick compares them by identity to tell which dialog
     * an item came from.
     */
    private OptionsDialogBuilder deleteDialogBuilder;
    private Dialog optionsDialog; // 选择对话框
    private OptionsDialogBuilder optionsDialogBuilder;
	
	/**
	 * data must be built before adapter, which wraps it. titleView already exists here because
	 * onViewCreated runs first. Only the config loader is started here; the message loader is
	 * started from its result.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		// 获取待办事宜服务项名称
		AppRecord ar = AppRecord.load(getActivity(), "10001",
                UserInfo.getInstance().getUserId());
		// Uses the app record "10001" for the current user as the title source, and falls back to
		// the default to-do title string when none exists.
		if (null != ar) {
			title = ar.getName();
		} else {
			title = getString(R.string.message_center_todo_title);
		}
        // getName may return null, so an empty string is shown rather than passing null to
        // setText.
        titleView.setText((null != title) ? title : "");
		data = new AppMessageCursorAdapter(this, getActivity(), UserInfo.getInstance().getUserId());
		adapter = new AppMessageExpandableAdapter(getActivity(), data);
 		listView.setAdapter(adapter);
		// savedInstanceState becomes the loader args, but the 1103 branch of onCreateLoader
		// ignores args.
		getLoaderManager().initLoader(1103, savedInstanceState, this);
		connectReceiver = new ConnectStatusBroadcastReceiver(handler);
		NetworkUtils2.registerNetworkListener(getActivity(), connectReceiver);
	}

	@Override
	public void onDestroyView() {
		// Dismisses showing dialogs and nulls every dialog, builder and adapter so the next
		// onActivityCreated and show call rebuild them from scratch.
		super.onDestroyView();

		if (connectReceiver != null) {
			NetworkUtils2.unregisterReceiver(getActivity(), connectReceiver);
			connectReceiver = null;
		}

		if (showConfig != null) {
			showConfig = null;
		}
		if (controlToAppIds != null) {
			controlToAppIds.clear();
			controlToAppIds = null;
		}
		if (optionsDialog != null){
			if(optionsDialog.isShowing()){
				optionsDialog.dismiss();
			}
			optionsDialog = null;
		}
		if (optionsDialogBuilder != null){
			optionsDialogBuilder.release();  // 持有主窗对象，可释放主窗口
			optionsDialogBuilder = null;
		}
		if (deleteConfirmDialog != null){
			if(deleteConfirmDialog.isShowing()){
				deleteConfirmDialog.dismiss();
			}
			deleteConfirmDialog = null;
		}
		if (deleteDialog != null){
			if(deleteDialog.isShowing()){
				deleteDialog.dismiss();
			}
			deleteDialog = null;
		}
		if (deleteDialogBuilder != null){
			deleteDialogBuilder.release();
			deleteDialogBuilder = null;
		}
		// Clears the cursor adapter's caches and releases the groups held by the expandable
		// adapter.
		if (data != null){
			data.clearCaches();
			data = null;
		}
		if (adapter != null){
			adapter.releaseGroups();
			adapter = null;
		}

    }

	// 新建LOADER
	@Override
	public Loader onCreateLoader(int aLoaderId, Bundle aArgs) {
		BaseAsyncLoader loader;
		// Id 1103 builds the config loader. Any other id (only 1104 is used here) builds the
		// message loader, registers its observers and applies the config from "app_show_rules".
		// That key is absent, so no config is applied, when the config result was null.
		switch (aLoaderId) {
		case 1103:
			loader = new ToDoConfigLoader(getActivity(), UserInfo.getInstance().getUserId());
			break;
		default:
			loader = new ToDoCenterLoader2(getActivity(), UserInfo.getInstance().getUserId());
			((ToDoCenterLoader2) loader).registerObservers();
			if (aArgs != null) {
				ToDoShowCfg cfg = (ToDoShowCfg) aArgs.getSerializable("app_show_rules");
				((ToDoCenterLoader2) loader).setShowCfg(cfg);
			}
			break;
		}

		return loader;
	}

	// 展示配置信息
    @SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader aLoader, Object aData) {
        // Results that arrive after the fragment is detached are dropped.
        if(!isAdded()){
            return;
        }
		switch (aLoader.getId()) {
		case 1103:
			// aData may be null. Then the map is only emptied and loader 1104 starts with null
			// args.
			showConfig = (ToDoShowCfg) aData;
			// The map is reused but cleared, so it reflects only the latest config.
			if (controlToAppIds == null) {
				controlToAppIds = new HashMap<String, ArrayList<String>>();
			}
			if (!controlToAppIds.isEmpty()) {
				controlToAppIds.clear();
			}
			if (showConfig != null) {
				// 初始化服务项名称
				if (null != adapter) {
					// adapter is null after onDestroyView, so the app names are applied only while
					// the view exists.
					adapter.setSummaries(showConfig.getAppNames());
					adapter.notifyDataSetChanged();
				}

				HashMap<String, ArrayList<AppToDoShowRule>> rulesToAppIds = showConfig
						.getRulesToAppIds();
				// 初始化控制 与 应用ID映射表
				if (rulesToAppIds != null && !rulesToAppIds.isEmpty()) {
					for (Map.Entry<String, ArrayList<AppToDoShowRule>> entry : rulesToAppIds
							.entrySet()) {
						ArrayList<AppToDoShowRule> rules = entry.getValue();
						if (rules != null && !rulesToAppIds.isEmpty()) {
							// Example: rules (control "a", app "x"), (control "a", app "x"),
							// (control "a", app "y") give {"a": ["x", "y"]}, because repeats are
							// skipped.
							for (AppToDoShowRule atr : rules) {
								String control = atr.getControl();
								String appId = atr.getAppId();
								ArrayList<String> appIds = controlToAppIds.get(control);
								if (appIds == null) {
									appIds = new ArrayList<String>();
									controlToAppIds.put(control, appIds);
								}
								if (!appIds.contains(appId)) {
									appIds.add(appId);
								}
							}
						}
					}
				}
			}
			// 加载消息列表
			LoaderManager lm = getLoaderManager();
			// The first config result starts loader 1104 with the config in its args. Later
			// results hand the new config to the existing loader, and onContentChanged makes it
			// load again.
			Loader loader = lm.getLoader(1104);
			if (loader == null) {
				Bundle args = null;
				if (showConfig != null) {
					args = new Bundle();
					args.putSerializable("app_show_rules", showConfig);
				}
				lm.initLoader(1104, args, this);
			} else {
				ToDoCenterLoader2 todoCenterLoader = (ToDoCenterLoader2) loader;
				todoCenterLoader.setShowCfg(showConfig);
				loader.onContentChanged();
			}
			break;
		case 1104:
			// The cursor map is not applied here; it is posted as message 1 and handled later by
			// handleMessage.
			handler.obtainMessage(1, aData).sendToTarget();
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader aLoader) {
	}
	
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
		// Converts the flat position to a packed position. A child of -1 means a group header was
		// pressed, and the method returns false.
		if (parent instanceof ExpandableListView)
        {
        	long expandablePos = ((ExpandableListView) parent).getExpandableListPosition(position);
        	int groupPosition = ExpandableListView.getPackedPositionGroup(expandablePos);
        	int childPositon = ExpandableListView.getPackedPositionChild(expandablePos);
        	if (childPositon != -1) {
                Cursor c = (Cursor) adapter.getChild(groupPosition, childPositon);
                if (c != null) {
                	// Cursor columns used here: 1 is msgId, 2 is appId, 6 is state and 12 is retry
                	// status.
                	String appId =  c.getString(2);
                	AppMessageCursorAdapter cursorAdapter = data;
                    // 屏蔽掉515151应用的消息
                    if ("515151".equals(appId)) {
                        // Long clicks on "515151" items return false here, before
                        // handleSpecialItem could open that app.
                        return false;
                    }

                    String msgId = c.getString(1);
                    int state = c.getInt(6);
                    int retryStatus = c.getInt(12);

                    // A state of -14 opens the options dialog and consumes the long click.
                    if(handleSpecialItem(appId, msgId, state)) {
                        return true;
                    }

                    // 发送中或者发送失败的消息不能删除
                    if(state == -12 ||
                            state == -13 ||
                            retryStatus == -12 ||
                            retryStatus == -13) {
                        return true;
                    }

                    // Stored before the dialog opens, because the delete dialog's item 0 reads
                    // these fields.
                    this.appId = appId;
                    this.msgId = msgId;

                    showDeleteDialog();
                    return true;
                }
            }
        }

        return false;
	}

    // 每一条child点击事件
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// Every path returns false. Column 8 is the link and column 3 is read as the parent
		// message id for "10000" items.
		Cursor c = (Cursor) adapter.getChild(groupPosition, childPosition);
		if (c != null) {
            // 获得消息的一些主要信息
			String appId = c.getString(2);
			String uid = c.getString(1);
			String link = c.getString(8);
			int state = c.getInt(6);

            // 判断是否要处理点击事件
            if(handleSpecialItem(appId, uid, state)) {
                return false;
            }

			// Items in state -12 or -13, or with an empty link, do nothing when clicked.
			if (state == -13 ||
					state == -12) {
				return false;
			}

            if(StringUtil.isEmpty(link)) {
				return false;
			}

            Bundle extras = null;
            String _uid = null;

            // Example: appId "10000", msgId "m1" and column 3 "p9" call handleBehaviorLink with
            // "p9" as the app argument, a null msgId, and extras holding service_item_msg_id "m1".
            if("10000".equals(appId)) {
                // 10000的消息保存着服务项消息的parentMsgId
                _uid = c.getString(3);

                if(StringUtil.isEmpty(_uid)) {
                    AppLogger.logWarning("ToDosCenterFragment", String.format("onItemClick failed cause [msgId: %s] is 10000 but parentMsgId empty.", uid));
                    return false;
                }

                extras = new Bundle();
                extras.putString("service_item_msg_id", uid);
                uid = null;
            }



            WidgetHelper.handleBehaviorLink(
                    new AdapterWidgetContainer(this),
                    getActivity(),
                    _uid != null ? _uid : appId,
                    uid,
                    link,
                    extras);
		}

        return false;
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes group clicks, so groups cannot be collapsed by tapping;
		// handleMessage expands them all.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.message_center_expand_listview, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Both status views are given a reference to this fragment.
		ConnectStatusView statusView = (ConnectStatusView) view.findViewById(R.id.connect_status);
        statusView.setFragment(this);
        DataStatusView dataStatusView = (DataStatusView) view.findViewById(R.id.data_status);
        dataStatusView.setFragment(this);
		// titleView must be found here because onActivityCreated and handleMessage set its text.
		titleView = UiUtils.findTitleTextView(view);
		// The back button's clicks come to onClick as title_left_btn.
		TextView btn = UiUtils.setupTitleLeftBack(view, this);
		btn.setText(R.string.home);

		listView = (ExpandableListView) view.findViewById(R.id.list);
		listView.setOnChildClickListener(this);
	      // 设置分组项的点击监听事件
		listView.setOnGroupClickListener(this);
        listView.setOnItemLongClickListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive after the fragment is detached are ignored.
		if(!isAdded()) {
			return false;
		}
		
		switch (msg.what) {
        case 1: {
            // 待办事宜展示规则
            HashMap<String, Cursor> rules = (HashMap<String, Cursor>) msg.obj;
            ArrayList<ToDoGroup> groups = new ArrayList<ToDoGroup>();
            // A null or empty map shows the empty view, clears the groups and posts message 2 with
            // 0 at the front of the queue, so the title loses its count.
            if (rules == null || rules.isEmpty()) {
                if(this.emptyView == null) {
                    this.emptyView = UiUtils.setEmptyListView(listView,
                            getView().findViewById(R.id.content));
                }else {
                    listView.setEmptyView(this.emptyView);
                }

                adapter.setGroups(groups);
                adapter.notifyDataSetChanged();

                handler.sendMessageAtFrontOfQueue(handler.obtainMessage(2, 0));
                return false;
            }
            if (rules.containsKey("todo")) {
                Cursor cursor = rules.get("todo");
                ToDoGroup group = new ToDoGroup();
                group.setTitle(getString(R.string.message_center_todo_title));
                group.setCursor(cursor);
                groups.add(group);
            }

            if (rules.containsKey("related")) {
                Cursor cursor = rules.get("related");
                ToDoGroup group = new ToDoGroup();
                group.setTitle(getString(R.string.relation_title));
                group.setCursor(cursor);
                groups.add(group);
            }
            // The cursor adapter's caches are cleared before the groups are swapped.
            data.clearCaches();
            adapter.setGroups(groups);
            adapter.notifyDataSetChanged();
            // Every group is expanded, and onGroupClick returning true keeps them open.
            for(int i = 0, count = adapter.getGroupCount(); i < count; i++) {
                listView.expandGroup(i);
            }

            // For each non-empty cursor, adds column 11 of every row, plus 1 for each row whose
            // state column 6 is -10. Example: rows (2, state -10) and (0, state 5) give 2 + 1 + 0
            // = 3.
            int unreadCount = 0;

            if (!rules.isEmpty()) {
                for (Map.Entry<String, Cursor> entry : rules.entrySet()) {
                    Cursor c = entry.getValue();
                    if (c == null || c.getCount() <= 0) {
                        continue;
                    }

                    while (c.moveToNext()) {
                        unreadCount += c.getInt(11);
                        if (-10 == c.getInt(6)) {
                            unreadCount += 1;
                        }
                    }
                }
            }
            // The count is kept so case 32 can show it again when the state returns to connected.
            this.unreadCount = unreadCount;
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(2, unreadCount));
            break;
        }
        // The count is shown only when connectState is 2 and the count is above 0. A null obj, a
        // zero count or any other state shows the bare title.
        case 2: {
            if(msg.obj != null) {
                unreadCount = (Integer) msg.obj;
                // 连接状态为已连接
                if(connectState == 2) {
                    if(unreadCount > 0) {
                        titleView.setText(getString(R.string.refresh_title, title, unreadCount));
                    } else {
                        titleView.setText(title);
                    }
                } else {
                    titleView.setText(title);
                }
            } else {
                titleView.setText(title);
            }

            break;
        }
        // Case 32 stores the Integer connection state. State 2 reposts message 2 with the stored
        // count, while 0 and 1 replace the count with a disconnected or connecting title. Other
        // values change the state but leave the title unchanged.
        case 32: {
            Integer state = (Integer) msg.obj;
            if(msg.obj != null) {
                connectState = state;
                switch (connectState) {
                    case 2:
                        handler.obtainMessage(2, unreadCount).sendToTarget();
                        break;
                    case 0:
                        titleView.setText(getString(R.string.refresh_title_connect_state, title, getString(R.string.disconnected)));
                        break;
                    case 1:
                        titleView.setText(getString(R.string.refresh_title_connect_state, title, getString(R.string.connecting)));
                        break;
                }
            }

            break;
        }
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the title back button is handled; it attaches the menu through UserAppListFragment.
		switch (v.getId()){
		case R.id.title_left_btn:
			UserAppListFragment.attachMenu(this);
			break;
		}
	}

    /**
     * 处理特定的消息。
     *
     * 返回值：是否不需要处理点击事件。
     */
	private boolean handleSpecialItem(String appId, String msgId, int state) {
        // "515151" opens that app in the fragment at R.id.menu_frame. Otherwise, state -14 stores
        // the ids and opens the options dialog. Only these two cases return true.
        AppMessageCursorAdapter cursorAdapter = data;
        boolean ret = false;
        if ("515151".equals(appId)) {
            UserAppListFragment userMenu = (UserAppListFragment) getFragmentManager().findFragmentById(R.id.menu_frame);
            userMenu.showAppById(appId);
            ret = true;
        } else {
            if(state == -14) {
                this.appId = appId;
                this.msgId = msgId;
                showOptionsDialog();
                ret = true;
            }
        }

        return ret;
    }

    /**
     * 显示选择弹出框。
     */
    private synchronized void showOptionsDialog() {
        // Built once, lazily. If create returns null, nothing is shown and the fields stay null,
        // so the next call tries again.
        if(optionsDialog == null) {
            OptionsDialogBuilder builder = DialogHelper.create(
                    getActivity(), this, true);
            if(builder == null) {
                return;
            }
            optionsDialogBuilder = builder;
            // Initialize the item list
            final Resources resources = getResources();
            builder.setTitle(getString(R.string.widget_options_dialog_title));
            // Items from widget_item_list_handle_failed are indexed 0 to 2, matching the three
            // cases in the first branch of onDialogItemClick.
            builder.addItems(resources.getStringArray(R.array.widget_item_list_handle_failed));

            DialogHelper.update(builder);

            optionsDialog = builder.getDialog();
            // 点击对话框外部可关闭对话框
            optionsDialog.setCanceledOnTouchOutside(true);
        }

        // The show is skipped when the dialog is already visible, so repeated clicks do not reopen
        // it.
        if(!optionsDialog.isShowing()) {
            optionsDialog.show();
        }
    }

    /**
     * 显示删除弹出框。
     */
    private synchronized void showDeleteDialog () {
        // Same lazy pattern as the options dialog; only index 0 of widget_item_list_delete is
        // handled.
        if(deleteDialog == null) {
            OptionsDialogBuilder builder = DialogHelper.create(
                    getActivity(), this, true);
            if(builder == null) {
                return;
            }
            deleteDialogBuilder = builder;
            // Initialize the item list
            final Resources resources = getResources();
            builder.setTitle(getString(R.string.widget_options_dialog_title));
            builder.addItems(resources.getStringArray(R.array.widget_item_list_delete));

            DialogHelper.update(builder);

            deleteDialog = builder.getDialog();
            // 点击对话框外部可关闭对话框
            deleteDialog.setCanceledOnTouchOutside(true);
        }

        if(!deleteDialog.isShowing()) {
            deleteDialog.show();
        }
    }

    @Override
    public boolean onDialogItemClick(OptionsDialogBuilder builder, int resItemId) {
        // Builder identity picks the branch. The ids come from fields set when the dialog opened.
        // Handled indices return true; anything else returns false.
        if(builder == optionsDialogBuilder) {
            switch (resItemId) {
                case 0: {
                    String appId = this.appId;
                    String msgId = this.msgId;

                    Context ctx = getActivity();
                    // resetIllegalStatusA runs first. saveData runs only when markMessageRead
                    // returns true, and any exception is logged and marks the message send-failed.
                    AppPreferences.resetIllegalStatusA(ctx);

                    AppMsgManager mgr = AppMsgManager.getInstance(ctx.getApplicationContext());
                    try {
                        boolean isOk = mgr.markMessageRead(appId, msgId, UserInfo.getInstance().getUserId());
                        if(isOk) {
                            ServiceCalls.saveData(appId, msgId);
                        }
                    } catch (Exception e) {
                        AppLogger.logError("ToDosCenterFragment", "onReCommitMessage error", e);
                        mgr.markSendFailed(appId, msgId, UserInfo.getInstance().getUserId());
                    }

                    return true;
                }
                case 1: {
                    // 编辑
                    String appId = this.appId;
                    String msgId = this.msgId;

                    // The message is looked up, and its data is parsed as an MqttMessage. A null
                    // result at either step only logs a warning, and the item still returns true.
                    AppMsg appMsg = AppMsg.findByMsgIdInApp(getActivity(),
                            appId,
                            msgId,
                            UserInfo.getInstance().getUserId());

                    if(appMsg == null) {
                        AppLogger.logWarning("ToDosCenterFragment", "onEditMessage failed, AppMsg is Null.");
                    } else {
                        String sData = appMsg.getData();
                        MqttMessage m = null;
                        if(sData != null) {
                            m = MqttMessage.parse(sData);
                        }

                        // 解析不成功，忽略本次操作
                        if(m == null) {
                            AppLogger.logWarning("ToDosCenterFragment", "onEditMessage failed, AppMsg data is Null.");
                        } else {
                            String behaviorId = m.getBehaviorId();
                            // With a non-empty behavior id, the behavior link opens with
                            // edit_app_msg set to true.
                            if(!StringUtil.isEmpty(behaviorId)) {
                                // 需要携带一个数据项
                                Bundle extras = new Bundle();
                                /**
                                 * 编辑草稿箱。
                                 */
                                extras.putBoolean("edit_app_msg", true);

                                WidgetHelper.handleBehaviorLink(new AdapterWidgetContainer(this), getActivity(), appId, msgId, behaviorId, extras);
                            }
                        }
                    }

                    return true;
                }
                case 2: {
                    // Built once. Cancel has a null listener and only dismisses the dialog, while
                    // OK goes through DeleteClickListener to deleteMessage.
                    if(deleteConfirmDialog == null) {
                        deleteConfirmDialog = UiUtils.createDialog(getActivity());
                        deleteConfirmDialog.setTitle(R.string.tip);
                        deleteConfirmDialog.setMessage(getString(R.string.widget_delete_alert_message));
                        deleteConfirmDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener)null);
                        deleteConfirmDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), new DeleteClickListener(this));
                        deleteConfirmDialog.setCanceledOnTouchOutside(true);
                    }
                    deleteConfirmDialog.show();
                    return true;
                }
            }
        } else if (builder == deleteDialogBuilder) {
            switch (resItemId) {
                case 0: {
                    String appId = this.appId;
                    String msgId = this.msgId;

                    AppMsgManager mgr = AppMsgManager.getInstance(getActivity().getApplicationContext());
                    // Deletes by parent message id, using the stored ids for the current user.
                    mgr.deleteByParentMsgId(getActivity(), appId, msgId, UserInfo.getInstance().getUserId(), true);

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Called from DeleteClickListener with the fields appId and msgId; it deletes through
     * AppMsgManager for the current user.
     */
    protected final void deleteMessage(String appId, String msgId) {
        AppMsgManager.getInstance(getActivity().getApplicationContext()).deleteFailedMessage(msgId, appId, UserInfo.getInstance().getUserId());
	}
}
