package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.ui.UserInfoEditor;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

/**
 * Picks the kind of information to add to a contact (email, mobile, phone, virtual number and,
 * when allowed, a remark) and opens UserInfoEditor for it; the editor saves the entry. Each row's
 * first child holds its label, which becomes the editor's title.
 */
public final class UserInfoAddNewFragment extends ProgressDialogFragment implements View.OnClickListener {

    /**
     * Passed to the editor as is. It is null when the argument is missing.
     */
    private String contactId;

    public static UserInfoAddNewFragment newInstance(String title, boolean showRemark, String contactId) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putBoolean("show_remark", showRemark);
        args.putString("contact_id", contactId);
        UserInfoAddNewFragment fragment = new UserInfoAddNewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The UserInfoEditor type of a row: 1 email, 2 mobile, 3 phone, 4 remark, 8 virtual number.
     */
    private static int typeOf(int viewId) {
        // Any other view id gives -1, which onClick ignores.
        switch (viewId) {
            case R.id.add_new_email_out:
                return 1;
            case R.id.add_new_mobile_out:
                return 2;
            case R.id.add_new_phone_out:
                return 3;
            case R.id.add_new_remark_out:
                return 4;
            case R.id.add_new_vpm_out:
                return 8;
            default:
                return -1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_info_add_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Arguments may be missing. In that case the title is empty, the remark row is hidden and
        // there is no contact id.
        String title = args != null ? args.getString("title") : null;
        boolean showRemark = args != null && args.getBoolean("show_remark", false);
        contactId = args != null ? args.getString("contact_id") : null;

        UiUtils.setTitleTextOf(view, title != null ? title : "");
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);

        view.findViewById(R.id.add_new_email_out).setOnClickListener(this);
        view.findViewById(R.id.add_new_mobile_out).setOnClickListener(this);
        view.findViewById(R.id.add_new_phone_out).setOnClickListener(this);
        view.findViewById(R.id.add_new_vpm_out).setOnClickListener(this);
        View remark = view.findViewById(R.id.add_new_remark_out);
        remark.setVisibility(showRemark ? View.VISIBLE : View.GONE);
        // The listener is set even when the row is hidden, since a GONE view gets no clicks.
        remark.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The title back button also reports here, since this is passed to setupTitleLeftBack.
        if (v.getId() == R.id.title_left_btn) {
            getActivity().onBackPressed();
            return;
        }
        int type = typeOf(v.getId());
        if (type < 0) {
            return;
        }
        // Requires each row to be a ViewGroup whose first child is a TextView. Otherwise the cast
        // throws.
        String label = ((TextView) ((ViewGroup) v).getChildAt(0)).getText().toString();
        // The chooser closes first (in a dual panel its pop is queued ahead of the editor's add);
        // the editor takes over.
        android.content.Intent editor = UserInfoEditor.createIntent(getActivity(), type, label, "", contactId);
        closeSelf();
        startActivity(editor);
    }
}
