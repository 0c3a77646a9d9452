/*
 * Contact picker that, on a tap, submits a relation linking the tapped contact to the page's
 * contact. Once the server accepts it, it returns the tapped id. openItem stores the tapped id and
 * starts the request, and onDelayedResult later reads that stored id, so the two share
 * selectedContactId.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class SelectCommitteeDelegateFragment extends ContactSwitchFragment {
    /**
     * Set in openItem and read back in onDelayedResult to build the returned intent.
     */
    private String selectedContactId;

    public static SelectCommitteeDelegateFragment newInstance(Intent data) {
        SelectCommitteeDelegateFragment f = new SelectCommitteeDelegateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("contact_id", data.getStringExtra("contact_id"));
        bundle.putString("contact_name", data.getStringExtra("contact_name"));
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected final void bindTabButtons(View view) {
        UiUtils.setTitleTextRes(getActivity(), R.string.selected_parent_committee_delegate);
    }

    @Override
    protected final void openItem(Contact contact) {
        selectedContactId = contact.getContactId();
        String masterId = getContactId();
        UserInfo info = UserInfo.getInstance();
        String userId = info.getUserId();
        // The relations found for the page's contact and the signed-in user are sent with the
        // tapped contact's id, its organization and relation code "5".
        ArrayList<ContactRelation> list = ContactRelation.findOrgAdmins(getActivity(), masterId, userId);
        ContactManager manager = new ContactManager(getActivity());
        boolean started = manager.sendContactRelations(selectedContactId, contact.getOrgId(), "5", list, this);
        // The progress message shows only when sendContactRelations reports the request started,
        // so a refused send leaves nothing to dismiss.
        if (started) {
            showProgressMessage(getString(R.string.submitting_data));
        }
    }

    @Override
    protected final boolean showStatusHeader() {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.contact_list;
    }

    @Override
    protected final void onDelayedResult(Result result) {
        // A result can arrive after the fragment is detached; this guard keeps getString and
        // toasts from running without a host.
        if (!isAdded()) {
            return;
        }
        dismissProgress();
        switch (result.getRequest().getId()) {
            case 770:
                // Only request 770 is handled. Error code 1 counts as success and finishes with
                // contact_id set to the tapped contact; any other code shows a failure toast and
                // the screen stays open.
                if (result.getErrorCode() == 1) {
                    showShortToast(R.string.action_successful);
                    Intent data = new Intent();
                    data.putExtra("contact_id", selectedContactId);
                    finishWithResult(data);
                } else {
                    showShortToast(R.string.action_failed);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected final boolean isCardListEnabled() {
        return false;
    }

    @Override
    protected final boolean isSearchFiltered() {
        return true;
    }
}
