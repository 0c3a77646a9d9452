/*
 * Lets the user pick contacts for a chat. Depending on message_type it then opens a single
 * contact, sends a request describing an interim group, or returns the chosen ids. The title-right
 * button starts this from selectedIds. The group request goes out through a lazily created
 * DirectMessageSender, and its reply comes back in onMessageData. An optional header row opens a
 * single-choice picker whose result, under request code 0, launches Chat for the returned id.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.Versions;
import cn.rallatra.mforce.extend.school.ui.SelectContactGroupList;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.OrgUser;
import cn.rallatra.mforce.logic.transport.data.UserSyncData;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.fragment.ListAccessor;
import cn.rallatra.mforce.utils.DirectMessageSender;
import cn.rallatra.mforce.utils.MessageDataListener;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogController;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class SelectGroupChatFragment extends SelectClassFragment2
		implements View.OnClickListener, MessageDataListener {
	protected String messageType;
	/**
	 * Created on first use in onClick and destroyed in onDestroyView.
	 */
	private DirectMessageSender groupLoader;
	/**
	 * Set only when the person_and_group header is added, which is why other code null-checks it.
	 */
	private View groupRow;
	/**
	 * Ids passed in as selected_ids_in; their count is compared with the current selection before
	 * any request is sent.
	 */
	private String[] selectedIds2;

	public static SelectGroupChatFragment newInstance(Intent arguments) {
		SelectGroupChatFragment fragment = new SelectGroupChatFragment();
		Bundle args = new Bundle();
		args.putString("head_view_type",
				arguments.getStringExtra("head_view_type"));
		args.putString("message_type",
				arguments.getStringExtra("message_type"));
		args.putInt("get_flags", arguments.getIntExtra("get_flags", 0));
		args.putStringArray("selected_ids_in",
				arguments.getStringArrayExtra("selected_ids_in"));
		// select_type is always set to "select_class", whatever the intent carried.
		args.putString("select_type", "select_class");
		fragment.setArguments(args);
		return fragment;
	}

	private void finishWithContact(String id) {
		Intent i = new Intent();
		i.putExtra("contact_id", id);
		finishWithResult(i);
	}

	/**
	 * In dual-panel mode the ids go back through finishWithResult. Otherwise they reach the host
	 * only if it is a SelectContactGroupList, and any other host gets nothing.
	 */
	protected final void submitSelection() {
		String[] gids = selectedIds.toArray(new String[selectedIds.size()]);
		if (isInDualPanel()) {
			finishWithResult(SelectContactGroupList.buildResult(gids));
		} else {
			FragmentActivity activity = getActivity();
			if (activity instanceof SelectContactGroupList)
				((SelectContactGroupList) activity).returnResult(gids);
		}
	}

	public final void onSearchTextChanged(String text) {
		super.onSearchTextChanged(text);
		if (this.groupRow != null)
			this.groupRow.setVisibility(View.GONE);
	}

	public final void restoreList() {
		super.restoreList();
		if (this.groupRow != null)
			this.groupRow.setVisibility(View.VISIBLE);
	}

	public final void onMessageData(String data) {
		// The reply is searched for its "4_1" part. A non-empty id closes the screen with that
		// contact, while a missing part or id shows a failure toast.
		MqttMessage msg = MqttMessage.parse(data);
		msg = NetworkUtils2.findByType(msg, "4_1");
		String id = null;
		if (msg != null)
			id = msg.getId();
		if (!StringUtil.isEmpty(id)) {
			finishWithContact(id);
		} else
			showShortToast(R.string.action_failed);
	}

	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			switch (requestCode) {
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			// This is the result of the single-choice picker started from the header row. In
			// dual-panel mode this fragment is popped before Chat opens; in single-panel mode Chat
			// opens and the host activity finishes.
			case 0:
				String groupId = data.getStringExtra("selected_ids_out");
				if (isInDualPanel()) {
					getFragmentManager().popBackStack();
					startActivity(Chat.createIntent(getActivity(), groupId));
					break;
				}
				startActivity(Chat.createIntent(getActivity(), groupId));
				getActivity().finish();
			}
		}
	}

	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.list_button:
			String title = getString(R.string.select_group_chat);
			if (title == null)
				title = "";
			Intent intent = SelectContactList.buildTitledSingleChoiceIntent(
					getActivity(), title);
			startActivityForResult(intent, 0);
			break;
		case R.id.title_right_btn:
			// With nothing selected, the button acts as back.
			if ((this.selectedIds == null) || (this.selectedIds.isEmpty())) {
				getActivity().onBackPressed();
			} else {

				ArrayList<String> selectedIds = this.selectedIds;
				// Work proceeds only when selected_ids_in was absent or its length differs from
				// the selection size. For example, two ids passed in and two selected means the
				// tap does nothing.
				if ((selectedIds != null) && (!selectedIds.isEmpty())
						&& ((this.selectedIds2 == null)
								|| (this.selectedIds2.length != selectedIds
										.size()))) {
					String currentUserId = UserInfo.getInstance().getUserId();
					// Selected ids are resolved to contact ids with the types 1, 13, 12 and 0, and
					// an empty result ends the tap silently.
					ArrayList contactIds = Contact.listContactIds(getActivity(), selectedIds.toArray(new String[selectedIds.size()]), new int[] { 1, 13, 12, 0 }, currentUserId);
					if ((contactIds == null) || (contactIds.isEmpty())) {
						return;
					}
					// The current user is removed so the request carries only the other members.
					if (contactIds.contains(currentUserId)) {
						contactIds.remove(currentUserId);
					}
					if ("3001".equals(this.messageType)) {
						// A single contact is opened directly; several get an interim group
						if (contactIds.size() == 1) {
							finishWithContact((String) contactIds.get(0));
							return;
						}
						String name = getString(R.string.interim_group);
						UserSyncData userSyncData = new UserSyncData();
						ArrayList<OrgUser> users = new ArrayList<OrgUser>();
						// The first OrgUser carries only the group name and type 7. Each later one
						// carries a member id parsed with Long.parseLong, which throws on a
						// non-numeric id.
						OrgUser orgUser = new OrgUser();
						orgUser.setName(name);
						orgUser.setType(String.valueOf(7));
						users.add(orgUser);
						Iterator<String> iterator = contactIds.iterator();
						while (iterator.hasNext()) {
							orgUser = new OrgUser();
							Long memberId = Long.valueOf(Long.parseLong(iterator.next()));
							orgUser.setUserId(memberId.longValue());
							users.add(orgUser);
						}
						userSyncData.setUsers(users);
						String str = userSyncData.toJson();
						Bundle fragmentArgs = new Bundle();
						fragmentArgs.putString("user_id", UserInfo
								.getInstance().getUserId());
						fragmentArgs.putString("pim_info", str);
						// The sender is reused across taps, with this fragment as its listener so
						// the reply reaches onMessageData.
						if (this.groupLoader == null) {
							this.groupLoader = new DirectMessageSender(
									getActivity(), new ProgressDialogController(
											getActivity()), this);
						}
						this.groupLoader.sendMessage(784, fragmentArgs, null,
								true, true);
					} else if ("3002".equals(this.messageType)) {
						submitSelection();
					}
				}
			}
			break;
		default:
			super.onClick(view);
		}
	}

	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Bundle args = getArguments();
		if (args != null) {
			this.messageType = args.getString("message_type");
			this.selectedIds2 = args.getStringArray("selected_ids_in");
		}
	}

	public final void onDestroyView() {
		super.onDestroyView();
		if (this.groupLoader != null) {
			this.groupLoader.destroy();
			this.groupLoader = null;
		}
	}

	public final void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		Bundle arguments = getArguments();
		// The header row is added only when head_view_type is "person_and_group", and in the
		// SCHOOL edition its label also names classes.
		if ((arguments != null)
				&& ("person_and_group".equals(arguments
						.getString("head_view_type")))) {
			LayoutInflater layoutinflater = getLayoutInflater(bundle);
			ListAccessor accessor = getListWrapper();
			View groupView = layoutinflater.inflate(
					R.layout.list_button_item_with_section_indexer, accessor.getListView(),
					false);
			if (AppConfig.edition == Versions.SCHOOL) {
				final TextView key = (TextView) groupView
						.findViewById(R.id.key);
				key.setText(R.string.select_contact_or_group_list_select_group_inc_class);
			} else {
				final TextView key = (TextView) groupView
						.findViewById(R.id.key);
				key.setText(R.string.select_contact_or_group_list_select_group);
			}
			this.groupRow = groupView.findViewById(R.id.item);
			this.groupRow.setBackgroundResource(R.drawable.bg_pref_item_single);
			// onClick matches this view against list_button by its id, so the layout's root view
			// must carry that id for the picker to open.
			groupView.setOnClickListener(this);
			accessor.appendHeaderView(groupView);
		}
		UiUtils.setTextViewRes(view, R.string.interim_group_title);
	}
}
