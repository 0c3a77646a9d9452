/*
 * Shows a filtered contact list for one organization and, for users allowed to act on it, a
 * title-bar button that opens the message-open screen. newInstance turns the caller's organization
 * extras into the contact_id and contact_name arguments. bindTabButtons adds the button hidden,
 * and onCreateLoader supplies one cached FilteredContactListLoader for loader id 0. onLoadFinished
 * reveals the button only when that load returns no rows. The permission check in
 * refreshOpenedCountText runs at both points, so the button field is touched only when that check
 * passes.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.extend.school.loader.FilteredContactListLoader;
import cn.rallatra.mforce.extend.school.ui.MessageOpen;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * 未开通用户列表
 */
public final class ContactOpenFragment extends ContactSwitchFragment {

    private FilteredContactListLoader contactLoader;

    private Button openMessageButton;

    /**
     * Extras are read under organization_* keys but stored under contact_* keys; a missing extra
     * is stored as null.
     */
    public static ContactOpenFragment newInstance(Intent intent) {
        ContactOpenFragment fragment = new ContactOpenFragment();
        Bundle args = new Bundle();
        // 学校ID
        args.putString("contact_id",
                intent.getStringExtra("organization_id"));
        // 学校名字
        args.putString("contact_name",
                intent.getStringExtra("organization_name"));
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * True when the current user holds an admin relation, or when checkRelation returns a nonzero
     * count for this contact; a null contactId is passed as an empty string instead.
     */
    private boolean refreshOpenedCountText() {
        int number = ContactManager.checkRelation(getActivity(), contactId != null ? contactId : "", UserInfo.getInstance().getUserId(), false);
        return ContactRelation.hasAdminRelation(getActivity(), UserInfo.getInstance().getUserId()) || number != 0;

    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.contact_list;
    }

    @Override
    protected final int getLoaderMode() {
        return 0;
    }

    @Override
    protected final void bindTabButtons(View view) {
        UiUtils.setTitleTextRes(getActivity(), R.string.open_user_number);
        // 当前用户有父系的开通权限或关系人员不为空
        if (refreshOpenedCountText()) {
            // openMessageButton stays null when the check fails, which is why onLoadFinished
            // repeats the check before using it.
            openMessageButton = UiUtils.setTitleRightButton(view, this);
            openMessageButton.setText(getString(R.string.open_message));
            openMessageButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected final boolean isCardListEnabled() {
        return false;
    }

    @Override
    protected final CharSequence getEmptyText() {
        return getString(R.string.un_open_empty_title);
    }

    @Override
    protected final boolean showStatusHeader() {
        return false;
    }

    @Override
    protected final boolean shouldShowSearchBar() {
        return false;
    }

    /**
     * The title-right button opens MessageOpen for this contact id; every other view id goes to
     * the superclass handler.
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_right_btn: {
            startActivity(MessageOpen.createIntent(getActivity(), getContactId()));
            break;
        }
        default:
            super.onClick(v);
        }
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        switch (id) {
            case 0: {
                // The loader is built once with the contact id, the user id, the fixed value "13"
                // and the contact name; a later create for id 0 reuses it and calls
                // onContentChanged so it loads again with the same parameters.
                if (contactLoader == null) {
                    contactLoader = new FilteredContactListLoader(getActivity(),
                            getContactId(), UserInfo.getInstance().getUserId(), "13", getContactName());
                } else {
                    contactLoader.onContentChanged();
                }
                loader = contactLoader;
                break;
            }
            default:
                loader = super.onCreateLoader(id, args);
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        super.onLoadFinished(loader, data);
        int id = loader.getId();
        switch (id) {
            case 0: {
                List l = (List) data;
                // 当前用户有父系的开通权限或关系人员不为空
                if (refreshOpenedCountText()) {
                    // An empty or null result shows the button and any rows hide it; for example,
                    // a load returning three contacts keeps it GONE.
                    if (l != null && !l.isEmpty()) {
                        openMessageButton.setVisibility(View.GONE);
                    } else {
                        openMessageButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            default:
        }
    }

}
