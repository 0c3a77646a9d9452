/*
 * Lets the user pick groups and persons on two tabs, each backed by a child list fragment that is
 * added on first use, reports changes through onChildFragmentChanged, and has its tab label show
 * the selected count. Selections arrive through the arguments or the public setters. Without
 * reselect, submit returns the chosen ids as string-array extras through finishWithResult. With
 * reselect plus app_id and msg_id, the message's current group members are read locally and its
 * persons are requested over the network. Submit then compares these baselines with the selection,
 * sends one message listing removed and added recipients, and finishes once onResult fires.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.rallatra.android.framework.async.WeakResultCallback;
import cn.rallatra.data.Result;
import cn.rallatra.mforce.logic.OrgMemberManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.message.MemberSummary;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MessageRecipients;
import cn.rallatra.mforce.logic.transport.data.MessageListResponse;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SelectGroupsAndPersonsFragment
		extends
		ProgressDialogFragment
		implements
		View.OnClickListener,
		ResultListener2 {

	/**
	 * -1 means no tab is shown yet, so the first switchTab call always builds a transaction.
	 */
	private int selectedTab = -1;
	private Button groupTab;
	private Button personTab;
	private PersonListFragment personFragment;
	private GroupListFragment groupFragment;
	private Fragment currentFragment;
	/**
	 * Null and empty both mean nothing is chosen; the lists may be replaced by the setters or
	 * adopted from a child fragment.
	 */
	private ArrayList<String> selectedGroupIds;
	private ArrayList<String> selectedPersonIds;
	private String appId;
	private String msgId;
	
	/** 是否可重选 */
	private boolean reselect;
	
	/**
	 * onCreate reads the arguments under the keys reselect, group_ids, person_ids, app_id and
	 * msg_id.
	 */
	public static SelectGroupsAndPersonsFragment newInstance(Bundle args) {
		SelectGroupsAndPersonsFragment fragment = new SelectGroupsAndPersonsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The tab counts below need the buttons found in onViewCreated, which runs before this
		// callback. In reselect mode the message's stored member keys are appended to any ids from
		// the arguments.
		if (reselect && appId != null && msgId != null) {
			HashMap<String, MemberSummary> groupMap = MsgMember2.getMemberInfos(getActivity(), appId,
					msgId, UserInfo.getInstance().getUserId());
			if (groupMap != null && !groupMap.isEmpty()) {
				if (selectedGroupIds == null) {
					selectedGroupIds = new ArrayList<String>();
				}
				
				Iterator<String> iterator = groupMap.keySet().iterator();
				while (iterator.hasNext()) {
					selectedGroupIds.add(iterator.next());
				}
			}
			
			// Kept even when null or empty; in that case submit treats every selected group id as
			// new.
			groupDataMap = groupMap;
			
			OrgMemberManager manager = new OrgMemberManager(getActivity());
			// The progress message appears only when the request is actually issued, and
			// onDelayedResult dismisses it.
			if (manager.requestOrgMembersWithCallback(appId, msgId, UserInfo
					.getInstance().getUserId(), new WeakResultCallback(this))) {
				showProgressMessage(getString(R.string.loading_data));
			} 
		}
		
		updateGroupCount(selectedGroupIds == null ? 0 : selectedGroupIds
				.size());
		updatePersonCount(selectedPersonIds == null ? 0
				: selectedPersonIds.size());

		// The persons tab opens first only when persons are chosen and no groups are; every other
		// case starts on the groups tab.
		if (selectedPersonIds != null && !selectedPersonIds.isEmpty() && (selectedGroupIds == null || selectedGroupIds.isEmpty())) {
			switchTab(1);
		} else {
			switchTab(0);
		}
	}

	/**
	 * Back defers to the activity, the right title button submits, and the two switch buttons pick
	 * tabs.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			getActivity().onBackPressed();
			break;
		case R.id.title_right_btn:
			submit();
			break;
		case R.id.switch_btn_left:
			switchTab(0);
			break;
		case R.id.switch_btn_right:
			switchTab(1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null) {
			reselect = args.getBoolean("reselect", false);
			
			// An absent, null or empty array leaves the list null rather than empty.
			if (args.containsKey("group_ids")) {
				String[] groupIds = args
						.getStringArray("group_ids");
				if (groupIds != null && groupIds.length > 0) {
					selectedGroupIds = new ArrayList<String>();
					Collections.addAll(selectedGroupIds, groupIds);
				}
			}

			if (args.containsKey("person_ids")) {
				String[] personIds = args
						.getStringArray("person_ids");
				if (personIds != null && personIds.length > 0) {
					selectedPersonIds = new ArrayList<String>();
					Collections.addAll(selectedPersonIds, personIds);
				}
			}
			
			appId = args.getString("app_id");
			msgId = args.getString("msg_id");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.select_groups_and_persons, container,
				false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The sender is destroyed with the view, and submit creates a new one on demand.
		if (requestTask != null) {
			requestTask.destroy();
			requestTask = null;
		}

		// Clearing works in place, so it also empties any list handed in through the setters or
		// taken from a child fragment, because these fields hold those same objects.
		if (selectedGroupIds != null) {
			selectedGroupIds.clear();
		}

		if (selectedPersonIds != null) {
			selectedPersonIds.clear();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		UiUtils.setupTitleLeftBack(view, this)
				.setText(R.string.back);
		UiUtils.setupTitleRightImageButton(view, this,
				R.drawable.ic_ok);

		groupTab = (Button) view.findViewById(R.id.switch_btn_left);
		personTab = (Button) view.findViewById(R.id.switch_btn_right);

		groupTab.setOnClickListener(this);
		personTab.setOnClickListener(this);
	}

	/**
	 * A count of zero shows the plain title; any positive count uses the formatted title with the
	 * number.
	 */
	private void updateGroupCount(int count) {
		if (count > 0) {
			groupTab.setText(getString(
					R.string.select_groups_and_persons_title_groups_count,
					count));
		} else {
			groupTab.setText(R.string.select_groups_and_persons_title_groups);
		}
	}

	private void updatePersonCount(int count) {
		if (count > 0) {
			personTab.setText(getString(
					R.string.select_groups_and_persons_title_persons_count,
					count));
		} else {
			personTab.setText(R.string.select_groups_and_persons_title_persons);
		}
	}

	/**
	 * Baselines for reselect mode hold the members the message had before editing, keyed by id.
	 * Groups come from local storage in onActivityCreated and persons from the request result in
	 * onDelayedResult.
	 */
	private HashMap<String, MemberSummary> groupDataMap;
	private HashMap<String, ContactUser> personDataMap;
	
	/**
	 * Synchronized together with the submitting flag, so a second tap cannot start another submit
	 * while one is in progress. SelectFragmentListener clears the flag when the sender reports its
	 * ref id.
	 */
	private synchronized void submit() {
		if (submitting) {
			return;
		}
		
		submitting = true;
		
		if (!reselect) {
			Intent intent = new Intent();
			if (selectedGroupIds != null && !selectedGroupIds.isEmpty()) {
				String[] ids = selectedGroupIds
						.toArray(new String[selectedGroupIds.size()]);
				intent.putExtra("group_ids", ids);
			}

			if (selectedPersonIds != null && !selectedPersonIds.isEmpty()) {
				String[] ids = selectedPersonIds
						.toArray(new String[selectedPersonIds.size()]);
				intent.putExtra("person_ids", ids);
			}

			finishWithResult(intent);
			
			return;
		} else {
			// The work is done on copies so the baselines and selections stay intact if submit
			// runs again.
			HashMap<String, MemberSummary> groupMap = null;
			HashMap<String, ContactUser> personMap = null;
			ArrayList<String> groupIds = null;
			ArrayList<String> personIds = null;
			
			if (groupDataMap != null && !groupDataMap.isEmpty()) {
				groupMap = new HashMap<String, MemberSummary>();
				groupMap.putAll(groupDataMap);
			}
			
			if (personDataMap != null && !personDataMap.isEmpty()) {
				personMap = new HashMap<String, ContactUser>();
				personMap.putAll(personDataMap);
			}
			
			if (selectedGroupIds != null && !selectedGroupIds.isEmpty()) {
				groupIds = new ArrayList<String>();
				groupIds.addAll(selectedGroupIds);
			}
			
			if (selectedPersonIds != null && !selectedPersonIds.isEmpty()) {
				personIds = new ArrayList<String>();
				personIds.addAll(selectedPersonIds);
			}
			
			ArrayList<ContactUser> users = new ArrayList<ContactUser>();
			if (groupMap != null && !groupMap.isEmpty()) {
				// Removing ids found in both the baseline and the selection leaves groupMap
				// holding the deselected members and groupIds holding the newly selected ids. For
				// example, baseline {A, B} and selection {B, C} leave {A} in groupMap and [C] in
				// groupIds.
				Iterator<Map.Entry<String, MemberSummary>> iterator = groupMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, MemberSummary> item = iterator.next();
					String key = item.getKey();
					
					if (groupIds != null && groupIds.contains(key)) {
						groupIds.remove(key);
						iterator.remove();
					}
				}
				
				// Each deselected group member is listed with status 0, built from its stored
				// summary.
				for (Map.Entry<String, MemberSummary> item : groupMap.entrySet()) {
					MemberSummary summary = item.getValue();
					
					ContactUser user = new ContactUser();
					user.setId(summary.getId());
					user.setUserId(summary.getMemberId());
					user.setMemberType(String.valueOf(summary.getMemberType()));
					user.setUserName(summary.getName());
					user.setStatus("0");
					user.setType("cc");
					user.setMsgId(msgId);
					users.add(user);
				}
				
				groupMap.clear();
			}
			
			// Persons go through the same comparison, and removed persons are also marked
			// personal.
			if (personMap != null && !personMap.isEmpty()) {
				Iterator<Map.Entry<String, ContactUser>> iterator = personMap.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, ContactUser> item = iterator.next();
					String key = item.getKey();
					
					if (personIds != null && personIds.contains(key)) {
						personIds.remove(key);
						iterator.remove();
					}
				}
				
				for (Map.Entry<String, ContactUser> item : personMap.entrySet()) {
					ContactUser user = item.getValue();
					ContactUser u = new ContactUser();
					u.setId(user.getId());
					u.setMemberType(user.getMemberType());
					u.setUserId(user.getUserId());
					u.setUserName(user.getUserName());
					u.setStatus("0");
					u.setType("cc");
					u.setPersonal(true);
					u.setMsgId(msgId);
					users.add(u);
				}
				
				personMap.clear();
			}
			
			// New group and person ids are merged into one list because both are resolved from the
			// same contact store.
			ArrayList<String> userIds = null;
			
			if (groupIds != null && !groupIds.isEmpty()) {
				userIds = new ArrayList<String>();
				userIds.addAll(groupIds);
				groupIds.clear();
			}
			
			if (personIds != null && !personIds.isEmpty()) {
				if (userIds == null) {
					userIds = new ArrayList<String>();
				}
				userIds.addAll(personIds);
				personIds.clear();
			}
			
			// With nothing added or removed, the fragment closes without sending.
			if (users.isEmpty() && (userIds == null || userIds.isEmpty())) {
				closeSelf();
				return;
			}
			
			if (userIds != null && !userIds.isEmpty()) {
				// Look up the newly selected ids in batches of 500
				int count = userIds.size();
				int maxCount = 500;
				// The last batch ends at count rather than at a multiple of 500. For example, 1201
				// ids give ceil(2.402) = 3 batches: [0,500), [500,1000) and [1000,1201).
				int batchCount = (int) Math
						.ceil((count * 1.0f) / (maxCount * 1.0f));
				
				FragmentActivity context = getActivity();
				String token = UserInfo.getInstance().getUserId();
				
				for (int i = 0; i < batchCount; i++) {
					int start = i * maxCount;
					int end = i == (batchCount - 1) ? count : (i + 1)
							* maxCount;

					// subList is a view of userIds, so its ids are copied into an array before
					// userIds is cleared below.
					List<String> batchIdList = userIds.subList(start, end);
					
					String[] ids = new String[batchIdList.size()];
					ids = batchIdList.toArray(ids);
					
					ArrayList<Contact> contacts = Contact.listContactsByIdsPlain(
							context, ids, token);
					
					// A null lookup result skips that whole batch.
					if (contacts != null) {

						for (Contact contact : contacts) {
							int userType = contact.getType();
							
							// Newly added recipients get status 1, unlike removed ones with status
							// 0, and they carry the contact's avatar.
							ContactUser user = new ContactUser();
							user.setMsgId(msgId);
							user.setUserId(contact.getContactId());
							user.setUserName(contact.getName());
							user.setAvatar(contact.getAvatar());
							user.setMemberType(String.valueOf(userType));
							user.setStatus("1");
							user.setType("cc");
							if (userType != 2 && userType != 7 && userType != 11 && userType != 4 && userType != 3) {
								user.setPersonal(true);
							}
							
							users.add(user);
						}
						
						contacts.clear();
					}
				}
				
				userIds.clear();
			}

			// One message carries both the added and the removed recipients for this app and
			// message id.
			MqttMessage msg = new MqttMessage();
			NetworkUtils2.fillCommonFields(msg);
			msg.setAppId(appId);
			msg.setId(msgId);
			msg.setType("3002");
			msg.setToUsers(users);
			
			// The sender is created once and reused; its SelectFragmentListener resets submitting,
			// and this fragment receives onResult.
			if (requestTask == null) {
				requestTask = new MessageSender(getActivity(),
						new SelectFragmentListener(this, getActivity()), this);
			}
			
			requestTask.send(msg, true);
		}
	}
	
	/**
	 * Called by the child list fragments. If this fragment's own list is null, it adopts the
	 * child's selection list; otherwise the tab count is recomputed from the list it already
	 * holds.
	 */
	public void onChildFragmentChanged(Fragment fragment) {
		if (fragment == groupFragment) {
			if (selectedGroupIds == null) {
				selectedGroupIds = groupFragment.getSelectedIds();
			}

			updateGroupCount(selectedGroupIds == null ? 0
					: selectedGroupIds.size());
		} else {
			if (selectedPersonIds == null) {
				selectedPersonIds = personFragment.getSelectedIds();
			}

			updatePersonCount(selectedPersonIds == null ? 0
					: selectedPersonIds.size());
		}
	}

	private MessageSender requestTask;
	boolean submitting;
	
	/**
	 * A completed send finishes the fragment with no result intent.
	 */
	@Override
	public void onResult(MessageSender sender, String msgId, String requestMsgId) {
		finishWithResult(null);
	}
	
	/**
	 * Hides the current child, then either adds the target child on its first visit, seeded with
	 * this fragment as listener and the current ids, or shows the child already added. Later
	 * visits do not seed the ids again.
	 */
	private synchronized void switchTab(int tab) {
		if (tab == selectedTab) {
			return;
		}
		if (tab == 0) {
			groupTab.setSelected(true);
			personTab.setSelected(false);
		} else {
			groupTab.setSelected(false);
			personTab.setSelected(true);
		}
		
		
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		
		
		Fragment fragment;
		if (tab == 0) {
			if (groupFragment == null) {
				groupFragment = GroupListFragment.newInstance();
				groupFragment.setSelectionListener(this);
				groupFragment.deselectGroupMembers(selectedGroupIds);
				ft.add(R.id.content, groupFragment);
			} else {
				ft.show(groupFragment);
			}
			fragment = groupFragment;
		} else {
			if (personFragment == null) {
				personFragment = PersonListFragment.newInstance();
				personFragment.setSelectionListener(this);
				personFragment.deselectGroupMembers(selectedPersonIds);
				ft.add(R.id.content, personFragment);
			} else {
				ft.show(personFragment);
			}
			fragment = personFragment;
		}

		ft.commit();

		selectedTab = tab;
		currentFragment = fragment;
	}

	@Override
	protected void onDelayedResult(Result result) {
		super.onDelayedResult(result);
		
		// Results that arrive after the fragment is detached are ignored, since getActivity may
		// then return null.
		if (!isAdded()) {
			return;
		}
		
		dismissProgress();
		
		switch (result.getRequest().getId()) {
		case 3842:
			boolean handled = false;
			// Success requires both status 2 and response code 1, and only the first recipients
			// entry is read. A success with no users still counts as handled.
			if (result.getStatus() == 2) {
				MessageListResponse temp = (MessageListResponse) result.getData();
				if (temp != null && temp.getCode() == 1) {
					List<MessageRecipients> recipientList = temp.getMessages();
					if (recipientList != null && !recipientList.isEmpty()) {
						MessageRecipients recipients = recipientList.get(0);
						
						if (recipients != null) {
							List<ContactUser> users = recipients.getToUsers();
							if (users != null && !users.isEmpty()) {
								// Each user is added to the selection only once and stored in
								// personDataMap by user id, so a repeated id keeps the last user
								// object.
								for (ContactUser user : users) {
									String userId = user.getUserId();
									user.getId();
									
									if (selectedPersonIds == null) {
										selectedPersonIds = new ArrayList<String>();
									}
									
									if (!selectedPersonIds.contains(userId)) {
										selectedPersonIds.add(userId);
									}
									
									if (personDataMap == null) {
										personDataMap = new HashMap<String, ContactUser>();
									}
									
									personDataMap.put(userId, user);
								}
								
								updatePersonCount(selectedPersonIds == null ? 0
										: selectedPersonIds.size());
								
							}
							
							// The person tab, if it already exists, receives the enlarged
							// selection.
							if (personFragment != null) {
								personFragment.deselectGroupMembers(selectedPersonIds);
							}
						}
					}
					
					handled = true;
				} 
			}
			
			// Any other outcome goes to the shared failure handler.
			if (!handled) {
				NetworkUtils2.handleFailure(getActivity(), result);
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * The previous list is cleared in place before the new one is adopted, so a caller still
	 * holding the old list sees it emptied. The tab buttons must already exist.
	 */
	public void setSelectedGroupIds(ArrayList<String> selectedGroupIds) {
		if (this.selectedGroupIds != null) {
			this.selectedGroupIds.clear();
		}
		this.selectedGroupIds = selectedGroupIds;
		updateGroupCount(selectedGroupIds == null ? 0 : selectedGroupIds.size());
	}

	/**
	 * Same contract as setSelectedGroupIds, applied to persons.
	 */
	public void setSelectedPersonIds(ArrayList<String> selectedPersonIds) {
		if (this.selectedPersonIds != null) {
			this.selectedPersonIds.clear();
		}
		this.selectedPersonIds = selectedPersonIds;
		updatePersonCount(selectedPersonIds == null ? 0 : selectedPersonIds
				.size());
	}

}
