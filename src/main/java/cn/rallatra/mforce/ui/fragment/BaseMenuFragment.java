/*
 * Shows the app's menu as an expandable list and opens the fragment that belongs to each tapped
 * entry in the content frame. A loader with id 0 supplies the menu groups; onLoadFinished appends
 * a fixed group holding "login" and "check_update", hands everything to the adapter and expands
 * every group. handleMenuItem, openMenu and selectMenu all set menuId first and then call
 * createFragment, which maps the id or the item's action protocol to a fragment; showFragment
 * clears the back stack and adds that fragment. A content observer on message type "2001" and the
 * "check_update" request feed results back through handleMessage and onDelayedResult.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.extend.school.logic.protocol.data.ProtocolInfo;
import cn.rallatra.mforce.logic.AppMenuManager;
import cn.rallatra.mforce.logic.UpdateManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.MsgInfoManager;
import cn.rallatra.mforce.logic.db.AppMenuInfo;
import cn.rallatra.mforce.logic.db.AppMenuType;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.BehaviorRecord;
import cn.rallatra.mforce.logic.db.MsgExtra;
import cn.rallatra.mforce.logic.loader.ConversationGroupLoader;
import cn.rallatra.mforce.logic.loader.ShowCfgHolder;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.ui.AppBehaviorContactListFragment;
import cn.rallatra.mforce.ui.CustomerListFragment;
import cn.rallatra.mforce.ui.ShareHsInfo;
import cn.rallatra.mforce.ui.ShareVCInfo;
import cn.rallatra.mforce.ui.UpdateDetail;
import cn.rallatra.mforce.ui.adapter.UserAppListAdapter;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ComponentSwitch;
import cn.rallatra.mforce.utils.DialogCallback;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class BaseMenuFragment extends ProgressDialogFragment implements LoaderManager.LoaderCallbacks,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener, DialogCallback {
    /**
     * Built with this fragment as its callback, so messages posted to it, including those from
     * contentObserver, arrive in handleMessage.
     */
    private Handler messageHandler = new Handler(this);
    /**
     * Created in onActivityCreated; until then it is null, which is why updateSelection and
     * openMenu check it before use.
     */
    private UserAppListAdapter adapter;
    private ContentMessageObserver contentObserver;
    private ExpandableListView listView;
    /**
     * Set in onCreate from the "in_dual_panel" argument and true when that argument is absent; it
     * decides whether selections are highlighted and whether the menu closes itself after a tap.
     */
    protected boolean dualPanel;
    /**
     * The id of the menu entry last opened; it is compared against new taps to skip reopening the
     * same entry, and showFragment reads it to start the BackgroundTask.
     */
    protected String menuId;
    /**
     * Together with selectedItem, holds a dual-panel tap that onChildClick held back because the
     * content area was handling back navigation.
     */
    protected View selectedView;
    protected AppMenuInfo selectedItem;
    /**
     * Created on the first "check_update" tap and reused, then dismissed and cleared in
     * onDestroyView.
     */
    private ProgressDialog progressDialog;

    public BaseMenuFragment() {
    }

    /**
     * Passes "in_dual_panel" as false explicitly, because onCreate treats a missing argument as
     * dual panel.
     */
    public static BaseMenuFragment newInstance() {
        BaseMenuFragment fragment = new BaseMenuFragment();
        Bundle args = new Bundle();
        args.putBoolean("in_dual_panel", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when nothing matches, so every caller checks the result before showing it. The
     * fixed ids are tested first and need no menuItemInfo, which is why openMenu and selectMenu
     * may pass null for "505050"; any other id reads the item's action, parses it with
     * ProtocolInfo and branches on the protocol type.
     */
    private static Fragment createFragment(Context context, String menuId, AppMenuInfo menuItemInfo, boolean dualPanel, String userId) {
        Fragment fragment = null;
        if("505050".equals(menuId)) {
            fragment = AppConfig.createDefaultMenuFragment();
        } else if("515151".equals(menuId)) {
            fragment = MessageCenterFragment.newInstance(dualPanel);
        } else if ("10001".equals(menuId)) {
            fragment = ToDoCenterFragment.newInstance();
        } else if ("10002".equals(menuId)) {
            fragment = AppConfig.createExtraMenuFragment();
        } else if ("1132".equals(menuId)) {
            fragment = IpCameraListFragment.newInstance();
        } else if ("login".equals(menuId)) {
            fragment = LoginMenuFragment.newInstance(dualPanel, null);
        } else {
            // Reaching this branch means menuId is none of the fixed ids above, so menuItemInfo
            // must be non-null here.
            String protocol = menuItemInfo.getAction();
            if(!StringUtil.isEmpty(protocol)) {
                ProtocolInfo protocolInfo = ProtocolInfo.parse(protocol);
                if(protocolInfo != null) {
                    String type = protocolInfo.getType();
                    String typeId = protocolInfo.getTypeId();
                    String typeTitle = protocolInfo.getTypeTitle();
                    if("URL".equals(type)) {
                        fragment = WebPageFragment.newInstance(typeTitle, typeId);
                    }else
                    if("WINDOW".equals(type) || "WINDOW:id:".equals(type)) {
                        // The third argument is true only when the entry's id is "1002".
                        fragment = SchoolListFragment.newInstance(typeId, typeTitle,"1002".equals(menuId));
                    } else if("REPLYWIN".equals(type)) {
                        fragment = MessageInputFragment.newInstanceWithParent(typeId, typeTitle);
                    } else if("LISTWINDOW".equals(type)) {
                        fragment = HomeVisitorFragment.newInstance(typeId, typeTitle);
                    }else if("BEHAVIOUR".equals(type)) {
                        // For "1002" the school list is built from the item's own name rather than
                        // the protocol title.
                        if("1002".equals(menuId) && menuItemInfo != null) {
                            fragment = SchoolListFragment.create(typeId, menuItemInfo.getName());
                        } else {
                            ProgressDialogFragment subMenuFragment = null;
                            AppRecord appRecord = null;
                            // This test always passes here, because "505050" was handled by the
                            // first branch, so an AppRecord is always loaded and a missing one
                            // ends the method with null.
                            if(!"505050".equals(menuId)) {
                                if((appRecord = AppRecord.load(context, menuId, userId)) == null) {
                                    return null;
                                }
                            }
                            if(typeId == null) {
                                AppLogger.logWarning("BaseMenuFragment", "App behaviorId is Null.");
                            } else {
                                // Three behavior ids map straight to their own list or edit
                                // fragments; any other id falls through to the BehaviorRecord
                                // lookup below.
                                if("4040401".equals(typeId)){
                                    subMenuFragment = CustomerListFragment.newInstanceForBehavior(typeId);
                                } else if("4040403".equals(typeId)){
                                    subMenuFragment = AppBehaviorContactListFragment.newInstanceForBehavior(typeId);
                                } else if("4040402".equals(typeId)){
                                    subMenuFragment = EditCustomerFragment.newForBehavior(true, typeId);
                                }
                                if(subMenuFragment != null) {
                                    fragment = subMenuFragment;
                                } else if(BehaviorRecord.exists(context, typeId, userId)) {
                                    String appId = appRecord.getAppId();
                                    int linked = appRecord.getLink();
                                    String hostAppId = appRecord.getLinkToAppId();

                                    // A linked record opens the window under its host app id, but
                                    // only if that id is non-empty and not "0". Example: link 1
                                    // with hostAppId "0" gives WindowFragment.newInstance(appId,
                                    // typeId), the same as an unlinked record.
                                    if(linked == 1){
                                        if (!StringUtil.isEmpty(hostAppId) && !"0".equals(hostAppId)) {
                                            fragment = WindowFragment.newInstance(hostAppId, typeId, appId);
                                        }else{
                                            fragment = WindowFragment.newInstance(appId, typeId);
                                        }
                                    }else{
                                        fragment = WindowFragment.newInstance(appId, typeId);
                                    }
                                } else {
                                    AppLogger.logWarning("BaseMenuFragment", String.format("App behavior[id: %s] not found.", typeId));
                                }
                            }
                        }
                    }
                }
            }
        }
        return fragment;
    }

    /**
     * Marks the fragment as dual panel only if its arguments don't already say otherwise, so a
     * fragment built with an explicit false keeps it. The whole back stack is popped first, so at
     * most one menu fragment sits in content_frame, and it goes onto the back stack so back
     * removes it.
     */
    private void showFragment(FragmentManager fragmentManager, Fragment fragment, boolean dualPanel) {
        if(dualPanel) {
            Bundle fragments;
            if((fragments = fragment.getArguments()) == null) {
                fragments = new Bundle();
                fragment.setArguments(fragments);
            }

            if(!fragments.containsKey("in_dual_panel")) {
                fragments.putBoolean("in_dual_panel", true);
            }
        }

        if(fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        // Reads the field menuId, not a parameter, so callers must assign this.menuId before
        // calling; the listed ids never start the BackgroundTask, and it only starts while the
        // user has a token.
        if(!StringUtil.isEmpty(menuId) && !"505050".equals(menuId) && !"515151".equals(menuId) && !"10002".equals(menuId) && !"404040".equals(menuId) && !"1002".equals(menuId) && !"1004".equals(menuId)) {
            if(UserInfo.getInstance().getToken() != null) {
                String userId = UserInfo.getInstance().getUserId();
                String menuId = this.menuId;
                if(menuId != null) {
                    (new BackgroundTask(this, menuId, userId)).start();
                }
            }
        }
    }

    /**
     * Stores the id in every mode but redraws the highlight only in dual panel once the adapter
     * exists.
     */
    private void updateSelection(String menuId) {
        this.menuId = menuId;
        if(dualPanel && adapter != null) {
            adapter.setHighlightId(menuId);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Asks the menu manager to refresh only when a user id is known.
     */
    private void refreshUserState() {
        if(UserInfo.getInstance().getUserId() != null) {
            AppMenuManager.requestRefresh(false);
        }

    }

    /**
     * Loader id 0 is the one onCreateLoader builds and onDestroyView destroys.
     */
    protected void initMenuLoader(Bundle savedInstanceState) {
        getLoaderManager().initLoader(0, savedInstanceState, this);
    }

    /**
     * Does nothing while the fragment is detached. "check_update" starts a version request whose
     * result comes back through the weak callback; any other id opens its fragment unless it is
     * already the current menu.
     */
    protected final void handleMenuItem(AppMenuInfo menuItemInfo, View view) {
        if(isAdded()) {
            String menuId = menuItemInfo.getAppId();
            if ("check_update".equals(menuId)) {
                UpdateManager updateManager = new UpdateManager(getActivity());
                // The spinner is only shown when the request was actually issued; a false return
                // leaves the screen unchanged.
                if (updateManager.requestVersionUpdate(new WeakResultCallback(this))) {
                    if (progressDialog == null) {
                        progressDialog = UiUtils.createProgressDialog(getActivity());
                    }

                    ProgressDialog dialog = progressDialog;
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setMessage(getString(R.string.settings_checking_update));
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            } else {
                Fragment fragment = null;

                // Re-tapping the current entry skips creating a fragment, so fragment stays null
                // below.
                if (!StringUtil.equalsNonNull(menuId, this.menuId)) {
                    // Assigned before createFragment and showFragment because showFragment reads
                    // this field for the BackgroundTask.
                    this.menuId = menuId;
                    fragment = createFragment(getActivity(), menuId, menuItemInfo, dualPanel, UserInfo.getInstance().getUserId());
                    if (fragment != null) {
                        showFragment(getFragmentManager(), fragment, dualPanel);
                    }

                    adapter.setHighlightId(menuId);
                }

                // In single panel the menu gets out of the way: a new fragment is passed to
                // FragmentPopHandler, and otherwise, as on a re-tap or an unmatched id, the
                // activity gets a back press.
                if (!dualPanel) {
                    if (fragment != null) {
                        new FragmentPopHandler(this).scheduleCheck(fragment);
                    } else {
                        getActivity().onBackPressed();
                    }
                } else {
                    // Update highlight item.
                    adapter.setSelectedView(view);
                }
            }
        }

    }

    /**
     * Appends one more group to the list passed in, named by R.string.app_menu_other and holding
     * "login" and "check_update". Its status is set to "h" only when no groups were loaded; groups
     * must be non-null because add is called on it.
     */
    protected void addMenuGroups(List<ShowCfgHolder> groups) {
        ShowCfgHolder groupHolder = new ShowCfgHolder();
        AppMenuType type = new AppMenuType();
        type.setName(getString(R.string.app_menu_other));
        if(groups == null || groups.isEmpty()) {
            type.setStatus("h");
        }

        groupHolder.setRuleConfig(type);
        groups.add(groupHolder);
        List<AppMenuInfo> menus = new ArrayList<AppMenuInfo>();
        AppMenuInfo info = new AppMenuInfo();
        info.setAppId("login");
        info.setName(getString(R.string.app_menu_login));
        menus.add(info);
        info = new AppMenuInfo();
        info.setAppId("check_update");
        info.setName(getString(R.string.app_menu_check_update));
        menus.add(info);
        groupHolder.setRuleItems(menus);
    }

    @Override
    public boolean interceptConfirm(Context context) {
        return false;
    }

    @Override
    public boolean onDialogDismissed(Context context) {
        return false;
    }

    protected void setupViews() {
    }

    /**
     * Gives the user id only while a non-empty token exists, and "" otherwise, so the loader never
     * gets null.
     */
    protected String getUserId() {
        String userId = "";
        UserInfo userInfo = UserInfo.getInstance();
        if(userInfo != null && !StringUtil.isEmpty(userInfo.getToken())) {
            userId = userInfo.getUserId();
        }

        return StringUtil.isEmpty(userId) ? "" : userId;
    }

    /**
     * Subclasses return false to stop onLoadFinished from selecting the first entry.
     */
    protected boolean shouldAutoSelect() {
        return true;
    }

    protected final UserAppListAdapter getAdapter() {
        return adapter;
    }

    /**
     * When a subclass returns true, onLoadFinished enables the share components for the entries it
     * finds.
     */
    protected boolean isShareEnabled() {
        return false;
    }

    /**
     * Opens a menu from outside the list. It returns false while any back-stack entry exists or
     * when the id has no stored AppMenuInfo for this user; otherwise it returns true even if
     * createFragment gave null and nothing was shown.
     */
    public final boolean openMenu(Context context, FragmentManager fragmentManager, String menuId, boolean dualPanel, String userId) {
        boolean success;
        if(fragmentManager.getBackStackEntryCount() > 0) {
            success = false;
        } else {
            AppMenuInfo menuItem = null;
            // "505050" needs no stored item because createFragment handles it without one.
            if(!"505050".equals(menuId)) {
                if((menuItem = AppMenuInfo.findByAppId(context, menuId, userId)) == null) {
                    return false;
                }
            }

            Fragment menuFragment;
            this.menuId = menuId;
            if((menuFragment = createFragment(context, menuId, menuItem, dualPanel, userId)) != null) {
                showFragment(fragmentManager, menuFragment, dualPanel);
            }

            // The highlight is only refreshed when the fragment is attached and its adapter has
            // been built.
            if(dualPanel && isAdded() && adapter != null) {
                adapter.setHighlightId(this.menuId);
                adapter.notifyDataSetChanged();
            }

            success = true;
        }

        return success;
    }

    /**
     * Same as openMenu but uses this fragment's own activity, fragment manager, panel mode and
     * user. It returns false while detached or while the back stack is non-empty.
     */
    public final boolean selectMenu(String menuId) {
        boolean selected;
        if(!isAdded()) {
            selected = false;
        } else if(getFragmentManager().getBackStackEntryCount() > 0) {
            selected = false;
        } else {
            AppMenuInfo menuItem = null;
            if(!"505050".equals(menuId)) {
                if((menuItem = AppMenuInfo.findByAppId(getActivity(), menuId, getUserId())) == null) {
                    return false;
                }
            }

            Fragment menuFragment;
            this.menuId = menuId;
            if((menuFragment = createFragment(getActivity(), menuId, menuItem, this.dualPanel, UserInfo.getInstance().getUserId())) != null) {
                this.showFragment(this.getFragmentManager(), menuFragment, this.dualPanel);
            }

            updateSelection(menuId);
            selected = true;
        }

        return selected;
    }

    protected final ExpandableListView getListView() {
        return listView;
    }

    /**
     * Request 512 dismisses the spinner and then shows exactly one outcome. Example: status 2,
     * code 1 and a first version with a download URI open the update detail screen; an empty URI
     * or an empty version list shows "no update"; any other status or code shows the error toast.
     */
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        switch (result.getRequest().getId()) {
            case 512: {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                boolean handled = false;
                if (result.getStatus() == 2) {
                    CheckVersionUpdateResp resp = (CheckVersionUpdateResp) result.getData();
                    if (resp != null && resp.getCode() == 1) {
                        List<CheckVersionUpdateResp.VersionInfo> infoList;
                        if ((infoList = resp.getVersions()) != null && !infoList.isEmpty()) {
                            CheckVersionUpdateResp.VersionInfo info = infoList.get(0);
                            if (!StringUtil.isEmpty(info.getDownloadUri())) {
                                startActivity(UpdateDetail.createOptionalUpdateIntent(getActivity(), info));
                                handled = true;
                            } else {
                                showLongToast(R.string.settings_no_client_update);
                                handled = true;
                            }
                        } else {
                            showLongToast(R.string.settings_no_client_update);
                            handled = true;
                        }
                    }
                }

                if (!handled) {
                    showLongToast(R.string.settings_err_check_update);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean handled;
        switch (message.what) {
            case 1:
                handled = false;
                if (isAdded()) {
                    FragmentActivity activity = getActivity();
                    String userId = UserInfo.getInstance().getUserId();
                    if (MsgExtra.existsByTypeAndParent(activity, "2001", "", userId)) {
                        refreshUserState();
                    }
                    handled = true;
                }
                break;

            default:
                handled = super.handleMessage(message);
                break;
        }

        return handled;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new UserAppListAdapter(getActivity(), dualPanel);
        adapter.setHighlightId(menuId);
        listView.setAdapter(adapter);
        initMenuLoader(savedInstanceState);
        refreshUserState();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AppMenuInfo appMenuInfo = this.adapter.childAt(groupPosition, childPosition);
        if(this.dualPanel && !StringUtil.equalsNonNull(this.menuId, appMenuInfo.getAppId())) {
            FragmentManager fragmentManager = this.getFragmentManager();
            if(fragmentManager != null && UiUtils.isContentManagerBackHandled(fragmentManager)) {
                this.selectedItem = appMenuInfo;
                this.selectedView = v;
                return true;
            }

            this.adapter.setSelectedView(v);
        }

        UiUtil.hideSoftInput(this.getActivity(), v.getWindowToken());
        this.handleMenuItem(appMenuInfo, v);
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        this.dualPanel = true;
        if((bundle = this.getArguments()) != null && bundle.containsKey("in_dual_panel")) {
            this.dualPanel = bundle.getBoolean("in_dual_panel");
        }

    }

    @Override
    public Loader onCreateLoader(int loaderId, Bundle arg) {
        ConversationGroupLoader loader;
        switch (loaderId) {
            case 0:
                loader = new ConversationGroupLoader(getActivity(), this.getUserId());
                break;
            default:
                loader = null;
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_app_list, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        }

        getLoaderManager().destroyLoader(0);
        if(this.progressDialog != null) {
            if(this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }

            this.progressDialog = null;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return true;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case 0: {
                List<ShowCfgHolder> list;
                if((list = (List) data) == null || list.isEmpty()) {
                    list = new ArrayList<ShowCfgHolder>();
                }

                FragmentActivity activity;
                int role;
                // For each loaded entry with id "818181" the ShareHsInfo component is enabled;
                // entries with id "919191" enable ShareVCInfo unless the user role is 13.
                // Components are only ever enabled here, never disabled.
                if(isShareEnabled()) {
                    activity = getActivity();
                    role = UserManager.getUserRole();
                    for(ShowCfgHolder holder : list) {
                        List<AppMenuInfo> menus = holder.getRuleItems();
                        if(menus != null && !menus.isEmpty()) {
                            for(AppMenuInfo menuInfo : menus) {
                                if("818181".equals(menuInfo.getAppId())) {
                                    ComponentSwitch.setComponentEnabled(activity, ShareHsInfo.class, true);
                                } else if("919191".equals(menuInfo.getAppId()) && 13 != role) {
                                    ComponentSwitch.setComponentEnabled(activity, ShareVCInfo.class, true);
                                }
                            }
                        }
                    }
                }

                addMenuGroups(list);
                // list.get(0) can't fail, because addMenuGroups added a group. With no loaded
                // groups the first item is "login". Only the dual panel shows a selection; in a
                // single panel a selected entry could not be opened by a tap.
                if(dualPanel && shouldAutoSelect()) {
                    ShowCfgHolder itemInfo = list.get(0);
                    if(itemInfo != null) {
                        List<AppMenuInfo> menuList = itemInfo.getRuleItems();
                        if(menuList != null && !menuList.isEmpty()) {
                            AppMenuInfo menuItemInfo = menuList.get(0);
                            if(menuItemInfo != null) {
                                updateSelection(menuItemInfo.getAppId());
                            }
                        }
                    }
                }

                adapter.setGroups(list);
                adapter.notifyDataSetChanged();
                int count = adapter.getGroupCount();

                // Expands every group, including the one added by addMenuGroups, each time new
                // data arrives.
                for(int i = 0; i < count; ++i) {
                    if(!listView.isGroupExpanded(i)) {
                        listView.expandGroup(i);
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ExpandableListView) view.findViewById(R.id.list);
        listView.setOnChildClickListener(this);
        listView.setOnGroupClickListener(this);
        setupViews();
        contentObserver = new ContentMessageObserver(messageHandler);
        getActivity().getContentResolver().registerContentObserver(MsgInfoManager.msgTypeUri("2001"), false, this.contentObserver);
    }
}
