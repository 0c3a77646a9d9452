/*
 * Main home activity that shows a message-center fragment in a content frame and a menu fragment
 * beside it. The two sit side by side when the inflated layout contains a dual_panel view, and the
 * menu goes into a sliding menu otherwise. onCreate first runs handleNavCode, which may redirect
 * to login or finish. It then builds the fragments, may open the user's configured home-page app,
 * starts or resumes a version-update check, and handles jump extras. The static factories build
 * the intents whose extras onCreate, onNewIntent and handleJumpIntent read back. In dual-panel
 * mode startActivityFromFragment turns intents for a fixed set of activity classes into fragments
 * stacked in the content frame, and the dualPanel flag decides most branches.
 */
package cn.rallatra.mforce.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.data.Request;
import cn.rallatra.data.Result;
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
import cn.rallatra.mforce.logic.AppMenuManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.StatusNotifier;
import cn.rallatra.mforce.logic.UpdateManager;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp;
import cn.rallatra.mforce.logic.transport.data.CheckVersionUpdateResp.VersionInfo;
import cn.rallatra.mforce.ui.base.MFExtendFragmentActivity;
import cn.rallatra.mforce.ui.fragment.MenuFragment;
import cn.rallatra.mforce.ui.fragment.MessageCenterFragment;
import cn.rallatra.mforce.utils.CheckUpdateUtil;
import cn.rallatra.mforce.utils.DialogCallback;
import cn.rallatra.mforce.utils.Releasable;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class IndexV2 extends MFExtendFragmentActivity implements Releasable,
        DialogCallback, SlidingMenu.OnOpenedListener {

    /**
     * Set in onCreate right after setContentView, so it is still false while handleNavCode runs
     * there; fixed for the life of the instance after that.
     */
    private boolean dualPanel;
    /**
     * Created only in single-panel mode and stays null in dual-panel mode, so getSlidingMenu
     * returns null there and toggleMenu must only be used in single-panel mode.
     */
    private SlidingMenu mSlidingMenu;
    /**
     * Uptime in milliseconds of the last refresh started by onOpened; starting at 0 means the
     * first opening refreshes once the device has been up at least a minute.
     */
    private long lastRefreshTime;

    /**
     * Clears activities above an existing instance and sets the suppress extra so onCreate does
     * not open the configured home-page app; the delete flag makes handleNavCode send the
     * StatusNotifier delete broadcast on arrival.
     */
    public static Intent createHomeIntent(Context context) {
        Intent intent = new Intent(context, IndexV2.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("dont_show_home_page_by_app_id", true);
        StatusNotifier.setDeleteFlag(intent);
        return intent;
    }

    /**
     * Adds only FLAG_ACTIVITY_CLEAR_TOP and leaves the suppress extra unset, so onCreate may still
     * open the configured home-page app.
     */
    public static Intent createSingleTopIntent(Context context) {
        return new Intent(context, IndexV2.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP lets an instance already on top receive the intent
     * through onNewIntent instead of being recreated; FLAG_ACTIVITY_NEW_TASK is not added, so
     * callers without an activity context must add it themselves.
     */
    public static Intent createNewTaskIntent(Context context) {
        return new Intent(context, IndexV2.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    /**
     * Extra keys written only by createJumpIntent and read only by handleJumpIntent.
     */
    private static final String KEY_JUMP_TO = "jump_to";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_INTENT = "intent";

    /**
     * Nests a target intent, or an app id, inside an intent for this activity, which
     * handleJumpIntent unpacks in onCreate or onNewIntent; the suppress extra keeps the configured
     * home page from opening over the jump target.
     */
    public static Intent createJumpIntent(Context context, String appId, Intent intent) {
        return createNewTaskIntent(context)
                .putExtra(KEY_JUMP_TO, true)
                .putExtra(KEY_APP_ID, appId)
                .putExtra(KEY_INTENT, intent)
                .putExtra("dont_show_home_page_by_app_id", true);
    }

    /**
     * Tags each attached fragment as running in dual-panel mode before the base class sees it.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (dualPanel) {
            Bundle args = fragment.getArguments();
            // Only fragments that already have an arguments bundle are tagged, since a null bundle
            // is skipped, and an existing in_dual_panel value, even false, is kept.
            if (args != null && !args.containsKey("in_dual_panel")) {
                args.putBoolean("in_dual_panel", true);
            }
        }
        super.onAttachFragment(fragment);
    }

    /**
     * Back closes an open sliding menu first and reaches the fragments only when no menu is
     * showing.
     */
    @Override
    public void onBackPressed() {
        if (mSlidingMenu != null && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment f = fragmentManager.findFragmentById(R.id.content_frame);
            // The fragment in content_frame gets the first chance to consume back; the steps below
            // run only if it declines.
            boolean handled = UiUtils.isFragmentBackHandled(f);
            if (!handled) {
                int count = fragmentManager.getBackStackEntryCount();
                // Example: one Chat fragment pushed by startActivityFromFragment gives a count of
                // 1, so it is not popped but handed to MenuFragment.returnToMain; with two pushed
                // fragments the top one is popped. On the message center itself, or an empty
                // frame, the whole task goes to the background instead of finishing.
                if (count > 1) {
                    fragmentManager.popBackStackImmediate();
                } else if (f == null || f instanceof MessageCenterFragment) {
                    moveTaskToBack(true);
                } else {
                    MenuFragment.returnToMain(f);
                }
            }
        }
    }

    /**
     * Builds the home screen only after the navigation and user checks pass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A true result means a login redirect or a nav_code has already finished the activity, so
        // no layout is built.
        if (handleNavCode(intent)) {
            return;
        }

        // When UserManager reports that the current user needs an update, the activity finishes
        // without building any UI.
        if (UserManager.needsUpdate(this, cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId())) {
            finish();
            return;
        }

        if (UiUtils.isLargeLowDensityScreen(this)) {
            MForceApp.markReady();
        }

        setContentView(R.layout.index_v2);

        // Whether a view with id dual_panel exists in the inflated layout decides the layout mode
        // for the rest of the activity.
        dualPanel = findViewById(R.id.dual_panel) != null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentManager.enableDebugLogging(false);
        String defaultApp = null;
        // Only with an empty back stack is the message center placed and the home-page app looked
        // up; the replace is not added to the back stack, so it becomes the root that
        // onBackPressed sends to the background.
        if (fragmentManager.getBackStackEntryCount() <= 0) {
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame,
                            MessageCenterFragment.newInstance(dualPanel))
                    .commit();
            // The home-page app id is read from the ContactProperty store under
            // "o_homePage_appId", keyed by the current user's account and id, unless the intent
            // carries the suppress extra.
            if ( !intent.getBooleanExtra("dont_show_home_page_by_app_id", false)) {
                defaultApp = cn.rallatra.mforce.logic.db.ContactProperty.getValue(this,
                        UserManager.getUserAccount(this, cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId()),
                        "o_homePage_appId", cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId());
            }
        }
        MenuFragment menuFragment = null;
        // Single-panel mode attaches a sliding menu, listens for its opened event, and places a
        // new MenuFragment in menu_frame; dual-panel mode only looks one up in menu_frame, which
        // may yield null.
        if (!dualPanel) {
            mSlidingMenu = UiUtils.attachSlidingMenu(this);

            mSlidingMenu.setOnOpenedListener(this);

            menuFragment = MenuFragment.newInstance();

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.menu_frame, menuFragment)
                    .commit();
        } else {
            menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
        }

        // defaultApp is non-empty only when the back stack was empty and suppression was off, so
        // the home page opens only on that path.
        if (menuFragment != null && !StringUtil.isEmpty(defaultApp)) {
            menuFragment.showHomePageApp(this, getSupportFragmentManager(), defaultApp, dualPanel, cn.rallatra.mforce.logic.UserInfo.getInstance().getUserId());
        }

        // Either a version check is requested with a WeakResultCallback wrapping this activity,
        // or, when no check is due but a newer version is already recorded, the stored VersionInfo
        // opens the forced update screen directly; a null stored version does nothing.
        if (CheckUpdateUtil.shouldCheckUpdate(this)) {
            UpdateManager manager = new UpdateManager(this);
            manager.requestVersionUpdate(new WeakResultCallback(this));
        } else if (CheckUpdateUtil.hasNewVersion(this)) {
            AppPreferences pref = new AppPreferences(getApplicationContext());
            VersionInfo versionInfo = pref.getVersionInfo();
            if (versionInfo != null) {
                Intent updateDetail = UpdateDetail.createForceUpdateIntent(this,
                        versionInfo);
                startActivity(updateDetail);
            }
        }

        // Registers for the kick-out broadcast action; onDestroy unregisters it.
        registerKickOutAction("cn.soldalix.mforce.action.RECV_MQTT_MSG");
        // Jump extras on the first launch are handled here; later ones arrive through onNewIntent.
        handleJumpIntent(intent);
        // The Handler is bound to the looper of the calling thread, here the main thread, and
        // IndexV2Runnable runs there 500 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new IndexV2Runnable(this), 500);
    }

    /**
     * Unregisters the kick-out action registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterKickOutAction();
    }

    /**
     * setIntent is not called, so getIntent keeps returning the intent the activity was created
     * with.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, the result is not checked, so handleJumpIntent still runs even after
        // handleNavCode has finished the activity.
        handleNavCode(intent);
        handleJumpIntent(intent);
    }

    private void handleJumpIntent(Intent intent) {
        // A nested intent takes precedence: when both it and an app id are present, the app id is
        // ignored.
        if (intent.getBooleanExtra(KEY_JUMP_TO, false)) {
            String appId = intent.getStringExtra(KEY_APP_ID);
            Intent paramIntent = intent.getParcelableExtra(KEY_INTENT);
            if (paramIntent != null) {
                // In dual-panel mode the intent goes through startActivityFromFragment with no
                // calling fragment and request code -1, so a known activity opens as a
                // content-frame fragment with no target fragment set.
                if (dualPanel) {
                    startActivityFromFragment((Fragment) null, paramIntent, -1);
                } else {
                    startActivity(paramIntent);
                }
            } else {
                MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.menu_frame);
                // When no added MenuFragment is found in menu_frame, openApp is not called and the
                // app id is dropped.
                if (menuFragment != null && menuFragment.isAdded()) {
                    menuFragment.openApp(appId);
                }
            }
        }
    }

    /**
     * Returns true only when the activity has been told to leave, by a login redirect or by
     * nav_code 1 or 2.
     */
    private boolean handleNavCode(Intent intent) {
        // The delete broadcast is sent before any other check, so it goes out even when a redirect
        // follows.
        if (StatusNotifier.isDeleteFlag(intent)) {
            StatusNotifier.sendDeleteBroadcast(this);
        }

        // A login redirect takes precedence over nav_code; the isFinishing guard avoids starting a
        // second login screen, yet true is returned either way.
        if (needsLoginRedirect()) {
            if (!isFinishing()) {
                startActivity(Login.createKickOutIntent(this, intent.getBooleanExtra("notify_kick_out", false)));
                finish();
            }
            return true;
        } else if (intent.hasExtra("nav_code")) {
            // nav_code 1 redirects to login like a kick-out and 2 simply finishes; any other value
            // falls through and returns false.
            int navCode = intent.getIntExtra("nav_code", 0);
            switch (navCode) {
            case 1:
                startActivity(Login.createKickOutIntent(this, intent.getBooleanExtra("notify_kick_out", false)));
                finish();
                return true;
            case 2:
                finish();
                return true;
            }
        }

        return false;
    }
    public final SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    // In dual panel mode, known activities are shown as fragments in the content frame.
    @Override
    public void startActivityFromFragment(final Fragment fragment,
            final Intent intent, final int requestCode) {
        // Only intents without an action are mapped; the component class name is compared with
        // each known activity in turn, and the first match builds the fragment.
        if (dualPanel && StringUtil.isEmpty(intent.getAction())) {
            Fragment f = null;
            String cn = intent.getComponent().getClassName();
            if (UserInfo.class.getName().equals(cn)) {
                f = UserInfo.createFragment(intent);
            } else if (ModifyPassword.class.getName().equals(cn)) {
                f = ModifyPassword.createFragment(intent);
            } else if (WidgetActivity.class.getName().equals(cn)) {
                f = WidgetActivity.getFragment(intent);
            } else if (Chat.class.getName().equals(cn)) {
                f = Chat.createFragment(intent);
            } else if (ContactInfo.class.getName().equals(cn)) {
                f = ContactInfo.createFragment(this, intent);
            } else if (MsgMember.class.getName().equals(cn)) {
                f = MsgMember.createFragment(intent);
            } else if (ViewContactList.class.getName().equals(cn)) {
                f = ViewContactList.createFragment(intent);
            } else if (FillReason.class.getName().equals(cn)) {
                f = FillReason.createFragment(intent);
            } else if (Approval.class.getName().equals(cn)) {
                f = Approval.createFragment(intent);
            } else if (SelectContactList.class.getName().equals(cn)) {
                f = SelectContactList.createFragmentFromIntent(intent);
            } else if (ResetPassword.class.getName().equals(cn)) {
                f = ResetPassword.createFragment(intent);
            } else if (SelectNextApprover.class.getName().equals(cn)) {
                f = SelectNextApprover.createApprovalFragment(intent);
            } else if (ProductTable.class.getName().equals(cn)) {
                f = ProductTable.createFragment(intent);
            } else if (ErrorDetail.class.getName().equals(cn)) {
                f = ErrorDetail.createFragment();
            } else if (SelectContactOrGroupList.class.getName().equals(cn)) {
                f = SelectContactOrGroupList.createOrGroupFragment(intent);
            } else if (SelectContactListForShare.class.getName().equals(cn)) {
                f = SelectContactListForShare.createShareFragment(intent);
            } else if (SessionInfo.class.getName().equals(cn)) {
                f = SessionInfo.createFragment(intent);
            } else if (EditInterimGroupName.class.getName().equals(cn)) {
                f = EditInterimGroupName.createFragment(intent);
            } else if (OrganizationManagementEditor.class.getName().equals(cn)) {
                f = OrganizationManagementEditor.createFragment(intent);
            } else if (OrderHistoryList.class.getName().equals(cn)) {
                f = OrderHistoryList.newFragment();
            } else if (SingleTextEditor.class.getName().equals(cn)) {
                f = SingleTextEditor.createFragment(intent);
            } else if (MeetingRoomList.class.getName().equals(cn)) {
                f = MeetingRoomList.createFragment(intent);
            } else if (EditMeetingRoom.class.getName().equals(cn)) {
                f = EditMeetingRoom.createFragment(intent);
            } else if (SelectArea.class.getName().equals(cn)) {
                f = SelectArea.createFragment(intent);
            } else if (EditCustomer.class.getName().equals(cn)) {
                f = EditCustomer.createFragment(intent);
            } else if (EditCustomerContact.class.getName().equals(cn)) {
                f = EditCustomerContact.createFragment(intent);
            } else if (NewOrganization.class.getName().equals(cn)) {
                f = NewOrganization.createFragment(intent);
            } else if (AddPersonInto.class.getName().equals(cn)) {
                f = AddPersonInto.createFragment(intent);
            } else if (AddPersonByLocalContactGroup.class.getName().equals(cn)) {
                f = AddPersonByLocalContactGroup.createFragment(intent);
            } else if (BatchAddPerson.class.getName().equals(cn)) {
                f = BatchAddPerson.createFragment(intent);
            } else if (RelationList.class.getName().equals(cn)) {
                f = RelationList.createFragment(intent);
            } else if (PersonInfoEditor.class.getName().equals(cn)) {
                f = PersonInfoEditor.createFragment(intent);
            } else if (ViewWebPage.class.getName().equals(cn)) {
                f = ViewWebPage.createFragment(intent);
            } else if (CompanySetting.class.getName().equals(cn)) {
                f = CompanySetting.createFragment();
            } else if (CompanyInfo.class.getName().equals(cn)) {
                f = CompanyInfo.createFragment();
            } else if (AccountBalance.class.getName().equals(cn)) {
                f = AccountBalance.createFragment(intent);
            } else if (BillingDetail.class.getName().equals(cn)) {
                f = BillingDetail.createFragment(intent);
            } else if (BusinessManage.class.getName().equals(cn)) {
                f = BusinessManage.createFragment();
            } else if (BusinessPkgChange.class.getName().equals(cn)) {
                f = BusinessPkgChange.createFragment(intent);
            } else if (ReCharge.class.getName().equals(cn)) {
                f = ReCharge.createFragment();
            } else if (UserInfoAddNew.class.getName().equals(cn)) {
                f = UserInfoAddNew.createFragment(intent);
            } else if (UserInfoEditor.class.getName().equals(cn)) {
                f = UserInfoEditor.createFragment(intent);
            } else if (AddStudent.class.getName().equals(cn)) {
                f = AddStudent.getFragment(intent);
            } else if (AddTeacher.class.getName().equals(cn)) {
                f = AddTeacher.getFragment(intent);
            } else if (ClassInfoManage.class.getName().equals(cn)) {
                f = ClassInfoManage.getFragment(intent);
            } else if (SelectEntityList.class.getName().equals(cn)) {
                f = SelectEntityList.createFragment(intent);
            } else if (EditTeacher.class.getName().equals(cn)) {
                f = EditTeacher.getFragment(intent);
            } else if (SetSelfOrganization.class.getName().equals(cn)) {
                f = SetSelfOrganization.createFragment(intent);
            } else if (TeacherInfo.class.getName().equals(cn)) {
                f = TeacherInfo.newFragment();
            } else if (EditStudent.class.getName().equals(cn)) {
                f = EditStudent.getFragment(intent);
            } else if (AddParent.class.getName().equals(cn)) {
                f = AddParent.getFragment(intent);
            } else if (EditLoginAccount.class.getName().equals(cn)) {
                f = EditLoginAccount.createFragment(intent);
            } else if (EditStudentParent.class.getName().equals(cn)) {
                f = EditStudentParent.getFragment(intent);
            } else if (StageForm.class.getName().equals(cn)) {
                f = StageForm.createFragment(intent);
            } else if (SelectNodeList.class.getName().equals(cn)) {
                f = SelectNodeList.createFragment(intent);
            } else if (ViewNodeList.class.getName().equals(cn)) {
                f = ViewNodeList.createNodeFragment(intent);
            } else if (CustomerInfoAddNew.class.getName().equals(cn)) {
                f = CustomerInfoAddNew.createFragment(intent);
            } else if (MultiTextEditor.class.getName().equals(cn)) {
                f = MultiTextEditor.createFragment(intent);
            } else if (ConfirmToSchool.class.getName().equals(cn)) {
                f = ConfirmToSchool.getFragment(intent);
            } else if (ConfirmLeaveSchool.class.getName().equals(cn)) {
                f = ConfirmLeaveSchool.getFragment(intent);
            } else if (PickUpCard.class.getName().equals(cn)) {
                f = PickUpCard.getFragment(intent);
            } else if (AddPickUpCard.class.getName().equals(cn)) {
                f = AddPickUpCard.getFragment(intent);
            } else if (EditAppMsgCategory.class.getName().equals(cn)) {
                f = EditAppMsgCategory.createFragment(intent);
            } else if (StudentInfoEditor.class.getName().equals(cn)) {
                f = StudentInfoEditor.createFragment(intent);
            } else if (ContactRelatedMembers.class.getName().equals(cn)) {
                f = ContactRelatedMembers.createFragment(intent);
            } else if (SelectLocalContactList.class.getName().equals(cn)) {
                f = SelectLocalContactList.createLocalContactFragment(intent);
            } else if (EditAppMsgItem.class.getName().equals(cn)) {
                f = EditAppMsgItem.createFragment(intent);
            }else if(MsgList.class.getName().equals(cn)) {
                f = MsgList.createFragment(intent);
            }else if (AppInfoDetail.class.getName().equals(cn)) {
                f = AppInfoDetail.createFragment(intent);
            } else if (EditHeightWeight.class.getName().equals(cn)) {
                f = EditHeightWeight.createFragment(intent);
            } else if (GrowthAddressMap.class.getName().equals(cn)) {
                f = GrowthAddressMap.createFragment(intent);
            } else if (ViewFile.class.getName().equals(cn)) {
                f = ViewFile.createFragment(intent);
            } else if (ClassParent.class.getName().equals(cn)) {
                f = ClassParent.getFragment(intent);
            } else if(SchoolSelectContactList.class.getName().equals(cn)) {
                f = SchoolSelectContactList.createFragment(intent);
            } else if (SelectClassParent.class.getName().equals(cn)) {
                f = SelectClassParent.createFragment(intent);
            } else if (SelectPersonList.class.getName().equals(cn)) {
                // SelectPersonList intents are served by SelectOrgFragment.fromIntent rather than
                // by a factory on SelectPersonList.
                f = SelectOrgFragment.fromIntent(intent);
            } else if (SelectOrgPerson.class.getName().equals(cn)) {
                f = SelectOrgPerson.createFragment(intent);
            } else if (SelectContactGroupList.class.getName().equals(cn)) {
                f = SelectContactGroupList.createFragment(intent);
            } else if (EditReplyOption.class.getName().equals(cn)) {
                f = EditReplyOption.createFragment(intent);
            } else if (SelectMonth.class.getName().equals(cn)) {
                f = SelectMonth.createMonthFragment();
            } else if (SelectMultiOrg.class.getName().equals(cn)) {
                f = SelectMultiOrg.createFragment(intent);
            } else if (SelectMultiClass.class.getName().equals(cn)) {
                f = SelectMultiClass.createFragment(intent);
            } else if (ModifyMultiClass.class.getName().equals(cn)) {
                f = ModifyMultiClass.getFragment(intent);
            } else if (ModifyMultiOrg.class.getName().equals(cn)) {
                f = ModifyMultiOrg.getFragment(intent);
            } else if (ActivatedInfo.class.getName().equals(cn)) {
                f = ActivatedInfo.getFragment(intent);
            } else if (MessageActivate.class.getName().equals(cn)) {
                f = MessageActivate.getFragment(intent);
            } else if (ActivatedRank.class.getName().equals(cn)) {
                f = ActivatedRank.getRankFragment();
            } else if (SelectCardType.class.getName().equals(cn)) {
                f = SelectCardType.createFragment();
            } else if (ContactUnOpenInfo.class.getName().equals(cn)) {
                f = ContactUnOpenInfo.getFragment(intent);
            } else if (MessageOpen.class.getName().equals(cn)) {
                f = MessageOpen.getFragment(intent);
            } else if (SelectParentDelegate.class.getName().equals(cn)) {
                f = SelectParentDelegate.createFragment(intent);
            } else if (Evaluation.class.getName().equals(cn)) {
                f = Evaluation.createFragment(intent);
            } else if (ContactOpenInfo.class.getName().equals(cn)) {
                f = ContactOpenInfo.getFragment(intent);
            } else if (SettingDelegate.class.getName().equals(cn)) {
                f = SettingDelegate.createFragment(intent);
            } else if (MessageList.class.getName().equals(cn)) {
                f = MessageList.createFragment(intent);
            } else if (SelectRating.class.getName().equals(cn)) {
                f = SelectRating.createFragment(intent);
            } else if (SelectTag.class.getName().equals(cn)) {
                f = SelectTag.createFragment(intent);
            } else if (EventMsgMember.class.getName().equals(cn)) {
                f = EventMsgMember.createFragment(intent);
            } else if (IPCameraPlay.class.getName().equals(cn)){
                f = IPCameraPlay.createFragment(intent);
            }
            // If no class matched, f stays null and the intent goes to the normal activity start
            // at the end.
            if (f != null) {
                Bundle args = f.getArguments();
                // A missing arguments bundle is created so the flag can be set; unlike
                // onAttachFragment, an existing in_dual_panel value is overwritten with true.
                if (args == null) {
                    args = new Bundle();
                    f.setArguments(args);
                }
                args.putBoolean("in_dual_panel", true);
                FragmentManager fragmentManager = getSupportFragmentManager();
                // With request code -1 no result is expected; otherwise the calling fragment,
                // which may be null, becomes the target that the pushed fragment can report back
                // to.
                if (requestCode != -1) {
                    f.setTargetFragment(fragment, requestCode);
                }
                // add rather than replace keeps the previous content fragment underneath, and each
                // push adds one back-stack entry that onBackPressed pops while more than one
                // remains.
                fragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .add(R.id.content_frame, f).commit();
                return;
            }
        }
        // Reached in single-panel mode, for intents with an action, or when no class matched.
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    /**
     * Calls the base onBackPressed directly, bypassing this class's menu and fragment handling, so
     * the default back behaviour runs.
     */
    @Override
    public final void release() {
        super.onBackPressed();
    }

    /**
     * Skips all handling once the activity is finishing, so no update screen or notification
     * starts from a closing activity.
     */
    @Override
    protected final void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (isFinishing()) {
            return;
        }
        Request request = result.getRequest();
        int status = result.getStatus();
        switch (request.getId()) {
        // Only request id 512 is handled, reading a CheckVersionUpdateResp; results with other ids
        // are ignored.
        case 512:
            // Requires status 2 and response code 1; only the first entry of a non-empty version
            // list is considered.
            if (status == 2) {
                CheckVersionUpdateResp resp = (CheckVersionUpdateResp) result
                        .getData();
                if (resp != null && resp.getCode() == 1) {
                    List<VersionInfo> versions = resp.getVersions();
                    if (versions != null && !versions.isEmpty()) {
                        VersionInfo version = versions.get(0);

                        // A version with no download URI shows nothing.
                        if (StringUtil.isEmpty(version.getDownloadUri())) {
                            break;
                        }

                        final int status2 = version.getStatus();

                        // Example: a version with status 5 and a download URI opens the forced
                        // update screen, while status 3 with a URI only posts an update
                        // notification.
                        boolean criticalUpdate = (status2 == 5);

                        if (criticalUpdate) {
                            Intent intent2 = UpdateDetail
                                    .createForceUpdateIntent(this, version);
                            startActivity(intent2);
                        } else {
                            cn.rallatra.mforce.logic.UpdateNotifier
                                    .showUpdateNotification(this, version);
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Works only in single-panel mode, because mSlidingMenu is null in dual-panel mode.
     */
    public final void toggleMenu() {
        mSlidingMenu.toggle();
    }

    /**
     * Forwards to the added menu fragment in dual-panel mode; otherwise, or when none is found, it
     * returns false.
     */
    @Override
    public final boolean onDialogDismissed(Context context) {
        if (dualPanel) {
            MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if (menuFragment != null && menuFragment.isAdded()) {
                return menuFragment.onDialogDismissed(context);
            }
        }
        return false;
    }

    /**
     * Same delegation as onDialogDismissed: only an added dual-panel menu fragment can intercept,
     * and false is returned otherwise.
     */
    @Override
    public final boolean interceptConfirm(Context context) {
        if (dualPanel) {
            MenuFragment menuFragment = (MenuFragment) getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            if (menuFragment != null && menuFragment.isAdded()) {
                return menuFragment.interceptConfirm(context);
            }
        }
        return false;
    }

    // Refreshes app data at most once a minute.
    @Override
    public final void onOpened() {
        // uptimeMillis does not advance during deep sleep. Example: last refresh at 100000 and an
        // opening at 150000 gives 50000, under 60000, so nothing happens; an opening at 160000
        // refreshes both managers and stores 160000.
        final long current = SystemClock.uptimeMillis();
        if (current - lastRefreshTime >= 60000L) {
            lastRefreshTime = current;
            AppManager.requestRefresh();
            AppMenuManager.requestRefresh(false);
        }
    }
}
