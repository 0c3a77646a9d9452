/*
 * Shows a placeholder for a file that cannot be opened, with a back button in its title.
 * newInstance packs the file name, local path and type into arguments. onViewCreated sets up the
 * back button and finds the text view. onActivityCreated runs after it in the fragment lifecycle
 * and fills in the name and title.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class MediaDisplayFragment extends DualPanelFragment implements OnClickListener {

    private TextView cantOpenText;

    public static MediaDisplayFragment newInstance(String fileName, String path, String type) {
        Bundle args = new Bundle();
        args.putString("fileName", fileName);
        args.putString("localUri", path);
        args.putString("type", type);
        MediaDisplayFragment fragment = new MediaDisplayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        String fileName = bundle.getString("fileName");

		// Only type "*" with a non-empty name changes the view. The title gets the name up to its
		// first dot, so report.final.pdf gives report, and a name without a dot is used whole.
		if ("*".equals(bundle.getString("type"))
                && !StringUtil.isEmpty(fileName)) { // 不支持打开的文件类型
            cantOpenText.setText(fileName);
            int dotIndex = fileName.indexOf('.');
			UiUtils.setTitleTextOf(getView(),
					dotIndex < 0 ? fileName : fileName.substring(0, dotIndex));
		}
	}

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        	// The back button set up in onViewCreated uses this fragment as its click listener.
        	case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
        }
    }

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.media_display_layout, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);

        cantOpenText = (TextView) view.findViewById(R.id.cant_open_text);
    }

}
