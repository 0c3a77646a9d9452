/*
 * The final step of account setup, built on PersonalInfoFragment2. onActivityCreated checks
 * whether the signed-in user can update and labels the title's right button either as done or as
 * next step. After the inherited submit saves the info, onInfoSaved either finishes the activity
 * or swaps in StudentInfoFragment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Button;

import cn.rallatra.mforce.extend.school.ui.select.StudentInfoFragment;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class AccountInitFragment extends PersonalInfoFragment2 {
    private boolean accountInitialized;

    /**
     * Returns a new instance with no arguments; nothing is set on it before it is shown.
     */
    public static AccountInitFragment onSubmitFailed() {
        AccountInitFragment f = new AccountInitFragment();
        return f;
    }

    @Override
    protected final int getGridColumns() {
        return 0;
    }

    /**
     * Runs once PersonalInfoFragment2.submitInfo has saved the name and picture. Users who can
     * update are done here. Others continue to the student info step.
     */
    @Override
    protected final void onInfoSaved() {
        dismissProgress();
        if (accountInitialized) {
            getActivity().finish();
        } else {
            FragmentManager m = getFragmentManager();
            StudentInfoFragment sf = new StudentInfoFragment();
            UiUtils.replaceContentFragment(m, sf);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Computed once the view exists and read again by onInfoSaved, so the button label and the
        // path taken after saving always agree.
        accountInitialized = UserManager.canUserUpdate(getActivity(), UserInfo.getInstance().getUserId());
        if (!accountInitialized) {
            Button rb = UiUtils.findTitleRightButton(getView());
            rb.setText(R.string.next_step);
        } else {
            Button rb = UiUtils.findTitleRightButton(getView());
            rb.setText(R.string.account_init_done);
        }
    }
}
