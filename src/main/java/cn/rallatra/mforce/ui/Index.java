/*
 * Runs the main home screen: a message center in the content frame and an app list menu, shown
 * either in a sliding menu or, when the layout has a dual_panel view, as a fixed side panel. Each
 * launch intent is first checked for a forced login or a finish, and the screen is built only when
 * neither applies. It then loads the user's home-page app, checks for updates and handles any jump
 * request. The dualPanel flag is set in onCreate and read by the other methods. In dual panel
 * mode, screens started from fragments open as fragments in the content frame instead of as new
 * activities.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.extend.school.ui.ActivatedInfo;
import cn.rallatra.mforce.extend.school.ui.ActivatedRank;
import cn.rallatra.mforce.extend.school.ui.AddParent;
import cn.rallatra.mforce.extend.school.ui.AddPickUpCard;
import cn.rallatra.mforce.extend.school.ui.AddStudent;
import cn.rallatra.mforce.extend.school.ui.AddTeacher;
import cn.rallatra.mforce.extend.school.ui.ClassInfoManage;
import cn.rallatra.mforce.extend.school.ui.ClassParent;
import cn.rallatra.mforce.extend.school.ui.ConfirmLeaveSchool;
import cn.rallatra.mforce.extend.school.ui.ConfirmToSchool;
import cn.rallatra.mforce.extend.school.ui.ContactOpenInfo;
import cn.rallatra.mforce.extend.school.ui.ContactUnOpenInfo;
import cn.rallatra.mforce.extend.school.ui.EditStudent;
import cn.rallatra.mforce.extend.school.ui.EditStudentParent;
import cn.rallatra.mforce.extend.school.ui.EditTeacher;
import cn.rallatra.mforce.extend.school.ui.MessageActivate;
import cn.rallatra.mforce.extend.school.ui.MessageOpen;
import cn.rallatra.mforce.extend.school.ui.ModifyMultiClass;
import cn.rallatra.mforce.extend.school.ui.ModifyMultiOrg;
import cn.rallatra.mforce.extend.school.ui.PickUpCard;
import cn.rallatra.mforce.extend.school.ui.SchoolSelectContactList;
import cn.rallatra.mforce.extend.school.ui.SelectCardType;
import cn.rallatra.mforce.extend.school.ui.SelectClassParent;
import cn.rallatra.mforce.extend.school.ui.SelectContactGroupList;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.extend.school.ui.SelectMultiClass;
import cn.rallatra.mforce.extend.school.ui.SelectMultiOrg;
import cn.rallatra.mforce.extend.school.ui.SelectOrgPerson;
import cn.rallatra.mforce.extend.school.ui.SelectParentDelegate;
import cn.rallatra.mforce.extend.school.ui.SelectPersonList;
import cn.rallatra.mforce.extend.school.ui.select.SelectOrgFragment;
import cn.rallatra.mforce.extend.school.ui.SetSelfOrganization;
import cn.rallatra.mforce.extend.school.ui.SettingDelegate;
import cn.rallatra.mforce.extend.school.ui.StudentInfoEditor;
import cn.rallatra.mforce.extend.school.ui.TeacherInfo;
import cn.rallatra.mforce.logic.AppManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.StatusNotifier;
import cn.rallatra.mforce.logic.UpdateManager;
import cn.rallatra.mforce.logic.UpdateNotifier;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp.VersionInfo;
import cn.rallatra.mforce.ui.base.MFExtendFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MessageCenterFragment;
import cn.rallatra.mforce.ui.fragment.UserAppListFragment;
import cn.rallatra.mforce.utils.CheckUpdateUtil;
import cn.rallatra.mforce.utils.DialogCallback;
import cn.rallatra.mforce.utils.Releasable;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * Receives three callbacks: confirm and dialog-dismiss callbacks forwarded to the menu fragment,
 * release() for plain back navigation, and the sliding menu's open event used to throttle app
 * refreshes.
 */
public class Index extends MFExtendFragmentActivity implements Releasable, DialogCallback, SlidingMenu.OnOpenedListener {
    /**
     * True only when the inflated layout contains R.id.dual_panel. It stays false if onCreate
     * returns early, so every dual-panel branch is then skipped.
     */
    private boolean dualPanel;

