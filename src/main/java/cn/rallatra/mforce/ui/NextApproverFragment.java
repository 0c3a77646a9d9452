/*
 * Screen for choosing the next approver of a message and editing its cc list before resubmitting
 * it. onViewCreated binds the two grids; onActivityCreated fills them from the message's stored
 * members and preselects the approver bound to the app and category; pickers started from
 * GridActionListener feed choices back through onActivityResult. Cc edits are tracked against the
 * initial cc set in addedCcList and removedCcList, with ccUserIds mirroring the ids on screen.
 * Submitting turns those lists plus the approver into the message's recipients, stores the
 * approver binding and sends it, and onResult then finishes the screen.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AcUri;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactBinding;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.logic.message.MemberItem;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.BaseMemberGridAdapter;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridItemViewProvider;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.common.membergrid.OnGridStateListener;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class NextApproverFragment
  extends DualPanelFragment
  implements View.OnClickListener, ResultListener2, OnGridStateListener
{
  /**
   * Items of the to grid: the message's own to members first, then at most one approver slot at
   * index toCount.
   */
  ArrayList<MemberInfo> toContacts;
  MFContactGrid ccGrid;
  MFContactGrid toGrid;
  /**
   * Backing list of the cc adapter; null until the message has cc members or the first cc pick
   * returns.
   */
  List<MemberInfo> ccContacts;
  private AlertDialog clearDialog;
  private View clearButton;
  private String messageId;
  private String title;
  private String categoryId;
  /**
   * User ids currently shown in the cc grid; onActivityResult uses it to skip picks that are
   * already present.
   */
  private ArrayList<String> ccUserIds;
  /**
   * Number of to members loaded from the message, which is also the index of the approver slot in
   * toContacts.
   */
  private int toCount = 0;
  private String textContent;
  /**
   * Cc members as loaded from the message; submit compares addedCcList and removedCcList against
   * it so that only net changes are sent.
   */
  private List<ContactUser> initialCcList = new ArrayList();
  private List<ContactUser> addedCcList = new ArrayList();
  private ArrayList<ContactUser> removedCcList = new ArrayList();
  /**
   * Chosen approver, set only by loadApprover; submit refuses to proceed while it is null.
   */
  private ContactUser nextApprover;
  private BaseMemberGridAdapter ccAdapter;
  private String appId;
  private MessageSender submitTask;

  /**
   * The keys written here are read back in onActivityCreated, so a renamed key has to change in
   * both places.
   */
  public static NextApproverFragment newInstance(String msgId, String appId, String textContent, String title, String categoryId)
  {
    Bundle args = new Bundle();
    args.putString("app_id", appId);
    args.putString("msg_id", msgId);
    args.putString("text_content", textContent);
    args.putString("title", title);
    args.putString("categoryId", categoryId);
    NextApproverFragment nextApproverFragment = new NextApproverFragment();
    nextApproverFragment.setArguments(args);
    return nextApproverFragment;
  }

  /**
   * Copies one stored contact into both the grid item and the outgoing ContactUser, tagging both
   * with sourceType ("to" or "cc" at the call sites); the user type is kept as a number on the
   * item and as its decimal string on the ContactUser.
   */
  private static void fillFromRecord(Contact record, MemberItem target, ContactUser output, String sourceType)
  {
    target.setMemberType(sourceType);
    // The contact's own id: getUserId is the account the record is stored for.
    String userId = record.getContactId();
    target.setUserId(userId);
    String nickName = record.getName();
    target.setName(nickName);
    int userType = record.getType();
    target.setUserType(userType);
    String avatarId = record.getAvatar();
    target.setAvatarId(avatarId);
    output.setType(sourceType);
    output.setUserId(userId);
    output.setUserName(nickName);
    output.setUserType(String.valueOf(userType));
    output.setAvatar(avatarId);
  }

  /**
   * Builds the outgoing ContactUser for a member already on screen, including its member id, which
   * fillFromRecord does not set.
   */
  private static void fillFromContact(ContactUser output, MemberInfo contact, String channelMode, String status) {
    output.setId(contact.getMemberId());
    output.setType(channelMode);
    output.setUserId(contact.getUserId());
    output.setUserName(contact.getName());
    output.setUserType(String.valueOf(contact.getUserType()));
    output.setAvatar(contact.getAvatarId());
    output.setStatus(status);
  }

  /**
   * Linear match on user id, so list order and duplicates do not affect the answer.
   */
  private static boolean containsUser(String checkId, List<ContactUser> checkList) {
    for (ContactUser contactUser : checkList) {
      if (contactUser.getUserId().equals(checkId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes only the first entry with the same user id.
   */
  private static void removeFromList(ContactUser contactUser, List<ContactUser> userList)
  {
    Iterator iterator = userList.iterator();

    while (iterator.hasNext()) {
      ContactUser itemOfList = (ContactUser)iterator.next();

      if (!(itemOfList.getUserId().equals(contactUser.getUserId()))) {
        continue;
      }
      // Breaking right after the direct list removal keeps the iterator from advancing again,
      // which on the ArrayLists passed here would throw ConcurrentModificationException.
      userList.remove(itemOfList);
      break;
    }
  }

  /**
   * Looks up the given contact ids, appends the ones found to existList and records them in
   * ccUserIds and addedCcList; returns true only if at least one contact passes the type filter,
   * so an empty id array returns false without querying.
   */
  private boolean loadMembers(String[] contactIds, String contactType, List<MemberInfo> existList)
  {
    int memberCount = contactIds.length;
    boolean result = false;

    if (memberCount > 0) {
      String currentUserId = UserInfo.getInstance().getUserId();
      int totalItem = contactIds.length;
      ArrayList<Contact> contactInfoList = new ArrayList<Contact>();
      // Contacts are queried in pages of 300 ids.
      int pageCount = (int)Math.ceil(totalItem / 300.0F);
      for (int i = 0; i < pageCount; ++i) {
        // Every page holds 300 ids except the last, which takes the remainder: 650 ids give
        // ceil(650 / 300) = 3 pages of 300, 300 and 50.
        int size = i == pageCount - 1 ? totalItem - i * 300 : 300;
        String[] ids = new String[size];
        System.arraycopy(contactIds, i * 300, ids, 0, ids.length);
        ArrayList contacts = Contact.listContactsByIdsPlain(getActivity(), ids, currentUserId);
        if ((contacts == null) || (contacts.isEmpty())) {
          continue;
        }
        Iterator iterator = contacts.iterator();

        while (iterator.hasNext()) {
          Contact contact = (Contact)iterator.next();
          int userType = contact.getType();
          // Only records whose type is 1, 13, 12 or 0 are kept; the others are dropped without
          // error.
          if ((userType != 1) && (userType != 13) && (userType != 12) && (userType != 0))
          {
            continue;
          }
          contactInfoList.add(contact);
        }
        contacts.clear();
      }

      int size = contactInfoList.size();

      if (size > 0) {
        ArrayList<MemberInfo> resultList = new ArrayList<MemberInfo>(size);
        for (Contact contact : contactInfoList) {
          MemberItem memberInfo = new MemberItem();
          ContactUser cu = new ContactUser();
          cu.setStatus("1");
          fillFromRecord(contact, memberInfo, cu, contactType);
          resultList.add(memberInfo);

          // Each loaded id enters ccUserIds once, so a later pick of the same id is filtered out
          // in onActivityResult.
          if (!(this.ccUserIds.contains(contact.getContactId()))) {
            this.ccUserIds.add(contact.getContactId());
          }
        }

        for (MemberInfo resultInfo : resultList) {
          Boolean isExist = Boolean.valueOf(false);
          for (MemberInfo existInfo : existList) {
            if (!(resultInfo.getUserId().equals(existInfo.getUserId()))) {
              continue;
            }
            isExist = Boolean.valueOf(true);
            break;
          }

          // Members not yet in existList count as additions, and removing them from removedCcList
          // undoes an earlier delete of the same user in this session.
          if (!(isExist.booleanValue())) {
            ContactUser resultUser = new ContactUser();
            fillFromContact(resultUser, resultInfo, "cc", "1");

            if (!(containsUser(resultUser.getUserId(), this.addedCcList))) {
              this.addedCcList.add(resultUser);
            }
            removeFromList(resultUser, this.removedCcList);

          }

        }

        existList.addAll(resultList);
        result = true;
      }
    }
    return result;
  }

  /**
   * Resolves directorId to a stored contact and puts it in the approver slot; if no contact is
   * found, the current approver and the grid stay as they were.
   */
  private void loadApprover(String directorId) {
    Contact directorContact = Contact.getContactDetail(getActivity(), directorId, UserInfo.getInstance().getUserId());
    boolean needUpdate = false;
    if (directorContact != null) {
      MemberItem directorInfo = new MemberItem();
      ContactUser directorUser = new ContactUser();
      directorUser.setStatus("1");
      fillFromRecord(directorContact, directorInfo, directorUser, "to");

      this.nextApprover = directorUser;

      // The approver lives at index toCount, so an earlier approver is replaced rather than a
      // second one appended: with two message to members, [m1, m2, oldApprover] becomes [m1, m2,
      // newApprover].
      if (this.toContacts.size() > this.toCount) {
        this.toContacts.remove(this.toCount);
      }
      this.toContacts.add(directorInfo);
      needUpdate = true;
    }
    if (needUpdate) {
      // Once an approver is in place, the last to cell is drawn without its arrow (see
      // ContactGridAdapter.bindItem), and refresh redraws the grid.
      this.toGrid.setItemViewProvider(new GridItemViewProvider(true));
      ((ContactGridAdapter)this.toGrid.getMemberAdapter()).setShowDivider(false);
      this.toGrid.refresh();
    }
  }

  /**
   * Runs when the send started in onClick completes; whatever the text or error, the screen
   * finishes with a null result.
   */
  @Override
  public final void onResult(MessageSender sender, String text, String error) {
    finishWithResult(null);
  }

  @Override
  public final void onGridFlagsChanged(MemberGridView grid, int flags)
  {
    // Flag 0x4 on the cc grid drives the clear button: visible while the flag is set,
    // and gone otherwise.
    if (this.clearButton != null)
      if ((flags & 0x4) != 0)
        this.clearButton.setVisibility(View.VISIBLE);
      else
        this.clearButton.setVisibility(View.GONE);
  }

  /**
   * Runs after onViewCreated, so ccGrid and toGrid are already bound when the stored members are
   * loaded into them.
   */
  @Override
  public final void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    Bundle arguments = getArguments();
    this.messageId = arguments.getString("msg_id");
    this.appId = arguments.getString("app_id");
    this.textContent = arguments.getString("text_content");
    this.title = arguments.getString("title");
    this.categoryId = arguments.getString("categoryId");

    View rootView = getView();
    UiUtils.setTitleTextOf(rootView, this.title != null ? this.title : "");

    ArrayList members = MsgMember2.listMembersByMsg(getActivity(), this.appId, this.messageId, UserInfo.getInstance().getUserId(), true);

    this.ccUserIds = new ArrayList();

    // Members with status "0" are skipped and only "to" and "cc" members are kept; each cc member
    // is also recorded in ccUserIds and, as a status "1" entry, in initialCcList.
    if ((members != null) && (!(members.isEmpty())))
    {
      ArrayList toMemberList = null;
      ArrayList ccMemberList = null;

      for (MemberInfo memberInfo : (ArrayList<MemberInfo>) members) {
        String status = memberInfo.getStatus();
        String memberType;
        if (!("0".equals(status))) {
          memberType = memberInfo.getMemberType();
          if ("to".equals(memberType)) {
            if (toMemberList == null) {
              toMemberList = new ArrayList();
            }
            toMemberList.add(memberInfo); continue;
          }
          if (!("cc".equals(memberType))) {
            continue;
          }
          if (ccMemberList == null) {
            ccMemberList = new ArrayList();
          }
          ccMemberList.add(memberInfo);

          if (!(this.ccUserIds.contains(memberInfo.getUserId()))) {
            this.ccUserIds.add(memberInfo.getUserId());
          }
          ContactUser memberUser = new ContactUser();
          fillFromContact(memberUser, memberInfo, "cc", "1");
          this.initialCcList.add(memberUser);
        }
      }

      // With no live to or cc members the method returns here, which also skips the approver
      // lookup below, so no approver is preselected.
      if ((toMemberList == null) && (ccMemberList == null)) {
        return;
      }

      GridActionListener gridActionListener = new GridActionListener(this);

      // Cc flags start at 3 when cc members exist and at 1 otherwise.
      int state = 1;
      if ((ccMemberList != null) && (!(ccMemberList.isEmpty()))) {
        state = 3;
      }

      this.ccGrid.setFlags(state);
      this.ccGrid.setItemAdapter(new ContactGridItemAdapter(false, this.ccGrid));

      this.ccAdapter = new ContactGridAdapter();
      // The cc grid routes item actions through a wrapper around gridActionListener, while the to
      // grid below uses it directly.
      this.ccGrid.setItemListener(new cn.rallatra.mforce.widget.base.grid.GridActionListener(this.ccGrid, this.ccAdapter, gridActionListener));
      this.ccAdapter.setClickListener(this);

      if ((ccMemberList != null) && (!(ccMemberList.isEmpty()))) {
        this.ccContacts = ccMemberList;
        this.ccAdapter.setItems(ccMemberList);
      }
      this.ccGrid.setMemberAdapter(this.ccAdapter);

      if ((toMemberList != null) && (!(toMemberList.isEmpty()))) {
        this.toContacts = toMemberList;
        // toCount marks where the approver slot begins in toContacts.
        this.toCount = this.toContacts.size();

        ContactGridAdapter toAdapter = new ContactGridAdapter();
        toAdapter.setClickListener(this);
        toAdapter.setItems(toMemberList);
        toAdapter.setLevelMode(true);

        getResources();
        UiUtils.layoutContactGrid(this.toGrid);

        toAdapter.setShowDivider(true);
        this.toGrid.setFlags(1);
        this.toGrid.setItemViewProvider(new GridItemViewProvider(false));
        this.toGrid.setMemberAdapter(toAdapter);

        this.toGrid.setMemberGridListener(gridActionListener);
      }

    }

    // An empty category is queried as "0", and submit later writes the approver binding under the
    // same value.
    if (StringUtil.isEmpty(this.categoryId)) {
      this.categoryId = "0";
    }
    // Contact type 4 holds the approver bound to this app, category and user; the first returned
    // id becomes the preselected approver.
    String[] directors = ContactBinding.getContactIds(getActivity(), this.appId, UserInfo.getInstance().getUserId(), 4, this.categoryId, null);
    if (directors != null)
      loadApprover(directors[0]);
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Cancelled or failed picks go straight to the superclass and change nothing here.
    if (resultCode != Activity.RESULT_OK) {
      super.onActivityResult(requestCode, resultCode, data);
      return;
    }
    switch (requestCode) {
    case 1:
      if (data != null) {
        String[] ids = data.getStringArrayExtra("selected_ids_out");
        if ((ids != null) && (ids.length > 0)) {
          // ccContacts is created lazily and handed to the adapter so that later loadMembers
          // additions show in the cc grid.
          if (this.ccContacts == null) {
            this.ccContacts = new ArrayList();
            this.ccAdapter.setItems(this.ccContacts);
          }
          List addedList = new ArrayList();
          Collections.addAll(addedList, ids);
          boolean recive = false;
          // Ids already on screen are dropped before loading: with ccUserIds [a, b] and a pick of
          // [a, c], only c is looked up.
          if (!(this.ccUserIds.isEmpty())) {
            for (String tempId : this.ccUserIds) {
              if (addedList.contains(tempId)) {
                addedList.remove(tempId);
              }
            }
          }
          recive = loadMembers((String[])addedList.toArray(new String[addedList.size()]), "cc", this.ccContacts);
          if (recive) {
            this.ccGrid.refresh();
            // A successful load forces cc flags to 3, the value also used when the message starts
            // with cc members.
            if (this.ccGrid.getFlags() != 3)
              this.ccGrid.setFlags(3);
          }
        }
      }
      break;
    case 2:
      if (data != null) {
        // The approver picker returns a single id, which replaces the approver slot.
        loadApprover(data.getStringExtra("selected_ids_out"));
      }
      break;
    default:
      super.onActivityResult(requestCode, resultCode, data);
      break;
    }
  }

  @Override
  public final void onClick(View v)
  {
    switch (v.getId())
    {
    case R.id.widget_grid_delete:
      // The delete button carries its grid cell as its tag, which locates the member to remove.
      View parent = (View)v.getTag();

      int position = this.ccGrid.getPositionForView(parent);
      MemberInfo deletedMember = (MemberInfo)this.ccGrid.getItemAtPosition(position);
      this.ccContacts.remove(deletedMember);
      if (this.ccContacts.isEmpty()) {
        int flags = this.ccGrid.getFlags();
        // Bits 0x4 and 0x2 are cleared once the last cc member goes: flags 7 become 1, leaving bit
        // 0x4, the one onGridFlagsChanged watches, off.
        flags &= -5;
        flags &= -3;
        this.ccGrid.setFlags(flags);
      } else {
        this.ccGrid.refresh();
      }

      // Deletions enter removedCcList once and leave addedCcList and ccUserIds, so a user added
      // and then deleted in one session nets out and can be picked again.
      ContactUser user = new ContactUser();
      fillFromContact(user, deletedMember, "cc", "1");

      if (!(containsUser(user.getUserId(), this.removedCcList))) {
        this.removedCcList.add(user);
      }
      if (this.ccUserIds.contains(deletedMember.getUserId())) {
        this.ccUserIds.remove(deletedMember.getUserId());
      }

      removeFromList(user, this.addedCcList);

      break;
    case R.id.clear:
      if (this.clearDialog == null)
      {
        // The dialog is built once and reused; ClearListener empties the cc list when it is
        // confirmed.
        this.clearDialog = NetworkUtils2.createClearDialog(getActivity(), new ClearListener(this));
      }

      if ((this.clearDialog != null) && (!(this.clearDialog.isShowing())))
        this.clearDialog.show();
      break;
    case R.id.title_left_btn:
      getActivity().onBackPressed();
      break;
    case R.id.title_right_btn:
      // Submission needs an approver; without one a toast is shown and nothing is sent.
      if (this.nextApprover == null) {
        showShortToast(R.string.widget_approval_select_next_approver_alert);
        return;
      }
      MqttMessage message = new MqttMessage();

      message.setType("3002");
      message.setAppId(this.appId);
      message.setId(this.messageId);

      if (!(StringUtil.isEmpty(this.textContent))) {
        message.setContent(this.textContent);
      }
      message.setStatus("5");
      // Only net cc changes are sent: removals of users in initialCcList with status "0" and
      // additions of users not in it with status "1". With initial {a, b}, deleting b, adding c,
      // and adding then deleting d sends b as "0" and c as "1", and d is dropped.
      List toList = new ArrayList();
      if (this.removedCcList != null) {
        for (ContactUser contactUser : this.removedCcList) {
          if (!(containsUser(contactUser.getUserId(), this.initialCcList)))
            continue;
          contactUser.setStatus("0");
          toList.add(contactUser);
        }

      }

      if (this.addedCcList != null) {
        for (ContactUser contactUser : this.addedCcList) {

          if (containsUser(contactUser.getUserId(), this.initialCcList))
            continue;
          contactUser.setStatus("1");
          toList.add(contactUser);
        }

      }

      if (this.nextApprover != null) {
        // The approver binding for this app, category, user and contact type 4 is replaced by a
        // single row, which onActivityCreated reads back to preselect the approver next time.
        ContentResolver cr = getActivity().getContentResolver();
        if (cr != null) {
          int contactType = 4;

          String[] args = { this.appId, this.categoryId, String.valueOf(contactType), UserInfo.getInstance().getUserId() };
          cr.delete(AcUri.uri, "appId=? AND cgId=? AND contactType=? AND userId=?", args);

          ContentValues values = new ContentValues();
          ContactBinding directorBinding = new ContactBinding();
          directorBinding.setAppId(this.appId);
          directorBinding.setContactIds(this.nextApprover.getUserId());
          directorBinding.setUserId(UserInfo.getInstance().getUserId());
          directorBinding.setContactType(4);
          directorBinding.setCgId(this.categoryId);

          directorBinding.fillContentValues(values);

          cr.insert(AcUri.uri, values);
        }
        // The approver goes last in the recipient list, after the cc changes.
        toList.add(this.nextApprover);
      }

      message.setToUsers(toList);

      NetworkUtils2.prepareMessage(message);
      // The sender is created once and reused; it reports back through onResult, which finishes
      // the screen.
      if (this.submitTask == null) {
        FragmentActivity activity = getActivity();
        this.submitTask = new MessageSender(getActivity(), new ProgressDialogCallback(activity), this);
      }

      this.submitTask.sendAndNotify(message, true);
    }
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.msg_member, container, false);
  }

  /**
   * Destroys the pending sender and empties the tracking lists, leaving each of them null.
   */
  @Override
  public final void onDestroyView()
  {
    super.onDestroyView();
    if (this.submitTask != null) {
      this.submitTask.destroy();
      this.submitTask = null;
    }

    if (this.ccUserIds != null) {
      this.ccUserIds.clear();
      this.ccUserIds = null;
    }

    if (this.addedCcList != null) {
      this.addedCcList.clear();
      this.addedCcList = null;
    }

    if (this.removedCcList != null) {
      this.removedCcList.clear();
      this.removedCcList = null;
    }

    if (this.initialCcList != null) {
      this.initialCcList.clear();
      this.initialCcList = null;
    }

    if (this.toContacts != null) {
      this.toContacts.clear();
      this.toContacts = null;
    }

    if (this.ccContacts != null) {
      this.ccContacts.clear();
      this.ccContacts = null;
    }
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);

    // The back and confirm title buttons both route to this fragment's onClick, which tells them
    // apart by view id.
    UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
    UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);

    view.findViewById(R.id.msg_member_to).setVisibility(View.VISIBLE);
    view.findViewById(R.id.msg_member_cc).setVisibility(View.VISIBLE);

    TextView txtTo = (TextView)view.findViewById(R.id.text_to);
    txtTo.setText(R.string.widget_approval_select_next_approver_to);
    txtTo.setVisibility(View.VISIBLE);

    TextView txtCc = (TextView)view.findViewById(R.id.text_cc);
    txtCc.setText(R.string.widget_apporval_select_next_approver_cc);
    txtCc.setVisibility(View.VISIBLE);

    // Both grids start in edit mode, but only the cc grid reports flag changes to this fragment,
    // and those drive the clear button.
    this.ccGrid = ((MFContactGrid)view.findViewById(R.id.grid_cc));
    this.ccGrid.setEditMode(true);
    this.ccGrid.setVisibility(View.VISIBLE);

    this.toGrid = ((MFContactGrid)view.findViewById(R.id.grid_to));
    this.toGrid.setEditMode(true);
    this.toGrid.setVisibility(View.VISIBLE);

    // The clear button is looked up inside the cc section rather than the whole view.
    View ccLayout = view.findViewById(R.id.msg_member_cc);
    this.clearButton = ccLayout.findViewById(R.id.clear);
    this.clearButton.setOnClickListener(this);

    this.ccGrid.setOnGridStateListener(this);
  }
}
