/*
 * Reuses the message-activation screen with open-message texts, an open-notify icon and its own
 * contact loader, and still sends no server request.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.os.Bundle;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.extend.school.loader.BasicContactListLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class MessageOpenFragment extends MessageActivateFragment {

    private BasicContactListLoader contactLoader;

    public static MessageOpenFragment newInstance() {
        MessageOpenFragment pager = new MessageOpenFragment();
        Bundle arg = new Bundle();
        // The stored organization id is the literal key text, not a value taken from an intent.
        arg.putString("organization_id", "organization_id");
        pager.setArguments(arg);
        return pager;
    }

    @Override
    protected boolean sendActivation(String name, String to) {
        // Do nothing. No need to send server request.
        return false;
    }

    @Override
    protected final void setupHeader() {
        // No need to setup header.
    }

    @Override
    protected final String getSituationLabel() {
        return getString(R.string.open_message);
    }

    @Override
    protected final int getButtonIcon() {
        // Reaches the adapter through createAdapter, where the status icon stays hidden.
        return R.drawable.btn_notify_open;
    }

    @Override
    protected final String getEmptyTitle() {
        return getString(R.string.open_empty_title);
    }

    @Override
    protected final String getSmsMessageFormat() {
        return getString(R.string.open_sms_message);
    }

    @Override
    public Loader<ArrayList<Contact>> onCreateLoader(int id, Bundle args) {
        Loader<ArrayList<Contact>> loader = null;
        switch (id) {
            case 0:
                // Loader id 0 is built once from organizationId, the current user id and the type
                // text 13, then reused; later calls only signal onContentChanged so that it loads
                // again.
                if (contactLoader == null) {
                    String userId = UserInfo.getInstance().getUserId();
                    contactLoader = new BasicContactListLoader(getActivity(),
                            organizationId, userId, String.valueOf(13));
                } else {
                    contactLoader.onContentChanged();
                }
                loader = contactLoader;
                break;
            default:
                // Other ids go to the parent's loaders.
                loader = super.onCreateLoader(id, args);
                break;
        }
        return loader;
    }

}