    /**
     * Created only in single-panel mode, so it is null in dual panel mode and when onCreate ends
     * early; onBackPressed checks for null for that reason.
     */
    private SlidingMenu slidingMenu;
    /**
     * Holds the SystemClock.uptimeMillis() value of the last refresh request, starting at 0, which
     * onOpened compares against a 60000 ms window.
     */
    private long lastRefreshTime;

    public static Intent createIntent(Context context, String app, Intent intent) {
        return IndexV2.createJumpIntent(context, app, intent);
    }

    /**
     * Acts only when the jump_to extra is true. A nested Intent under the "intent" key is
     * launched; otherwise the menu fragment is asked to show the app named by app_id.
     */
    private void handleJumpIntent(Intent intent) {
        if (intent.getBooleanExtra("jump_to", false)) {
            String appId = intent.getStringExtra("app_id");
            Intent jump = intent.getParcelableExtra("intent");
            if(jump != null) {
                if(dualPanel) {
                    // Going through startActivityFromFragment lets a known screen open as a
                    // fragment in the content frame. With a null fragment and request code -1, no
                    // target fragment is set.
                    startActivityFromFragment((Fragment) null, jump, -1);
                }else {
                    startActivity(jump);
                }
            }else {
                // If the menu fragment is missing or not yet added, the app_id is dropped with no
                // retry.
                UserAppListFragment fragment = (UserAppListFragment)getSupportFragmentManager().findFragmentById(R.id.menu_frame);
                if(fragment != null && fragment.isAdded()) {
                    fragment.showAppById(appId);
                }
            }
        }
    }

