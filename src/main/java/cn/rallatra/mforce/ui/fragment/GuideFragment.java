package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.ui.Login;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.soldalix.mforce.R;

/**
 * The user guide of UserGuide, which blocks the back key: the guide page, whose start button
 * leaves the guide for the login screen.
 */
public final class GuideFragment extends DualPanelFragment implements View.OnClickListener {

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.start) {
            startActivity(Login.createIntent(getActivity()));
            // The guide's activity finishes so that Back on the login screen does not return to
            // the guide.
            getActivity().finish();
        }
    }
}
