/*
 * A base class for contact list screens with a title bar. setFlags gives a fragment a new
 * arguments Bundle holding its flags. The left title button is labelled Home and goes back after
 * hiding the keyboard, and all other clicks go to BaseContactListFragment.
 */
package cn.rallatra.mforce.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.rallatra.mforce.ui.fragment.BaseContactListFragment;
import cn.soldalix.mforce.R;

public class TitleBarFragment extends BaseContactListFragment {

    /**
     * Replaces any arguments the fragment already has, so factories call this first and add their
     * own keys afterwards.
     */
    public static void setFlags(Fragment fragment, int flags) {
        Bundle args = new Bundle();
        args.putInt("get_flags", flags);
        fragment.setArguments(args);
    }

    @Override
    public void onClick(View view) {
        switch( view.getId() ){
            case R.id.title_left_btn: {
                // Skipped when the fragment is not attached, because getActivity can then be null.
                if(isAdded()){
                    View bar = getSearchBar();
                    if(bar != null){
                        cn.rallatra.android.framework.util.UiUtil.hideSoftInput(getActivity(), bar.getWindowToken());
                    }
                    getActivity().onBackPressed();
                }
                break;
            }
            default: {
                super.onClick(view);
                break;
            }
        }
        
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cn.rallatra.mforce.utils.UiUtils.findTitleLeftButton(view).setText(R.string.home);
    }
}
