/*
 * Shows a contact in a member grid under a title, and lets the user open a member's details or
 * pick another contact. onViewCreated binds the grid. onActivityCreated then reads the arguments,
 * looks up the creator id and calls refresh, which loads the contact into the grid through one
 * reused MemberGridAdapter4. Member taps arrive through onMemberClick and launch other screens,
 * and a pick made on the selection screen is returned to this fragment's caller. An optional
 * ContactChangeObserver2 posts message 513 to the handler, so handleMessage can update the title.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactUris;
import cn.rallatra.mforce.logic.db.MsgMember2;
import cn.rallatra.mforce.logic.db.UnreadSession;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactOrGroupList;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.MFContactGrid;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoGroupFragment extends DualPanelFragment implements Handler.Callback, View.OnClickListener, MemberGridListener {
   /**
    * Created on the first non-empty load and reused across refreshes. onDestroyView clears and
    * drops it, so the next view gets a new adapter.
    */
   protected MemberGridAdapter4 adapter;
   private String contactId;
   private String contactName;
   /**
    * Non-null only while registered. It is set in onActivityCreated when shouldObserveChanges is
    * true and unregistered in onDestroyView.
    */
   protected ContactChangeObserver2 contactObserver;
   /**
    * Member id that the adapter keeps from being deletable. It must be known before the adapter is
    * first created, because setExcludedId runs only at that point.
    */
   private String creatorId;
   /**
    * Title text. It starts as the contact_name argument, with null becoming empty, and is replaced
    * when message 513 finds the contact.
    */
   private String displayName;
   /**
    * Optional argument that is passed on to the ContactInfo screen opened for a member.
    */
   private String fromChattingContactId;
   /**
    * The fragment is the handler's callback, so observer messages reach handleMessage.
    */
   protected Handler handler = new Handler(this);
   protected MFContactGrid memberGrid;
   protected boolean readOnly;

   /**
    * onCreate and onActivityCreated read these arguments back under the same keys.
    */
   public static ContactInfoGroupFragment newInstance(String contactId, String contactName, boolean readOnly) {
      Bundle arguments = new Bundle();
      arguments.putString("contact_id", contactId);
      arguments.putString("contact_name", contactName);
      arguments.putBoolean("read_only", readOnly);
      ContactInfoGroupFragment fragment = new ContactInfoGroupFragment();
      fragment.setArguments(arguments);
      return fragment;
   }

   /**
    * Does nothing while contactId is null. The scroll reset is posted to the grid's queue, so it
    * runs after the grid updates made here rather than during them.
    */
   protected void refresh() {
      if(this.contactId != null) {
         this.populateMembers(this.contactId);
         this.memberGrid.post(new RefreshScrollTask(this));
      }
   }

   /**
    * A non-empty list shows the grid and reuses one adapter. A null or empty
    * list shows the empty grid placeholder and clears any existing adapter.
    */
   protected void populateMembers(String id) {
      // When the contact is missing, loadMembers has already set the grid to GONE before the
      // placeholder setup below runs.
      ArrayList<Contact> members = this.loadMembers(id);
      if(members != null && !members.isEmpty()) {
         if(this.memberGrid.getVisibility() != View.VISIBLE) {
            this.memberGrid.setVisibility(View.VISIBLE);
         }

         this.memberGrid.setGridFlags(1);
         // A new item adapter and action listener are built on every load; only the data adapter
         // is kept.
         this.memberGrid.setItemAdapter(new ContactGridItemAdapter(false, this.memberGrid));
         if(this.adapter == null) {
            this.adapter = new MemberGridAdapter4();
            // The creator is excluded from deletion. A later change to creatorId does not reach an
            // adapter that already exists.
            this.adapter.setExcludedId(this.creatorId);
         }

         this.memberGrid.setListener(new GridActionListener(this.memberGrid, this.adapter, this));
         this.adapter.setClickListener(this);
         this.adapter.setItems(members);
         this.memberGrid.setAdapter(this.adapter);
      } else {
         UiUtils.setupEmptyContactGrid(this.getActivity(), this.memberGrid);
         if(this.adapter != null) {
            // Reattaching the adapter with no items keeps an earlier member list from staying on
            // screen.
            this.adapter.setItems((List)null);
            this.memberGrid.setAdapter(this.adapter);
         }
      }

   }

   /**
    * Always returns true. Action 0 opens the selection screen under request code 1, whose result
    * onActivityResult passes back. Action 2 opens the tapped contact's details using this
    * fragment's readOnly flag. Other actions do nothing.
    */
   protected boolean onMemberAction(int action, Object item) {
      switch(action) {
      case 0:
         this.startActivityForResult(SelectContactOrGroupList.buildSelectTypeIntent(this.getActivity(), new String[]{this.contactId}, "person", "3001"), 1);
         break;
      case 2:
         // For action 2 the item must be a Contact; any other type fails the cast.
         Contact contact = (Contact)item;
         Intent intent = ContactInfo.createIntentWithAvatar(this.getActivity(), contact.getType(), contact.getContactId(), contact.getName(), contact.getAvatar(), this.readOnly);
         // Added only when the launching arguments supplied it.
         if(this.fromChattingContactId != null) {
            intent.putExtra("from_chatting_contact_id", this.fromChattingContactId);
         }

         this.startActivity(intent);
      default:
         return true;
      }
      return true;
   }

   @Override
   public boolean onMemberClick(MemberGridView gridView, int action, View view, Object item) {
      return this.onMemberAction(action, item);
   }

   /**
    * Returns a one-element list holding the contact itself, or null when it is not found. A null
    * result also hides the grid.
    */
   protected ArrayList<Contact> loadMembers(String id) {
      // Lookups are scoped to the signed-in user's id.
      String userId = UserInfo.getInstance().getUserId();
      ArrayList<Contact> members = new ArrayList<>();
      Contact contact = Contact.getContactById(this.getActivity(), id, userId);
      if(contact == null) {
         this.memberGrid.setVisibility(View.GONE);
         members = null;
      } else {
         members.add(contact);
      }

      return members;
   }

   /**
    * Returns false, so no ContactChangeObserver2 is registered and the title does not follow
    * content changes unless a subclass overrides this.
    */
   protected boolean shouldObserveChanges() {
      return false;
   }

   public final void setDisplayName(String displayName) {
      this.displayName = displayName;
   }

   public final String getContactId() {
      return this.contactId;
   }

   public final String getContactName() {
      return this.contactName;
   }

   public final String getCreatorId() {
      return this.creatorId;
   }

   public final String getDisplayName() {
      return this.displayName;
   }

   @Override
   public boolean handleMessage(Message message) {
      boolean handled = false;
      // Messages can arrive after the fragment is detached, when getActivity would return null;
      // those are left unhandled.
      if(this.isAdded()) {
         switch(message.what) {
         case 513:
            // The contact is read again, and its name (or empty when null) becomes the title. The
            // message counts as handled even when the contact is gone, and the old title then
            // stays.
            Contact contact = Contact.getContactById(this.getActivity(), this.contactId, UserInfo.getInstance().getUserId());
            if(contact != null) {
               String name = contact.getName();
               this.displayName = name != null ? name : "";
               UiUtils.setTitleTextOf(this.getView(), this.displayName);
            }

            handled = true;
            break;
         default:
            break;
         }
      }

      return handled;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The observer also fires for descendants of ContactUris.contactUri, because
      // notifyForDescendants is true.
      if(this.shouldObserveChanges()) {
         this.contactObserver = new ContactChangeObserver2(this.handler);
         ContentResolver resolver = this.getActivity().getContentResolver();
         resolver.registerContentObserver(ContactUris.contactUri, true, this.contactObserver);
      }

      Bundle arguments = this.getArguments();
      // This runs after onViewCreated has bound memberGrid, so refresh below can use both the grid
      // and contactId.
      this.contactId = arguments.getString("contact_id");
      // The contact's unread session supplies contactName as its remote session id. With no
      // session, contactName and creatorId both stay null.
      UnreadSession session = UnreadSession.findByContact(this.getActivity(), this.contactId, UserInfo.getInstance().getUserId());
      if(session != null) {
         this.contactName = session.getRemoteSessionId();
         if(!StringUtil.isEmpty(this.contactName)) {
            // The creator is the session's active member with the role "creator"; its user id is
            // the one the adapter keeps from deletion.
            MsgMember2 creator = MsgMember2.findActiveMember(this.getActivity(), "515151", this.contactName, UserInfo.getInstance().getUserId(), "creator");
            if(creator != null) {
               this.creatorId = creator.getMemberUserId();
            }
         }
      }

      // Defaults to true when the argument is absent.
      this.readOnly = arguments.getBoolean("read_only", true);
      // Runs last because populateMembers needs contactId and creatorId to be set already.
      this.refresh();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only a successful result for request 1 is handled here; everything else goes to the base
      // class.
      if(resultCode != Activity.RESULT_OK) {
         super.onActivityResult(requestCode, resultCode, data);
      } else {
         switch(requestCode) {
         case 1:
            // data must be non-null here. The chosen contact_id is handed to this fragment's
            // caller and the fragment finishes.
            String selectedId = data.getStringExtra("contact_id");
            Intent result = new Intent();
            result.putExtra("contact_id", selectedId);
            this.finishWithResult(result);
            return;
         default:
            super.onActivityResult(requestCode, resultCode, data);
         }
      }

   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.title_left_btn:
         // The title's back button acts like the system back key.
         this.getActivity().onBackPressed();
      default:
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Arguments are read with no null check, so the fragment must be built through newInstance
      // or otherwise given arguments.
      String name = this.getArguments().getString("contact_name");
      String title;
      if(name == null) {
         title = "";
      } else {
         title = name;
      }

      this.displayName = title;
      Bundle arguments = this.getArguments();
      if(arguments != null) {
         this.fromChattingContactId = arguments.getString("from_chatting_contact_id");
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.contact_info_group, container, false);
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // This pairs with the registration in onActivityCreated, so no observer outlives the view.
      if(this.contactObserver != null) {
         ContentResolver resolver = this.getActivity().getContentResolver();
         ContactChangeObserver2 observer = this.contactObserver;
         resolver.unregisterContentObserver(observer);
         this.contactObserver = null;
      }

      if(this.adapter != null) {
         this.adapter.clear();
         this.adapter = null;
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Shows the displayName set in onCreate; a later 513 message overwrites it.
      UiUtils.setTitleTextOf(view, this.displayName);
      Button backButton = UiUtils.setupTitleLeftBack(view, this);
      backButton.setText(R.string.back);
      MFContactGrid grid = (MFContactGrid)view.findViewById(R.id.members);
      // memberGrid must be set before onActivityCreated calls refresh, which uses it.
      this.memberGrid = grid;
      this.memberGrid.setExpandHeight(true);
      // Taps on grid members come back through onMemberClick.
      this.memberGrid.setItemListener(this);
   }
}
