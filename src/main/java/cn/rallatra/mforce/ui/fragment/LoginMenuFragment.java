/*
 * A variant of the login screen for a menu host. It always stores in_dual_panel in its arguments
 * and inflates the login_menu layout. When isInDualPanel() is false, it shows a title bar whose
 * left button toggles the IndexV2 menu. The rest of the login flow comes from LoginFragment.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class LoginMenuFragment extends LoginFragment {

    public static LoginMenuFragment newInstance(boolean inDualPanel, Bundle args) {
        LoginMenuFragment fragment = new LoginMenuFragment();
        // A Bundle is created when none is given, so arguments are always set, unlike in
        // LoginFragment.newInstance.
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("in_dual_panel", inDualPanel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // When isInDualPanel() is true the left button does nothing. Otherwise the host
            // activity must be an IndexV2 for the cast.
            case R.id.title_left_btn:
                if (!isInDualPanel()) {
                    ((IndexV2) getActivity()).toggleMenu();
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // This layout must hold every view LoginFragment.onViewCreated looks up, plus title_bar.
        return inflater.inflate(R.layout.login_menu, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!isInDualPanel()) {
            view.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
            UiUtils.setTitleTextOf(view, getString(R.string.login_action_login));
            ImageView leftBar = UiUtils.setTitleLeftBackImage(view, this);
            leftBar.setImageResource(R.drawable.ic_home_menu);
        } else {
            view.findViewById(R.id.title_bar).setVisibility(View.GONE);
        }
    }

}
