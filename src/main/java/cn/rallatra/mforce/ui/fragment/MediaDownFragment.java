package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.soldalix.mforce.R;

/**
 * Downloads and shows one stored attachment (by its row id): the attachment's remote address,
 * name and size are read from MsgFile and handed to FileViewFragment, which takes this screen's
 * place. An unknown attachment closes the screen.
 */
public final class MediaDownFragment extends DualPanelFragment {

    public static MediaDownFragment newInstance(long attachmentId) {
        Bundle args = new Bundle();
        args.putLong("attachment_id", attachmentId);
        MediaDownFragment fragment = new MediaDownFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A placeholder view. The viewer takes this fragment's container, because getId() is the
        // container id.
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(new FrameLayout(inflater.getContext()));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on first creation. On recreation nothing is read or replaced again.
        if (savedInstanceState != null) {
            return;
        }
        // A missing argument reads as id 0.
        long attachmentId = getArguments().getLong("attachment_id", 0);
        MsgFile file = MsgFile.findById(getActivity(), attachmentId);
        // An attachment without a remote address is treated as unknown.
        if (file == null || StringUtil.isEmpty(file.getRemoteUri())) {
            showShortToast(R.string.action_failed);
            closeSelf();
            return;
        }
        FileViewFragment viewer = FileViewFragment.newInstanceForRemoteNamed(file.getRemoteUri(),
                file.getFileName(), file.getLength());
        // commit is asynchronous, so the viewer appears once the transaction runs.
        getFragmentManager().beginTransaction().replace(getId(), viewer).commit();
    }
}
