/*
 * Finishes account setup by sending the persons picked in the multi-person screen through
 * ContactManager, then routes every login outcome to another screen. With a token in UserInfo it
 * sends the contacts directly. Without one it reads the user id, company id, token and credentials
 * from the fragment arguments and stores the token before sending the contact list. clearAndReload
 * logs in with those credentials first. Each login callback starts Login and finishes the host
 * activity, so setup does not stay on the back stack.
 */
package cn.rallatra.mforce.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.ui.fragment.MultiPersonFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class AccountInitFragment extends MultiPersonFragment {

    @Override
    protected final void onLoginSuccess(Intent metaInfo) {
        // Hides the submit progress, then hands over to Login and finishes the host so back cannot
        // return here.
        dismissProgress();
        startActivity(Login.createIntent(getActivity()));
        getActivity().finish();
    }

    @Override
    protected final void setOkButton(View view) {
        UiUtils.setTitleRightButton(view, this).setText(R.string.account_init_done);
    }

    @Override
    protected final void submitPersons(ArrayList persons) {
        UserInfo info = UserInfo.getInstance();
        if (info.getToken() != null) {
            ContactManager contactManager = new ContactManager(getActivity());
            // The progress message appears only when sendContacts returns true.
            if (contactManager.sendContacts(persons, new WeakResultCallback(this))) {
                showProgressMessage(getString(R.string.submitting_data));
            }
        } else {
            Bundle data = getArguments();
            String account = AccountInitialization.getUserId(data);
            String manger = AccountInitialization.getCompanyId(data);

            // Without both ids the method returns silently, before the token is stored or any
            // request starts.
            if (account == null || manger == null) {
                return;
            }

            // The token from the arguments is stored before sendContactList runs.
            UserManager.setUserAccount(getActivity(), AccountInitialization.getUserToken(data));

            ContactManager contactManager = new ContactManager(getActivity());
            if (contactManager.sendContactList(persons, "0", account,
                    ContactManager.parseCompanyId(manger), false, new WeakResultCallback(this))) {
                showProgressMessage(getString(R.string.submitting_data));
            }
        }
    }

    @Override
    protected final boolean onModifyPasswordRequired(String message) {
        Bundle data = getArguments();
        String name = AccountInitialization.getAccountName(data);
        startActivity(Login.createAccountIntent(getActivity(), name, message));
        getActivity().finish();

        return true;
    }

    @Override
    protected final void onLoginFailed(Intent metaInfo) {
        super.onLoginFailed(metaInfo);

        startActivity(Login.createIntent(getActivity()));
        getActivity().finish();
    }

    @Override
    protected final boolean onWrongCredentials(Intent metaInfo) {
        super.onWrongCredentials(metaInfo);

        startActivity(Login.createIntent(getActivity()));
        getActivity().finish();

        return true;
    }

    @Override
    protected final void clearAndReload() {
        UserInfo info = UserInfo.getInstance();
        if (info.getToken() != null) {
            super.clearAndReload();
        } else {
            // Skips a second login while one is in progress; a false return from loginWithToken is
            // reported through onLoginFailed(null), which leads to Login.
            if (!isLoggingIn()) {
                Bundle data = getArguments();
                String name = AccountInitialization.getAccountName(data);
                String password= AccountInitialization.getPassword(data);
                String invitecode = AccountInitialization.getUserId(data);
                if (!loginWithToken(null, name, password, invitecode)) {
                    onLoginFailed(null);
                }
            }
        }
    }
}
