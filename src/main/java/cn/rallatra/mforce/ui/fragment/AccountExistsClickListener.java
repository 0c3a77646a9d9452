/*
 * Handles a pick in the "account already registered" list dialog that SetAccountNameFragment
 * shows, and acts only when the host activity is Register. Choice 0 returns the account name to
 * the caller as a RESULT_OK result and closes the screen. Choice 1 closes the screen and opens
 * ResetPassword with the account name filled in. Any other index does nothing.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import cn.rallatra.mforce.ui.Register;
import cn.rallatra.mforce.ui.ResetPassword;

final class AccountExistsClickListener implements DialogInterface.OnClickListener {

    final SetAccountNameFragment fragment;
    
    final String accountName;
    
    AccountExistsClickListener(SetAccountNameFragment f, String name) {
        fragment = f;
        accountName = name;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            //带回账号名并关闭注册页
            if (fragment.getActivity() instanceof Register) {
                Intent data = new Intent();
                // The caller reads the name from the "account_name" extra, and setResult has to
                // come before finish for the result to be delivered.
                data.putExtra("account_name", accountName);
                fragment.getActivity().setResult(Activity.RESULT_OK, data);
                fragment.getActivity().finish();
            }
        } else if (which == 1) {
            //重置密码
            if (fragment.getActivity() instanceof Register) {
                // finish only schedules the end of the activity, so getActivity below still
                // returns it as the Context for the new intent.
                fragment.getActivity().finish();
                Intent intent = ResetPassword.newIntentWithAccount(fragment.getActivity(), accountName);
                fragment.startActivity(intent);
            }
        }
    }
    
}
