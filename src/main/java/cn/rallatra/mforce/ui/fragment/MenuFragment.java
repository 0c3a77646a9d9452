package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMenuInfo;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * App menu of IndexV2. Besides the menu of UserAppListFragment it carries the pending switch of a
 * dual panel (a click kept while the content asked to confirm leaving) and the "login" entry of a
 * signed-in user, which asks before signing out and closes the home screen.
 */
public final class MenuFragment extends UserAppListFragment {

    private AlertDialog logoutDialog;

    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        // The menu itself is always created with the panel flag false.
        args.putBoolean("in_dual_panel", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Back on the bottom content of the home screen: the stacked content is removed, so the message
     * center shows again, and the menu forgets its selection.
     */
    public static void returnToMain(Fragment fragment) {
        FragmentManager fm = fragment.getFragmentManager();
        if (fm == null) {
            return;
        }
        if (fm.getBackStackEntryCount() > 0) {
            // Pops every stacked entry, the first one included.
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // With nothing stacked, a new message center replaces the content. It takes the panel
            // flag from the caller's arguments, false when they are absent.
            boolean dualPanel = fragment.getArguments() != null
                    && fragment.getArguments().getBoolean("in_dual_panel", false);
            fm.beginTransaction().replace(R.id.content_frame, MessageCenterFragment.newInstance(dualPanel)).commit();
        }
        // Looked up by frame id, because this method is static and the caller may be the content
        // fragment rather than the menu.
        Fragment menu = fm.findFragmentById(R.id.menu_frame);
        if (menu instanceof MenuFragment) {
            ((MenuFragment) menu).clearSelection();
        }
    }

    /**
     * Opens the per-user home-page app when the home screen starts.
     */
    public final boolean showHomePageApp(IndexV2 activity, FragmentManager fragmentManager, String appId,
            boolean dualPanel, String userId) {
        return showApp(activity, fragmentManager, appId, dualPanel, userId);
    }

    /**
     * Opens an app asked for by a jump intent.
     */
    public final boolean openApp(String appId) {
        return showAppById(appId);
    }

    private void clearSelection() {
        // Clearing these fields also drops a click kept for a pending switch.
        menuId = null;
        selectedItem = null;
        selectedView = null;
        if (getAdapter() != null) {
            getAdapter().setHighlightId(null);
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Yes on the content's leave dialog: the entry clicked meanwhile is opened now, and the
     * content's own confirm handling is skipped because the content is replaced.
     */
    @Override
    public final boolean interceptConfirm(Context context) {
        if (selectedItem != null) {
            AppMenuInfo item = selectedItem;
            View view = selectedView;
            // Cleared before handleMenuItem, so a later confirm cannot open the same entry again.
            selectedItem = null;
            selectedView = null;
            if (getAdapter() != null && view != null) {
                getAdapter().setSelectedView(view);
            }
            handleMenuItem(item, view);
            // True reports the confirm as handled.
            return true;
        }
        return false;
    }

    /**
     * The leave dialog closed without Yes: the kept click is dropped.
     */
    @Override
    public final boolean onDialogDismissed(Context context) {
        selectedItem = null;
        selectedView = null;
        return false;
    }

    /**
     * Yes on the sign-out question: signs out, then the home screen closes.
     */
    final void onDialogConfirmed() {
        // The dialog's Yes may come after the fragment is detached; then getActivity() would be
        // null.
        if (isAdded()) {
            NetworkUtils2.checkNetworkThen(getActivity(), new MenuFinishCallback(this), false);
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        AppMenuInfo info = getAdapter().childAt(groupPosition, childPosition);
        // A signed-in user is asked before "login" signs the current account out.
        if (info != null && "login".equals(info.getAppId())
                && !StringUtil.isEmpty(UserInfo.getInstance().getToken())) {
            // The dialog is built once per view and reused; onDestroyView drops it.
            if (logoutDialog == null) {
                logoutDialog = UiUtils.createDialog(getActivity());
                logoutDialog.setMessage(getString(R.string.app_menu_logout_confirm));
                logoutDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                        (DialogInterface.OnClickListener) null);
                logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                        new MenuDialogClickListener(this));
            }
            // Repeated clicks do not show the dialog twice.
            if (!logoutDialog.isShowing()) {
                logoutDialog.show();
            }
            // Consumed without calling super, so the "login" entry does not open as an app.
            return true;
        }
        return super.onChildClick(parent, v, groupPosition, childPosition, id);
    }

    @Override
    protected boolean isShareEnabled() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (logoutDialog != null) {
            // Dismissed here so the dialog does not outlive the view. The field is nulled so the
            // next view builds a new dialog for its activity.
            if (logoutDialog.isShowing()) {
                logoutDialog.dismiss();
            }
            logoutDialog = null;
        }
    }
}
