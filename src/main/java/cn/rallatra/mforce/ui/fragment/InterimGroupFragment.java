/*
 * Contact picker that turns the current selection either into a single returned contact or into a
 * request to create a temporary group. The title button expands the selected ids into contact ids
 * and drops the current user. With message type "3001", one remaining id is returned directly;
 * otherwise a group request is sent, and the reply arrives in onMessageData, which returns the new
 * group id. With "3002" the selection is returned as-is. The list button opens a single-choice
 * group picker, and its result opens a chat.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.utils.DirectMessageSender;
import cn.rallatra.mforce.utils.MessageDataListener;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogController;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

/**
 * 选择联系人和组联系人
 * 
 */
public final class InterimGroupFragment extends SelectListFragment implements View.OnClickListener,
		MessageDataListener {

	/**
	 * Created on the first multi-person request and destroyed in onDestroyView.
	 */
	private DirectMessageSender sender;

	/**
	 * Read from the arguments in onCreate; only "3001" and "3002" trigger any action in onClick.
	 */
	protected String messageType;

	/**
	 * Hidden while search text changes and shown again when the list is restored; while it is
	 * null, both steps do nothing.
	 */
	private View loadingView;

	public static InterimGroupFragment newInstance(int loaderMode, String[] filterIds, int loaderFlags, String[] initialSelectedIds,
			String selectType, String messageType) {
		Bundle args = new Bundle();
		putSelectArgs(args, loaderMode, filterIds, loaderFlags, initialSelectedIds);
		args.putString("select_type", selectType);
		args.putString("message_type", messageType);

		InterimGroupFragment f = new InterimGroupFragment();
		f.setArguments(args);

		return f;
	}

	/**
	 * Ends the picker with the given id under "contact_id". This serves both the single-person
	 * case and the id of a newly created group.
	 */
	private void deselectGroup(String groupId) {
		Intent intent = new Intent();
		intent.putExtra("contact_id", groupId);
		finishWithResult(intent);
	}

	@Override
	public void onSearchTextChanged(String string) {
		super.onSearchTextChanged(string);
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void restoreList() {
		super.restoreList();
		restoreSearchFloatIndicator();
	}

	/**
	 * 取消搜索时需要恢复浮动区域
	 */
	private void restoreSearchFloatIndicator() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onMessageData(String data) {
		// Sends the parsed data and waits for a "4_1" reply. A null reply or an empty id shows a
		// failure toast instead of finishing.
		MqttMessage rsp = NetworkUtils2.sendAndWait(MqttMessage.parse(data), "4_1");
		String id = rsp == null ? null : rsp.getId();
		if (!StringUtil.isEmpty(id)) {
			deselectGroup(id);
		} else {
			showLongToast(R.string.action_failed);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK go to the parent unchanged.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			switch (requestCode) {
			case 0: {
				// Request code 0 comes from the list_button picker, and its data is assumed
				// non-null. In dual-panel mode this fragment is popped off the back stack;
				// otherwise the activity is finished after the chat starts.
				String groupId = data.getStringExtra("selected_ids_out");
				if (isInDualPanel()) {
					getFragmentManager().popBackStack();
					startActivity(Chat.createIntent(getActivity(), groupId));
				} else {
					startActivity(Chat.createIntent(getActivity(), groupId));
					getActivity().finish();
				}
				break;
			}
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn: {
			ArrayList<String> ids = getSelectedIds();

			// With nothing selected, the click does nothing.
			if (ids == null || ids.isEmpty()) {
				break;
			}
			
			String[] selectedIds = getSelectedIdsIn();

			// If the selected count equals the count of initially passed ids, the click does
			// nothing. For example, 2 initial ids with 3 selected leads to expansion through
			// Contact.listContactIds.
			if (selectedIds == null || selectedIds.length != ids.size()) {
				String userId = UserInfo.getInstance().getUserId();

				ids = Contact.listContactIds(getActivity(), ids.toArray(new String[ids.size()]), new int[] { 1, 13, 12, 0 }, userId);
			} else {
				break;
			}

			if (ids == null || ids.isEmpty()) {
				break;
			}

			String userId = UserInfo.getInstance().getUserId();
			// Removing the current user can leave one id; for example, [me, a] becomes [a], which
			// takes the single-person path below.
			if (ids.contains(userId)) {
				ids.remove(userId);
			}

			if ("3001".equals(messageType)) {
				// 判断是人数
				if (ids.size() == 1) {
					deselectGroup(ids.get(0));
					return;
				}

				if (sender == null) {
					sender = new DirectMessageSender(getActivity(), new ProgressDialogController(getActivity()), this);
				}
				String roomName = getString(R.string.interim_group);
				UserSyncData data = new UserSyncData();
				ArrayList<OrgUser> orgUsers = new ArrayList<OrgUser>();
				// The first entry carries only the room name and type "7", and each later entry
				// carries only a user id. A non-numeric id makes Long.parseLong throw.
				OrgUser orgUser = new OrgUser();
				orgUser.setName(roomName);
				orgUser.setType(String.valueOf(7));
				orgUsers.add(orgUser);
				for (String id : ids) {
					orgUser = new OrgUser();
					orgUser.setId(Long.parseLong(id));
					orgUsers.add(orgUser);
				}

				data.setUsers(orgUsers);
				String json = data.toJson();

				Bundle b = new Bundle();
				b.putString("user_id", UserInfo.getInstance().getUserId());
				b.putString("pim_info", json);
				// The sender was given this fragment as its listener, so the reply to message 784
				// is handled in onMessageData.
				sender.sendMessage(784, b, null, true, true);
			} else if ("3002".equals(messageType)) {
				// Any other message type, including null, ends the click without further action.
				finishWithSelection();
			}
			break;
		}
		case R.id.list_button: {
			String title = getString(R.string.select_group_chat);
			// The title falls back to an empty string, and request code 0 matches the case handled
			// in onActivityResult.
			startActivityForResult(SelectContactList.buildTitledSingleChoiceIntent(getActivity(), title != null ? title : ""),
					0);
			break;
		}
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Without arguments, messageType stays null, so the title button never acts.
			messageType = arguments.getString("message_type");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (sender != null) {
			// Cleared after destroy, so a recreated view builds a new sender on its next request.
			sender.destroy();
			sender = null;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getArguments();
		// 显示特殊标题
		UiUtils.setTextViewRes(view, R.string.interim_group_title);
	}

}
