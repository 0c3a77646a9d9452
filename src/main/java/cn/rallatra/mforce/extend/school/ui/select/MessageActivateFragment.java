/*
 * Lets the user pick contacts from an activation list and send them an SMS without any server
 * request. Picks are kept as mobile numbers in selectedNames, a list shared by reference with the
 * CheckableContactAdapter so its check boxes follow it. Loader results and row taps both toggle
 * numbers in that list, and canActivate then updates the activate button text with the count. The
 * title-bar button hands the numbers and the getSmsMessageFormat text to the SMS sender.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.IntentUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class MessageActivateFragment extends
        ActivatedListFragment implements AdapterView.OnItemClickListener {

    /**
     * Holds each mobile number at most once, since every addition follows a contains check.
     */
    private ArrayList<String> selectedNames;

    /**
     * Only organization_id is copied from the launching intent into the arguments.
     */
    public static MessageActivateFragment createWithOrganization(
            Intent intent) {
        MessageActivateFragment fragment = new MessageActivateFragment();
        Bundle arg = new Bundle();
        arg.putString("organization_id",
                intent.getStringExtra("organization_id"));
        fragment.setArguments(arg);
        return fragment;
    }

    private void canActivate() {
        // Example: with three numbers selected the button shows the format string filled with 3;
        // with none it shows the plain label.
        if (selectedNames == null || selectedNames.isEmpty()) {
            getActivateButton().setText(
                    getString(R.string.activated_message_next));
        } else {
            getActivateButton().setText(
                    getString(R.string.activated_message_next_fmt,
                            selectedNames.size()));
        }
    }

    @Override
    public void updateMembers(Loader<ArrayList<Contact>> loader,
            ArrayList<Contact> contacts) {
        if (selectedNames == null) {
            selectedNames = new ArrayList<String>();
        }

        // Each loaded contact toggles its number, removing it if present and adding it if absent.
        // Example: a load of A and B into an empty list selects both, and loading the same A and B
        // again clears them.
        if (contacts != null && !contacts.isEmpty()) {
            for (Contact contact : contacts) {
                String name = contact.getMobile();

                if (selectedNames.contains(name)) {
                    selectedNames.remove(name);
                } else {
                    selectedNames.add(name);
                }
            }
        }

        canActivate();

        // The parent's update runs first, and the list is then handed to the adapter so the
        // refresh shows the new check states.
        super.updateMembers(loader, contacts);

        CheckableContactAdapter adapter = (CheckableContactAdapter) getOrCreateAdapter();
        if (adapter != null) {
            adapter.setSelectedNames(selectedNames);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean sendActivation(String name, String to) {
        // Do nothing. No need to send server request.
        return false;
    }

    @Override
    protected void setupHeader() {
        // No need to setup header.
    }

    @Override
    protected String getSituationLabel() {
        return getString(R.string.activated_message);
    }

    @Override
    protected CheckableContactAdapter createAdapter() {
        // getButtonIcon only reaches the status icon background, which this adapter never shows.
        return new CheckableContactAdapter(getActivity(),
                getButtonIcon());
    }

    @Override
    protected String getSmsMessageFormat() {
        return getString(R.string.activated_sms_message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_btn:
                // An empty selection shows a toast and sends nothing.
                if (selectedNames == null || selectedNames.isEmpty()) {
                    showShortToast(R.string.activated_message_toast);
                    return;
                }
                IntentUtil.sendSms(
                        getActivity(),
                        selectedNames
                                .toArray(new String[selectedNames.size()]),
                        getSmsMessageFormat());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            int realCount = parent.getCount() - listView.getHeaderViewsCount();
            if (realCount < 0) {// The item clicked is headerView and no need
                                // to process
                return;
            }
        }
        CheckableContactAdapter adapter = (CheckableContactAdapter) getOrCreateAdapter();
        if (adapter == null) {
            getActivateButton().setText(
                    getString(R.string.activated_message_next));
            return;
        }

        // The item is cast to Contact; a null item or one with no mobile number leaves the
        // selection unchanged.
        Object item = parent.getItemAtPosition(position);
        String name = item != null ? ((Contact) item).getMobile() : null;
        if (!StringUtil.isEmpty(name)) {
            if (selectedNames == null) {
                selectedNames = new ArrayList<String>();
            }
            if (selectedNames.contains(name)) {
                selectedNames.remove(name);
            } else {
                selectedNames.add(name);
            }

            adapter.setSelectedNames(selectedNames);
            adapter.notifyDataSetChanged();

            canActivate();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast: the loader must deliver an ArrayList of Contact.
        updateMembers(loader, (ArrayList<Contact>) data);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        getActivateButton().setText(getString(R.string.activated_message_next));
        getListView().setOnItemClickListener(this);

        // A new list is created here, which drops any earlier selection each time the view is
        // created.
        selectedNames = new ArrayList<String>();
    }

}
