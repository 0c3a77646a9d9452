package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.extend.school.loader.BasicContactListLoader;
import cn.rallatra.mforce.extend.school.ui.MessageOpen;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

/**
 * Members (type 13) of one organization who have not opened their account yet, i.e. have no live
 * o_vcard property (BasicContactListLoader), the counterpart of ContactOpenFragment. Users who
 * may manage the organization get a title button that opens MessageOpen to notify them; it is
 * shown only while somebody is left to notify.
 */
public final class ContactUnOpenFragment extends ContactSwitchFragment {

    private BasicContactListLoader contactLoader;

    private Button openMessageButton;

    /**
     * Stores the organization id and name under the contact keys that the parent fragment reads
     * through getContactId and getContactName.
     */
    public static ContactUnOpenFragment newInstance(Intent intent) {
        ContactUnOpenFragment fragment = new ContactUnOpenFragment();
        Bundle args = new Bundle();
        args.putString("contact_id",
                intent.getStringExtra("organization_id"));
        args.putString("contact_name",
                intent.getStringExtra("organization_name"));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True when the current user has an admin relation, or when checkRelation returns a nonzero
     * count for this contact. A null contact id is passed as an empty string.
     */
    private boolean canNotify() {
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
        UiUtils.setTitleTextRes(getActivity(), R.string.un_open);
        if (canNotify()) {
            openMessageButton = UiUtils.setTitleRightButton(view, this);
            openMessageButton.setText(getString(R.string.open_message));
            // Hidden until the list arrives; onLoadFinished shows it for a non-empty list.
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
                // Built once; later calls make the existing loader reload.
                if (contactLoader == null) {
                    contactLoader = new BasicContactListLoader(getActivity(),
                            getContactId(), UserInfo.getInstance().getUserId(), "13");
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
        if (loader.getId() == 0 && openMessageButton != null) {
            List l = (List) data;
            openMessageButton.setVisibility(l != null && !l.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
