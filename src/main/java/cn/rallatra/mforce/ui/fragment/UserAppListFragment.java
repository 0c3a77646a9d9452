package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMenuManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.ui.Index;
import cn.rallatra.mforce.ui.IndexV2;

import com.slidingmenu.lib.SlidingMenu;

/**
 * The app menu of the home screen (R.id.menu_frame): the user's apps from BaseMenuFragment, plus
 * opening an app by id for the home screen and for content fragments, and the menu button of
 * content fragments (attachMenu).
 */
public class UserAppListFragment extends BaseMenuFragment {

    /**
     * Single-panel instance, as the home screen places it in its sliding menu.
     */
    public static UserAppListFragment newInstance() {
        UserAppListFragment fragment = new UserAppListFragment();
        Bundle args = new Bundle();
        args.putBoolean("in_dual_panel", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Menu button of a content fragment: slides the home screen's menu in or out. Where the host
     * has no sliding menu (a dual panel, or a screen of its own), the fragment's activity goes back
     * instead.
     */
    public static void attachMenu(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        SlidingMenu menu = null;
        if (activity instanceof IndexV2) {
            menu = ((IndexV2) activity).getSlidingMenu();
        } else if (activity instanceof Index) {
            menu = ((Index) activity).getSlidingMenu();
        }
        if (menu != null) {
            menu.toggle();
        } else if (fragment instanceof cn.rallatra.mforce.ui.base.DualPanelFragment
                && ((cn.rallatra.mforce.ui.base.DualPanelFragment) fragment).isInDualPanel()) {
            // The menu stays in view beside the content in a dual panel.
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Opens the app on the home screen (the stored home-page app). Same rules as openMenu: refused
     * while content is stacked.
     */
    public final boolean showApp(Activity activity, FragmentManager fragmentManager, String appId,
            boolean dualPanel, String userId) {
        return openMenu(activity, fragmentManager, appId, dualPanel, userId);
    }

    /**
     * Opens the app from wherever the user is: stacked content is cleared first, so the app
     * replaces it. Also starts the read-sync of the app's messages in the background.
     */
    public final boolean showAppById(String appId) {
        if (!isAdded() || StringUtil.isEmpty(appId)) {
            return false;
        }
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Forget the current id so the same app can be opened again.
        menuId = null;
        boolean shown = selectMenu(appId);
        String userId = UserInfo.getInstance().getUserId();
        if (shown && !StringUtil.isEmpty(userId)) {
            new BackgroundUpdateThread(this, appId, userId).start();
        }
        return shown;
    }

    /**
     * Reloads the menu of the current user: the local menu loader and the server's app list.
     */
    final void loadUserInfo() {
        if (!isAdded()) {
            return;
        }
        getLoaderManager().restartLoader(0, null, this);
        if (UserInfo.getInstance().getUserId() != null) {
            AppMenuManager.requestRefresh(false);
        }
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        getListView().setOnGroupClickListener(new GroupClickConsumer(this));
    }
}
