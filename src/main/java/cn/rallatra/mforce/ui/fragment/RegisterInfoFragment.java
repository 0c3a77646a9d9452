/*
 * Registration variant of CompanyInfoFragment2 that takes its registration details from fragment
 * arguments and answers the registerBindReceiver hook with 1.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;

public final class RegisterInfoFragment extends CompanyInfoFragment2 {
    
    /**
     * 创建带有注册参数的实例
     */
    public static RegisterInfoFragment newInstance(String accountName,
            String password, String companyName, String companyShortName, String verifyCode) {
        // Stores the company name under "name" and the short name under "avatar"; the other three
        // values go under "account_name", "password" and "verify_code".
        Bundle args = new Bundle();
        args.putString("account_name", accountName);
        args.putString("password", password);
        args.putString("name", companyName);
        args.putString("avatar", companyShortName);
        args.putString("verify_code", verifyCode);
        RegisterInfoFragment fragment = new RegisterInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int registerBindReceiver() {
        return 1;
    }

}
