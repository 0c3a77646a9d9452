/*
 * Lists contacts with sections and lets the user start or hide interim groups. The add button
 * picks a person through SelectContactOrGroupList with request code 4001. onActivityResult then
 * opens a chat with the returned contact id. A long press on a type-7 contact opens a one-entry
 * context menu. Choosing that entry looks up the user's relation to the group and sends a status
 * message through a lazily built MessageSender. That sender is destroyed in onDestroyView.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.loader.ContactSectionedLoader;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class InterimGroupFragment extends TitleBarFragment {

	/**
	 * Created on the first context action and reused after that. onDestroyView destroys it and
	 * sets it to null.
	 */
	private MessageSender relationDialog;


	public static InterimGroupFragment newInstance() {
		InterimGroupFragment f = new InterimGroupFragment();
		setFlags(f, 256);
		return f;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result goes straight to the parent without being handled here.
		if (Activity.RESULT_OK != resultCode) { 
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		
		switch (requestCode) {
		// 4001 is the request code used by the add button in onClick. A null data Intent is
		// ignored.
		case 4001:
			if (null != data) {
				String chatId = data.getStringExtra("contact_id");
                startActivity(Chat.createIntent(getActivity(), chatId));
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			// Passes the current user's id along with the "person" and "3001" values, and the
			// result comes back under request code 4001.
			startActivityForResult(SelectContactOrGroupList.buildSelectTypeIntent(getActivity(), new String[] { UserInfo.getInstance().getUserId() }, 
					"person", "3001"), 
                    4001
			);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // Does not check which menu item was chosen, since onCreateContextMenu adds only one
	    // entry.
	    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int position = menuInfo.position;
        Object obj = getListWrapper().getListView().getItemAtPosition(position);
        if (!(obj instanceof Contact)) {
            return false;
        }
        Contact contact = (Contact) obj;
        int contactType = contact.getType();
        // Only type-7 contacts are acted on, the same filter onCreateContextMenu uses.
        if (7 != contactType) {
            return false;
        }
        
        String groupId = contact.getContactId();
        if (null == groupId) {
            return false;
        }
        
        String userId = UserInfo.getInstance().getUserId();
        // An empty or null relation id means no message is sent, but the method still returns
        // true.
        String relationId = ContactRelation.findRelationId(getActivity(), userId, groupId, userId);
        if (null != relationId && relationId.length() > 0) {
            if (null == relationDialog) {
                relationDialog = new MessageSender(getActivity(), new ProgressDialogCallback(getActivity()));
                relationDialog.setShowReply(true);
            }
            MqttMessage message = new MqttMessage();
            NetworkUtils2.fillHeader(message);
            message.setAppId("505050");
            message.setType("3002");
            StringBuilder sb = new StringBuilder();
            // relationId is appended without quotes. For example, "42" gives
            // {"relations":[{"id":42,"status":"h"}]}.
            sb.append("{\"relations\":[{\"id\":").append(relationId).append(",\"status\":\"h\"}]}");
            message.setContent(sb.toString());
            relationDialog.sendDirectly(message);
        }
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
	    AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = acmi.position;
        Object obj = getListWrapper().getListView().getItemAtPosition(position);
        if (!(obj instanceof Contact)) {
            return;
        }
        Contact contact = (Contact) obj;
        int contactType = contact.getType();
        // Items of other types get no menu, so a long press on them shows nothing.
        if (7 != contactType) {
            return;
        }

		menu.setHeaderTitle(R.string.options_dialog_title);
		menu.add(R.string.interim_group_list_delete);
	}
	
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
        case 0:
        {
            String appId = getParentContactId();
            ContactSectionedLoader loader = new ContactSectionedLoader(
                    getActivity(), getLoaderMode(), getLoaderScope(), getLoaderFilter(), false,
                    appId, UserInfo.getInstance().getUserId()
                    );
            return loader;
        }
        default:
            break;
        }
        return super.onCreateLoader(id, args);
	}

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        if (null != relationDialog) {
            relationDialog.destroy();
            relationDialog = null;
        }
    }

    @Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		UiUtils.setTitleTextOf(v, getString(R.string.contact_list_interim_group));
		UiUtils.findTitleLeftButton(v).setText(R.string.back);
		

		// In the SCHOOL edition the add button is hidden for role 13. Every other edition always
		// shows it.
		if (AppConfig.edition == Versions.SCHOOL) {
            getActivity();
            UserInfo.getInstance().getUserId();
            int role = UserManager.getUserRole();
            if (role != 13)
            UiUtils.setupTitleRightImageButton(v, this, R.drawable.ic_add);
        }else {
            UiUtils.setupTitleRightImageButton(v, this, R.drawable.ic_add);
        }

		// Registers the list view for the long-press menu handled above.
		registerForContextMenu(getListWrapper().getListView());
    }
	
}
