/*
 * Shows the user's contacts in a pull-to-refresh list, where a pull from the top asks for a full
 * refresh. createListWrapper wires up the pull list, sets its labels and shows the stored
 * last-refresh time. onActivityCreated registers a content observer on the contacts URI and sends
 * a refresh request. refreshContacts sends through a DirectMessageSender that is created on first
 * use with this fragment as its listener. Either result callback then shows a success banner and
 * saves and shows the refresh time, or shows a failure toast, and then ends the pull animation.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.CrUris;
import cn.rallatra.mforce.logic.db.UserSetting;
import cn.rallatra.mforce.logic.PreferenceUtils;
import cn.rallatra.mforce.ui.fragment.ListAccessor;
import cn.rallatra.mforce.ui.view.CustomToastView;
import cn.rallatra.mforce.utils.DirectMessageListener;
import cn.rallatra.mforce.utils.DirectMessageSender;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.StatusListener;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.widget.base.popupmenu.BasePopupMenu;
import cn.soldalix.mforce.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Calendar;

public final class ContactListFragment extends TitleBarFragment
    implements View.OnClickListener, StatusListener, DirectMessageListener, cn.rallatra.mforce.widget.base.popupmenu.OnPopupMenuItemClickListener,
        PullToRefreshBase.OnRefreshListener, PullToRefreshBase.OnPullEventListener {

    /**
     * Set in onStart when the role found differs from the last role seen.
     */
    private boolean needsReload;
    /**
     * Created on the first refresh and reused after that; onDestroyView destroys it and clears the
     * field.
     */
    private cn.rallatra.mforce.utils.DirectMessageSender refreshTask;
    /**
     * The pull wrapper, assigned in createListWrapper; every later method that touches it relies
     * on that having run first.
     */
    private PullToRefreshListView listView;
    private View addButton;
    /**
     * A banner created on the first successful refresh, added below the title bar, and reused on
     * later refreshes.
     */
    private CustomToastView toastView;
    /**
     * Package-visible so that ContactsChangeObserver can set it back to true, which makes the next
     * onStart check the user role again.
     */
    boolean firstStart = true;
    private ContactsChangeObserver contactObserver;
    private cn.rallatra.mforce.widget.base.popupmenu.StringPopupMenu searchWidget;
    /**
     * The last role seen by onStart; it starts at 0, and refreshContacts checks it for role 2.
     */
    private int lastRole = 0;

    /**
     * Stores flags 94209 directly under get_flags, the same key that TitleBarFragment.setFlags
     * writes.
     */
    public static ContactListFragment newInstance() {
        Bundle args = new Bundle();
        args.putInt("get_flags", 94209);
        ContactListFragment f = new ContactListFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Shows only hour and minute when ts falls on the current calendar day, and month, day and
     * time otherwise. The check compares both year and day of year, so the same day number in
     * another year counts as a different day.
     */
    private void updateLastRefreshLabel(long ts) {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.YEAR);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        // The calendar is moved to ts only after today's year and day have been read from it; the
        // label is then formatted from the moved calendar.
        calendar.setTimeInMillis(ts);
        int d2 = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        if(today == d2 && dayOfYear == day){
        	listView.setLastUpdatedLabel(getString(R.string.pull_to_refresh_contact_last_update_time, TimeFormatUtil.formatHourMinute(calendar.getTime())));
        }
        else{
        	listView.setLastUpdatedLabel(getString(R.string.pull_to_refresh_contact_last_update_time, TimeFormatUtil.formatMonthDayTime(calendar.getTime())));
        }
    }

    @Override
    public final void onStatus(MessageSender sender, int status, String desc, Intent i) {
        // Status 0 means success; any other status only shows a failure toast.
        if(status == 0){
            if(toastView == null){
                ViewGroup viewGroup = (ViewGroup)getView().findViewById(R.id.window);
                toastView = new CustomToastView(getActivity());
                android.widget.RelativeLayout.LayoutParams layoutParams =
                    new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(android.widget.RelativeLayout.BELOW, R.id.title_bar);
                viewGroup.addView(toastView, layoutParams);
            }
            toastView.show(getString(R.string.contact_list_refresh_successful));
            toastView.fadeOut();
            // The saved time is taken when the callback runs, not when the request was sent, and
            // it is stored under the current user's id.
            long refreshTime = System.currentTimeMillis();
            PreferenceUtils.saveContactsRefreshTime(getActivity(), refreshTime, UserInfo.getInstance().getUserId());
            updateLastRefreshLabel(refreshTime);
        } else {
            showShortToast(R.string.contact_list_refresh_failed);
        }
        // Runs in both branches, so the pull header always leaves its refreshing state.
        listView.onRefreshComplete();
    }

    @Override
    public final void onResult(DirectMessageSender sender, int errorCode, String desc, Intent result) {
        if(errorCode == 0){
            if(toastView == null){
                ViewGroup viewGroup = (ViewGroup)getView().findViewById(R.id.window);
                toastView = new CustomToastView(getActivity());
                android.widget.RelativeLayout.LayoutParams layoutParams =
                    new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(android.widget.RelativeLayout.BELOW, R.id.title_bar);
                viewGroup.addView(toastView, layoutParams);
            }
            toastView.show(getString(R.string.contact_list_refresh_successful));
            toastView.fadeOut();
            long refreshTime = System.currentTimeMillis();
            PreferenceUtils.saveContactsRefreshTime(getActivity(), refreshTime, UserInfo.getInstance().getUserId());
            updateLastRefreshLabel(refreshTime);
        } else {
            showShortToast(R.string.contact_list_refresh_failed);
        }
        listView.onRefreshComplete();
    }

    @Override
    public final void onPopupMenuItemClick(BasePopupMenu basePopupMenu, int i, Object obj) {
        // Passes the menu and the chosen index to the default service's picker.
        AppConfig.defaultService.startPicker(this, basePopupMenu, i);
    }

    @Override
    public final void onRefresh(PullToRefreshBase pullToRefreshBase) {
        // The pull from the top starts the refresh (message 783).
        refreshContacts();
    }

    @Override
    public final void onPullEvent(PullToRefreshBase ptrb, PullToRefreshBase.State oldState, PullToRefreshBase.Mode oldMode) {
        // Hides the keyboard when the reported state is pull-to-refresh or refreshing.
        if(oldState == PullToRefreshBase.State.PULL_TO_REFRESH || oldState == PullToRefreshBase.State.REFRESHING){
            cn.rallatra.android.framework.util.UiUtil.hideSoftInput(getActivity(), getView());
        }
    }

    @Override
    protected final ListAccessor createListWrapper(View rootView) {
        // The wrapper is kept in listView for the later callbacks, while the inner ListView goes
        // to the delegate.
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView)rootView.findViewById(R.id.list);
        listView = pullToRefreshListView;
        ListView list = pullToRefreshListView.getRefreshableView();
        pullToRefreshListView.setOnPullEventListener(this);
        pullToRefreshListView.x();
        pullToRefreshListView.h();
        pullToRefreshListView.y();
        pullToRefreshListView.A();
        // Only a pull from the top refreshes; onSearchTextChanged turns this mode off and
        // restoreList turns it back on.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setPullLabel(getString(R.string.pull_to_refresh_contact_pull_label));
        pullToRefreshListView.setReleaseLabel(getString(R.string.pull_to_refresh_contact_release_label));
        pullToRefreshListView.setRefreshingLabel(getString(R.string.pull_to_refresh_contact_refreshing_label));
        // The stored last-refresh time is read as text. An empty value is skipped, and a value
        // that does not parse as a long is ignored, so the label stays as it is.
        String lastRefreshContactTime = UserSetting.queryValue(getActivity(), UserInfo.getInstance().getUserId(), "last_refresh_contacts_timestamp");
        if(!StringUtil.isEmpty(lastRefreshContactTime)){
            try {
                updateLastRefreshLabel(Long.parseLong(lastRefreshContactTime));
            } catch(NumberFormatException e) {
            }
        }
        return new PullToRefreshContactListDelegate(pullToRefreshListView, list);
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.pull_contact_list;
    }

    @Override
    public final void onSearchTextChanged(String text) {
        super.onSearchTextChanged(text);
        // Pulling is disabled while the list shows search results.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public final void restoreList() {
        super.restoreList();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The Handler is tied to the calling thread, so onChange runs there; passing true also
        // reports changes to descendant URIs.
        contactObserver = new ContactsChangeObserver(this, new Handler());
        getActivity().getContentResolver().registerContentObserver(CrUris.crUri, true, contactObserver);
        // Asks for a refresh as soon as the screen is created, without waiting for the user to
        // pull.
        ContactManager.sendRefreshRequest();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()){
            case R.id.title_right_btn: 
                startActivity(AddPersonInto.createChooseOrgIntent(getActivity()));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if(contactObserver != null){
            // This pairs with the registration in onActivityCreated, so the resolver stops holding
            // the observer once the view is gone.
            getActivity().getContentResolver().unregisterContentObserver(contactObserver);
            contactObserver = null;
        }
        if(searchWidget != null){
            searchWidget.refresh();
            searchWidget = null;
        }
        if(refreshTask != null){
            refreshTask.destroy();
            refreshTask = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The role is checked only while firstStart is true; the content observer sets it to true
        // again when contacts change.
        if(firstStart){
            firstStart = false;
            int role = AppConfig.defaultService.getUserRole(this);
            // Role 0 hides the add button and any other role shows it; addButton is assigned in
            // onViewCreated, which runs before onStart.
            if(role != 0){
                addButton.setVisibility(android.view.View.VISIBLE);
            } else {
                addButton.setVisibility(android.view.View.GONE);
            }
            if(role != lastRole){
                needsReload = true;
            }
            lastRole = role;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The school edition gets a text button and other editions an add icon; both get this
        // fragment as their click listener, so title_right_btn reaches onClick.
        if(AppConfig.edition == Versions.SCHOOL){
            addButton = cn.rallatra.mforce.utils.UiUtils.setTitleRightButton(getView(), this);
            ((TextView)addButton).setText(R.string.contact_list_action_add_persons);
        } else {
            addButton = cn.rallatra.mforce.utils.UiUtils.setupTitleRightImageButton(getView(), this, R.drawable.ic_add);
        }
        // The outer pull wrapper and the inner list get different background colours.
        listView.setBackgroundColor(getResources().getColor(R.color.bg_pull_list_header_footer));
        listView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.bg_pull_list_inside));
    }

    public final void refreshContacts() {
        // Role 2 gets a hint that a full refresh may involve a lot of data.
        boolean sendLargeDataHint = lastRole == 2;
        Bundle param = new Bundle();
        param.putBoolean("re_new", true);
        param.putString("user_id", UserInfo.getInstance().getUserId());
        // The sender is created once and reused for later pulls, until onDestroyView destroys it.
        if(refreshTask == null){
            refreshTask = new DirectMessageSender(getActivity(), this);
        }
        // Each send gets a fresh random id from AppMsgManager, and the result comes back through
        // this fragment as the sender's listener.
        refreshTask.sendMessage(783, param, AppMsgManager.randomId(), false, true);
        if(sendLargeDataHint){
            showShortToast(R.string.contact_list_refresh_system_admin_large_data);
        }
    }
}
