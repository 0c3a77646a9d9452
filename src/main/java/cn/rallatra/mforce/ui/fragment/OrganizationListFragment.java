package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.AccountInitialization;
import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.NewOrganization;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Last step of the account setup: the user's organizations, read in the background (LoadTask),
 * with a button to create one. Done ends the setup (AccountInitialization.finish() routes on);
 * back asks, then leaves the setup for the login screen (BackDialogListener).
 */
public final class OrganizationListFragment extends ProgressDialogFragment implements View.OnClickListener {
    /** UserManager.setUserAlias answers under this id. */
    private static final int REQUEST_SET_ALIAS = 14;

    /**
     * LoadTask opens this dialog. updateViews or onDestroyView closes it and clears the field.
     */
    ProgressDialog progressDialog;
    private List<Contact> organizations;
    private ListView listView;
    private AlertDialog backDialog;
    private LoadTask loadTask;

    public static OrganizationListFragment newInstance(Bundle args) {
        OrganizationListFragment fragment = new OrganizationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private String getUserAccount() {
        // With a token, this is the signed-in user. During setup before sign-in, it is the user
        // from the setup arguments.
        return UserInfo.getInstance().getToken() != null ? UserInfo.getInstance().getUserId()
                : AccountInitialization.getUserId(getArguments());
    }

    /**
     * Runs on LoadTask's thread.
     */
    final List loadOrganizations() {
        return Contact.listOrganizations(getActivity().getApplicationContext(), getUserAccount());
    }

    final void setOrganizations(List list) {
        // The old list is cleared only when a different list replaces it. Setting the same list
        // again keeps its items.
        if (organizations != null && organizations != list) {
            organizations.clear();
        }
        organizations = list;
    }

    /**
     * Shows the loaded names and closes the wait dialog LoadTask opened.
     */
    final void updateViews() {
        // The field is cleared here, so onDestroyView finds nothing left to dismiss.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        ArrayList<String> names = new ArrayList<String>();
        if (organizations != null) {
            for (Contact c : organizations) {
                String name = c.getName();
                // A null name shows as an empty row, so there is still one row per organization.
                names.add(name != null ? name : "");
            }
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    /**
     * Leaves the setup: the account is signed out and the login screen opens.
     */
    final void exitOrganization() {
        // The dialog's answer can arrive after the fragment has left its activity; then nothing
        // happens.
        if (!isAdded()) {
            return;
        }
        UserManager.logout(getActivity());
        startActivity(Login.createIntent(getActivity()));
        getActivity().finish();
    }

    private void finishSetup() {
        UserManager userManager = new UserManager(getActivity());
        // "0" is no setup step: the account is ready.
        if (userManager.setUserAlias(getUserAccount(), "0", new WeakResultCallback(this))) {
            // The progress dialog shows only when the request was sent. Otherwise a toast reports
            // the failure at once.
            showProgressMessage(getString(R.string.submitting_data));
        } else {
            showShortToast(R.string.action_failed);
        }
    }

    @Override
    protected void onDelayedResult(Result result) {
        super.onDelayedResult(result);
        if (!isAdded()) {
            return;
        }
        // Only the alias request is handled here. Any status other than 2 keeps the user on this
        // screen.
        if (result.getRequest().getId() == REQUEST_SET_ALIAS) {
            dismissProgress();
            if (result.getStatus() == 2) {
                // AccountInitialization.finish() routes from here.
                getActivity().finish();
            } else {
                showShortToast(R.string.action_failed);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_init_org_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, R.string.organization_list_title);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        UiUtils.setTitleRightButton(view, this).setText(R.string.account_init_done);
        listView = (ListView) view.findViewById(R.id.list);
        View add = view.findViewById(R.id.add);
        if (add != null) {
            add.setOnClickListener(this);
        }
        UiUtils.setEmptyListView(listView, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each return, so an organization created meanwhile shows.
        if (loadTask == null || loadTask.getStatus() == android.os.AsyncTask.Status.FINISHED) {
            // A load that is still running is left alone. Only a finished or missing task is
            // replaced.
            loadTask = new LoadTask(this);
            loadTask.runParallel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                // The dialog is built once per view and reused. onDestroyView clears it, so a new
                // view builds it again.
                if (backDialog == null) {
                    backDialog = UiUtils.createDialog(getActivity());
                    backDialog.setMessage(getString(R.string.account_init_exit_confirm));
                    // No only closes the dialog.
                    backDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no),
                            (DialogInterface.OnClickListener) null);
                    backDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes),
                            new BackDialogListener(this));
                }
                backDialog.show();
                break;
            case R.id.title_right_btn:
                finishSetup();
                break;
            case R.id.add:
                startActivity(NewOrganization.createIntent(getActivity()));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // cancel(false) does not interrupt the thread. AsyncTask does not deliver
            // onPostExecute for a cancelled task.
            loadTask.cancel(false);
            loadTask = null;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        // A dialog still showing when its window goes away would leak that window.
        if (backDialog != null) {
            if (backDialog.isShowing()) {
                backDialog.dismiss();
            }
            backDialog = null;
        }
    }
}