    /**
     * Returns true when the intent led to a login redirect or a finish, so onCreate skips building
     * the UI. The login check comes before nav_code. For example, nav_code 1 goes to login and
     * finishes, 2 only finishes, and any other value, or no nav_code, returns false.
     */
    private boolean handleLaunchIntent(Intent intent) {
        boolean handled = true;
        
        // Runs before any redirect, so the delete broadcast goes out even when the activity then
        // finishes.
        if(StatusNotifier.isDeleteFlag(intent)) {
            StatusNotifier.sendDeleteBroadcast(this);
        }

        if(needsLoginRedirect()) {
            // When already finishing, no second login screen is started, but the method still
            // returns true so the UI is not built.
            if(!isFinishing()) {
                startActivity(Login.createKickOutIntent(this, intent.getBooleanExtra("notify_kick_out", false)));
                finish();
            }
        } else if (intent.hasExtra("nav_code")) {
            // Reads with a default of 0, which like any unlisted code falls through to handled =
            // false.
            int code = intent.getIntExtra("nav_code", 0);
            if (code == 1) {
                startActivity(Login.createKickOutIntent(this, intent.getBooleanExtra("notify_kick_out", false)));
                finish();
            } else if (code == 2) {
                finish();
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }
    
    public static Intent makeDefaultIntent(Context context) {
        return IndexV2.createHomeIntent(context);
    }
    
    public static Intent makeTopIntent(Context context) {
        return IndexV2.createNewTaskIntent(context);
    }
    
    public static Intent makeAltIntent(Context context) {
        return IndexV2.createSingleTopIntent(context);
    }

    /**
     * Returns null in dual panel mode or before onCreate has attached the menu.
     */
    public final SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /**
     * Only in dual panel mode is the decision passed to an attached menu fragment; otherwise the
     * result is always false, so nothing is intercepted.
     */
    @Override
    public final boolean interceptConfirm(Context turnDetector) {
        boolean intercepted = false;
        if(dualPanel) {
            UserAppListFragment fragment = (UserAppListFragment)getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if(fragment != null && fragment.isAdded()) {
                intercepted = fragment.interceptConfirm(turnDetector);
            }
        }
        return intercepted;
    }
    
    /**
     * Handles the version-check result sent for request id 512 by the UpdateManager call in
     * onCreate. Every other request id is ignored after the superclass has seen it.
     */
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        // Returns after the superclass call when finishing, so no update screen or notification is
        // started from an activity that is closing.
        if(isFinishing())
            return;

        Request request = result.getRequest();
        int status = result.getStatus();
        switch(request.getId()) {
        case 512: {
            if(status == 2) {
                CheckVersionUpdateResp resp = (CheckVersionUpdateResp)result.getData();
                // Null data, any other response code, a null or empty version list, or an empty
                // download URI all end here without any message.
                if (resp != null && resp.getCode() == 1) {
                    List<VersionInfo> versions = resp.getVersions();
                    if (versions != null && !versions.isEmpty()) {
                        // Only the first entry of the version list is considered; any later
                        // entries are ignored.
                        VersionInfo info = versions.get(0);
                        if (!StringUtil.isEmpty(info.getDownloadUri())) {
                            // Status 5 opens the forced update screen at once; any other status
                            // only posts a notification the user may ignore.
                            if(info.getStatus() == 5) {
                                Intent detailintent = UpdateDetail.createForceUpdateIntent(this, info);
                                startActivity(detailintent);
                            }else {
                                UpdateNotifier.showUpdateNotification(this, info);
                            }
                        }
                    }
                }
            }
        }
            break;
        default:
            break;
        }
    }

    /**
     * Works the same way as interceptConfirm: a dismissal is intercepted only in dual panel mode
     * and only by an attached menu fragment.
     */
    @Override
    public final boolean onDialogDismissed(Context notifier) {
        boolean intercepted = false;
        if(dualPanel) {
            UserAppListFragment fragment = (UserAppListFragment)getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if(fragment != null && fragment.isAdded()) {
                intercepted = fragment.onDialogDismissed(notifier);
            }
        }
        return intercepted;
    }
    
    /**
     * Calls the superclass back handling directly, bypassing this class's onBackPressed with its
     * menu closing, back stack popping and moveTaskToBack.
     */
    @Override
    public final void release() {
        super.onBackPressed();
    }
    
    /**
     * Called only in single-panel mode, where onCreate registers this listener. For example, after
     * a refresh at 170000 ms, opening at 200000 gives 30000 < 60000 and is skipped, while opening
     * at 231000 gives 61000 and refreshes. Uptime does not advance in deep sleep, so the window
     * counts awake time only.
     */
    @Override
    public final void onOpened() {
        // refresh at most once a minute
        if(SystemClock.uptimeMillis() - lastRefreshTime >= 60000L) {
            // The time is stored before the request is made, so reopening quickly after a slow
            // refresh does not send it again.
            lastRefreshTime = SystemClock.uptimeMillis();
            AppManager.requestRefresh();
        }
    }

    /**
     * In dual panel mode, marks attached fragments that already have an arguments bundle.
     * Fragments with no arguments are left alone, and an existing in_dual_panel value, even false,
     * is kept.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if(dualPanel) {
            Bundle args = fragment.getArguments();
            if(args != null && !args.containsKey("in_dual_panel")) {
                args.putBoolean("in_dual_panel", true);
            }
        }
        super.onAttachFragment(fragment);
    }

    /**
     * Back is handled in this order: close an open menu, let the current content fragment handle
     * it, pop the back stack when it has more than one entry, and otherwise either send the task
     * to the background or hand the current fragment to UserAppListFragment.attachMenu.
     */
    @Override
    public void onBackPressed() {
        if(slidingMenu != null && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
        }else {
            FragmentManager fm = getSupportFragmentManager();
            Fragment current = fm.findFragmentById(R.id.content_frame);
            if(!UiUtils.isFragmentBackHandled(current)) {
                // The condition is > 1, so with exactly one entry nothing is popped and the branch
                // below runs instead.
                if(fm.getBackStackEntryCount() > 1) {
                    fm.popBackStackImmediate();
                }else {
                    if(current == null || current instanceof MessageCenterFragment) {
                        // Moving the task back keeps this activity alive rather than finishing it,
                        // so a later return comes back to the same state.
                        this.moveTaskToBack(true);
                    }else {
                        UserAppListFragment.attachMenu(current);
                    }
                }
            }
        }
    }

    /**
     * Builds the screen in this order: launch-intent check, user-update check, layout and panel
     * mode, content and menu fragments, home-page app, update check, kick-out registration, jump
     * intent, and a delayed task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        // A handled launch intent skips everything below, leaving dualPanel false and slidingMenu
        // null.
        if(!handleLaunchIntent(it)) {
            // Finishes before any layout is set when the current user id needs an update.
            if(UserManager.needsUpdate(this, cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId())) {
                finish();
                return;
            }
            // Marks the app ready here only on screens that UiUtils treats as large and
            // low-density.
            if(UiUtils.isLargeLowDensityScreen(this)) {
                MForceApp.markReady();
            }
            setContentView(R.layout.index);

            // Panel mode depends only on whether the inflated index layout contains the dual_panel
            // view.
            dualPanel = (findViewById(R.id.dual_panel) != null);
            FragmentManager fm = getSupportFragmentManager();
            FragmentManager.enableDebugLogging(false);
            
            String appId = null;
            // Only with an empty back stack is a fresh message center put in place and the
            // home-page app looked up; existing back stack entries are left as they are.
            if(fm.getBackStackEntryCount() <= 0) {
                fm.beginTransaction()
                .replace(R.id.content_frame, MessageCenterFragment.newInstance(dualPanel))
                .commit();
                // The dont_show_home_page_by_app_id extra, default false, lets a caller suppress
                // opening the stored home-page app.
                boolean dontShowHomePage = it.getBooleanExtra("dont_show_home_page_by_app_id", false);
                if(!dontShowHomePage) {
                    String userAccount = UserManager.getUserAccount(this, cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId());
                    // The home-page app id is stored per user account under the key
                    // o_homePage_appId, so it may be absent, leaving appId empty.
                    appId = ContactProperty.getValue(this, userAccount, "o_homePage_appId", cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId());
                }
            }

            UserAppListFragment f = null;
            // In single-panel mode, a sliding menu is attached and a new menu fragment is
            // committed into it. In dual panel mode, the menu fragment is looked up in the layout
            // and may be null.
            if(!dualPanel) {
                slidingMenu = UiUtils.attachSlidingMenu((Activity) this);
                slidingMenu.setOnOpenedListener(this);
                f = UserAppListFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, f)
                    .commit();
            }else {
                f = (UserAppListFragment)getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            }
            
            // Opens the home-page app only when both a menu fragment and a non-empty app id exist.
            if(f != null && !StringUtil.isEmpty(appId)) {
                f.showApp(this, getSupportFragmentManager(), appId, dualPanel, cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId());
            }
            
            // Either an update check is due, and its result arrives later in onDelayedResult, or a
            // new version is already known and the stored VersionInfo opens the forced update
            // screen whatever its status.
            if(CheckUpdateUtil.shouldCheckUpdate(this)) {
                UpdateManager mgr = new UpdateManager(this);
                mgr.requestVersionUpdate(new WeakResultCallback(this));
            }else if (CheckUpdateUtil.hasNewVersion(this)) {
                AppPreferences appPrefes = new AppPreferences(getApplicationContext());
                VersionInfo info = appPrefes.getVersionInfo();
                if (info != null) {
                    Intent detailintent = UpdateDetail.createForceUpdateIntent(this, info);
                    this.startActivity(detailintent);
                }
            }
            
            // Paired with unregisterKickOutAction in onDestroy.
            registerKickOutAction("cn.soldalix.mforce.action.RECV_MQTT_MSG");
            // Runs after panel mode and the menu are set up, because handleJumpIntent reads
            // dualPanel and the menu fragment.
            handleJumpIntent(it);
            // The Handler is created on the thread running onCreate, so IndexRunnable runs on that
            // thread's looper about 500 ms later.
            new Handler().postDelayed(new IndexRunnable(this) , 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        unregisterKickOutAction();
    }

    /**
     * Unlike onCreate, the result of handleLaunchIntent is not used here, so the jump intent is
     * processed on every new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleLaunchIntent(intent);
        handleJumpIntent(intent);
    }

    /**
     * In dual panel mode, an intent with no action has its component class name compared with the
     * known screens, and a match is opened as a fragment. An intent with an action, an unknown
     * class, or single-panel mode falls through to the normal activity start.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // in dual panel mode, known screens are shown as fragments in the content frame
        if(dualPanel && StringUtil.isEmpty(intent.getAction())) {
            String className = intent.getComponent().getClassName();
            Fragment f = null;
            // This unqualified UserInfo is the cn.rallatra.mforce.ui class from this package, not
            // the cn.rallatra.mforce.logic.UserInfo used in onCreate.
            if(UserInfo.class.getName().equals(className)) {
                f = UserInfo.createFragment(intent);
            }else if(ModifyPassword.class.getName().equals(className)) {
                f = ModifyPassword.createFragment(intent);
            }else if(WidgetActivity.class.getName().equals(className)) {
                f = WidgetActivity.getFragment(intent);
            }else if(Chat.class.getName().equals(className)) {
                f = Chat.createFragment(intent);
            }else if(ContactInfo.class.getName().equals(className)) {
                // ContactInfo's factory is the only one here that also takes this activity as a
                // context.
                f = ContactInfo.createFragment(this, intent);
            }else if(MsgMember.class.getName().equals(className)) {
                f = MsgMember.createFragment(intent);
            }else if (ViewContactList.class.getName().equals(className)) {
                f = ViewContactList.createFragment(intent);
            }else if (FillReason.class.getName().equals(className)) {
                f = FillReason.createFragment(intent);
            }else if(Approval.class.getName().equals(className)) {
                f = Approval.createFragment(intent);
            }else if(SelectContactList.class.getName().equals(className)) {
                f = SelectContactList.createFragmentFromIntent(intent);
            }else if(ResetPassword.class.getName().equals(className)) {
                f = ResetPassword.createFragment(intent);
            }else if(SelectNextApprover.class.getName().equals(className)) {
                f = SelectNextApprover.createApprovalFragment(intent);
            }else if(ProductTable.class.getName().equals(className)) {
                f = ProductTable.createFragment(intent);
            }else if(ErrorDetail.class.getName().equals(className)) {
                // Some factories, such as this one and those for OrderHistoryList, CompanySetting,
                // CompanyInfo, BusinessManage, ReCharge, TeacherInfo, SelectMonth, ActivatedRank
                // and SelectCardType, take no intent, so the caller's extras are not passed to
                // those fragments.
                f = ErrorDetail.createFragment();
            }else if(SelectContactOrGroupList.class.getName().equals(className)) {
                f = SelectContactOrGroupList.createOrGroupFragment(intent);
            }else if(SelectContactListForShare.class.getName().equals(className)) {
                f = SelectContactListForShare.createShareFragment(intent);
            }else if(SessionInfo.class.getName().equals(className)) {
                f = SessionInfo.createFragment(intent);
            }else if(EditInterimGroupName.class.getName().equals(className)) {
                f = EditInterimGroupName.createFragment(intent);
            }else if(OrganizationManagementEditor.class.getName().equals(className)) {
                f = OrganizationManagementEditor.createFragment(intent);
            }else if(OrderHistoryList.class.getName().equals(className)) {
                f = OrderHistoryList.newFragment();
            }else if(SingleTextEditor.class.getName().equals(className)) {
                f = SingleTextEditor.createFragment(intent);
            }else if(MeetingRoomList.class.getName().equals(className)) {
                f = MeetingRoomList.createFragment(intent);
            }else if(EditMeetingRoom.class.getName().equals(className)) {
                f = EditMeetingRoom.createFragment(intent);
            }else if(SelectArea.class.getName().equals(className)) {
                f = SelectArea.createFragment(intent);
            }else if(EditCustomer.class.getName().equals(className)) {
                f = EditCustomer.createFragment(intent);
            }else if(EditCustomerContact.class.getName().equals(className)) {
                f = EditCustomerContact.createFragment(intent);
            }else if(NewOrganization.class.getName().equals(className)) {
                f = NewOrganization.createFragment(intent);
            }else if(AddPersonInto.class.getName().equals(className)) {
                f = AddPersonInto.createFragment(intent);
            }else if(AddPersonByLocalContactGroup.class.getName().equals(className)) {
                f = AddPersonByLocalContactGroup.createFragment(intent);
            }else if(BatchAddPerson.class.getName().equals(className)) {
                f = BatchAddPerson.createFragment(intent);
            }else if(RelationList.class.getName().equals(className)) {
                f = RelationList.createFragment(intent);
            }else if(PersonInfoEditor.class.getName().equals(className)) {
                f = PersonInfoEditor.createFragment(intent);
            }else if(ViewWebPage.class.getName().equals(className)) {
                f = ViewWebPage.createFragment(intent);
            }else if(CompanySetting.class.getName().equals(className)) {
                f = CompanySetting.createFragment();
            }else if(CompanyInfo.class.getName().equals(className)) {
                f = CompanyInfo.createFragment() ;
            }else if(AccountBalance.class.getName().equals(className)) {
                f = AccountBalance.createFragment(intent);
            }else if(BillingDetail.class.getName().equals(className)) {
                f = BillingDetail.createFragment(intent);
            }else if(BusinessManage.class.getName().equals(className)) {
                f = BusinessManage.createFragment();
            }else if(BusinessPkgChange.class.getName().equals(className)) {
                f = BusinessPkgChange.createFragment(intent);
            }else if(ReCharge.class.getName().equals(className)) {
                f = ReCharge.createFragment();
            }else if(UserInfoAddNew.class.getName().equals(className)) {
                f = UserInfoAddNew.createFragment(intent);
            }else if(UserInfoEditor.class.getName().equals(className)) {
                f = UserInfoEditor.createFragment(intent);
            }else if(AddStudent.class.getName().equals(className)) {
                f = AddStudent.getFragment(intent);
            }else if(AddTeacher.class.getName().equals(className)) {
                f = AddTeacher.getFragment(intent);
            }else if(ClassInfoManage.class.getName().equals(className)) {
                f = ClassInfoManage.getFragment(intent);
            }else if(SelectEntityList.class.getName().equals(className)) {
                f = SelectEntityList.createFragment(intent);
            }else if(EditTeacher.class.getName().equals(className)) {
                f = EditTeacher.getFragment(intent);
            }else if(SetSelfOrganization.class.getName().equals(className)) {
                f = SetSelfOrganization.createFragment(intent);
            } else if (TeacherInfo.class.getName().equals(className)) {
                f = TeacherInfo.newFragment();
            }else if(EditStudent.class.getName().equals(className)) {
                f = EditStudent.getFragment(intent);
            }else if(AddParent.class.getName().equals(className)) {
                f = AddParent.getFragment(intent);
            }else if(EditLoginAccount.class.getName().equals(className)) {
                f = EditLoginAccount.createFragment(intent);
            }else if(EditStudentParent.class.getName().equals(className)) {
                f = EditStudentParent.getFragment(intent);
            }else if(StageForm.class.getName().equals(className)) {
                f  = StageForm.createFragment(intent);
            }else if(SelectNodeList.class.getName().equals(className)) {
                f = SelectNodeList.createFragment(intent);
            }else if(ViewNodeList.class.getName().equals(className)) {
                f = ViewNodeList.createNodeFragment(intent);
            }else if(CustomerInfoAddNew.class.getName().equals(className)) {
                f = CustomerInfoAddNew.createFragment(intent);
            }else if(MultiTextEditor.class.getName().equals(className)) {
                f = MultiTextEditor.createFragment(intent);
            }else if(ConfirmToSchool.class.getName().equals(className)) {
                f = ConfirmToSchool.getFragment(intent);
            }else if(ConfirmLeaveSchool.class.getName().equals(className)) {
                f = ConfirmLeaveSchool.getFragment(intent);
            }else if(PickUpCard.class.getName().equals(className)) {
                f = PickUpCard.getFragment(intent);
            }else if(AddPickUpCard.class.getName().equals(className)) {
                f = AddPickUpCard.getFragment(intent);
            }else if(EditAppMsgCategory.class.getName().equals(className)) {
                f = EditAppMsgCategory.createFragment(intent);
            }else if(StudentInfoEditor.class.getName().equals(className)) {
                f = StudentInfoEditor.createFragment(intent);
            }else if(ContactRelatedMembers.class.getName().equals(className)) {
                f = ContactRelatedMembers.createFragment(intent);
            }else if(SelectLocalContactList.class.getName().equals(className)) {
                f = SelectLocalContactList.createLocalContactFragment(intent);
            } else if (EditAppMsgItem.class.getName().equals(className)) {
                f = EditAppMsgItem.createFragment(intent);
            } else if(MsgList.class.getName().equals(className)) {
                f = MsgList.createFragment(intent);
            } else if(AppInfoDetail.class.getName().equals(className)) {
                f = AppInfoDetail.createFragment(intent);
            } else if(EditHeightWeight.class.getName().equals(className)) {
                f = EditHeightWeight.createFragment(intent);
            } else if(GrowthAddressMap.class.getName().equals(className)) {
                f = GrowthAddressMap.createFragment(intent);
            } else if(ViewFile.class.getName().equals(className)) {
                f = ViewFile.createFragment(intent);
            } else if(ClassParent.class.getName().equals(className)) {
                f = ClassParent.getFragment(intent);
            } else if(SchoolSelectContactList.class.getName().equals(className)) {
                f = SchoolSelectContactList.createFragment(intent);
            } else if(SelectClassParent.class.getName().equals(className)) {
                f = SelectClassParent.createFragment(intent);
            } else if(SelectPersonList.class.getName().equals(className)) {
                // The SelectPersonList class name is served by SelectOrgFragment.fromIntent, not
                // by a factory on SelectPersonList itself.
                f = SelectOrgFragment.fromIntent(intent);
            } else if(SelectOrgPerson.class.getName().equals(className)) {
                f = SelectOrgPerson.createFragment(intent);
            } else if(SelectContactGroupList.class.getName().equals(className)) {
                f = SelectContactGroupList.createFragment(intent);
            } else if(EditReplyOption.class.getName().equals(className)) {
                f = EditReplyOption.createFragment(intent);
            } else if(SelectMonth.class.getName().equals(className)) {
                f = SelectMonth.createMonthFragment();
            } else if(SelectMultiOrg.class.getName().equals(className)) {
                f = SelectMultiOrg.createFragment(intent);
            } else if(SelectMultiClass.class.getName().equals(className)) {
                f = SelectMultiClass.createFragment(intent);
            } else if(MsgOrgMember.class.getName().equals(className)) {
                f = MsgOrgMember.createFragment(intent);
            } else if(MsgOrgChildMember.class.getName().equals(className)) {
                f = MsgOrgChildMember.createFragment(intent);
            } else if(ModifyMultiClass.class.getName().equals(className)) {
                f = ModifyMultiClass.getFragment(intent);
            } else if(ModifyMultiOrg.class.getName().equals(className)) {
                f = ModifyMultiOrg.getFragment(intent);
            } else if(ActivatedInfo.class.getName().equals(className)) {
                f = ActivatedInfo.getFragment(intent);
            } else if(MessageActivate.class.getName().equals(className)) {
                f = MessageActivate.getFragment(intent);
            } else if(ActivatedRank.class.getName().equals(className)) {
                f = ActivatedRank.getRankFragment();
            } else if(SelectCardType.class.getName().equals(className)) {
                f = SelectCardType.createFragment();
            } else if(ContactUnOpenInfo.class.getName().equals(className)) {
                f = ContactUnOpenInfo.getFragment(intent);
            } else if(MessageOpen.class.getName().equals(className)) {
                f = MessageOpen.getFragment(intent);
            } else if(SelectParentDelegate.class.getName().equals(className)) {
                f = SelectParentDelegate.createFragment(intent);
            } else if(Evaluation.class.getName().equals(className)) {
                f = Evaluation.createFragment(intent);
            } else if(ContactOpenInfo.class.getName().equals(className)) {
                f = ContactOpenInfo.getFragment(intent);
            } else if(SettingDelegate.class.getName().equals(className)) {
                f = SettingDelegate.createFragment(intent);
            } else if(MessageList.class.getName().equals(className)) {
                f = MessageList.createFragment(intent);
            } else if(SelectRating.class.getName().equals(className)) {
                f = SelectRating.createFragment(intent);
            } else if(SelectTag.class.getName().equals(className)) {
                f = SelectTag.createFragment(intent);
            } else if(EventMsgMember.class.getName().equals(className)) {
                f = EventMsgMember.createFragment(intent);
            } else if(IPCameraPlay.class.getName().equals(className)) {
                f = IPCameraPlay.createFragment(intent);
            }
            // f stays null when no class name matched, and the code then falls through to the
            // normal activity start below.
            if(f != null) {
                // Makes sure an arguments bundle exists so in_dual_panel can be set; unlike
                // onAttachFragment, it is always set to true here.
                Bundle args = f.getArguments();
                if(args == null) {
                    args = new Bundle();
                    f.setArguments(args);
                }
                args.putBoolean("in_dual_panel", true);
                FragmentManager fm = getSupportFragmentManager();
                // Only a real request code links the new fragment to its caller as target, so a
                // result can be sent back to the caller. Jump intents pass -1 and a null fragment,
                // so no target is set.
                if(requestCode != -1) {
                    f.setTargetFragment(fragment, requestCode);
                }
                // The fragment is added over the current content and put on the back stack, so
                // onBackPressed can pop it to return to the previous screen.
                fm.beginTransaction()
                    .addToBackStack(null)
                    .add(R.id.content_frame, f)
                    .commit();
                // Returning here prevents the activity from also being started.
                return;
            }
        }
        // Starts a real activity for single-panel mode, intents with an action, and unmatched
        // class names.
        super.startActivityFromFragment(fragment, intent, requestCode);
    }
}
