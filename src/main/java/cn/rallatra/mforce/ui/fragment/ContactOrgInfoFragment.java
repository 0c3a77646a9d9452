/*
 * Shows a person's details with extra rows for organizations and positions, plus a chat button, on
 * top of BasePersonInfoFragment. addContactProps places the organization rows before the base
 * rows, and addExtraProps adds the chat button once a contact is present. onContactLoaded decides
 * whether the contact is editable, which isTitleVisible reports. The edit button, the chat button
 * and the selector row each start another screen, and onActivityResult handles the edit and chat
 * results.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.message.RelationInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.PersonInfoEditor;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.WidgetActivity;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;

public class ContactOrgInfoFragment extends BasePersonInfoFragment implements Handler.Callback, View.OnClickListener {
   /**
    * Request code for the chat screen; onClick passes the same value as a literal.
    */
   private static final int REQUEST_CHAT = 4001;
   /**
    * Stays false until onContactLoaded sees a contact whose relation check returns a nonzero
    * value.
    */
   private boolean editable;

   public static ContactOrgInfoFragment newInstance(int type, String contactId, String name, String avatar, boolean readOnly) {
      ContactOrgInfoFragment fragment = new ContactOrgInfoFragment();
      setFragmentArguments(fragment, type, contactId, name, avatar, readOnly);
      return fragment;
   }

   @Override
   protected void addContactProps(LayoutInflater inflater, Contact contact, String contactId) {
      // The organization rows are added ahead of the base class's rows.
      this.addOrgRows(inflater, contactId);
      super.addContactProps(inflater, contact, contactId);
   }

   @Override
   protected void addExtraProps(LayoutInflater inflater) {
      if(this.getContact() != null) {
         // -10000 is the view id that onClick maps to opening a chat.
         this.addChatButton(inflater, this.getActivity(), -10000);
      }

   }

   protected final void addOrgRows(LayoutInflater inflater, String contactId) {
      // Fetches relation items of kind 2 for this contact and the signed-in user; a null or empty
      // result adds no rows.
      ArrayList relations = ContactRelation.findRelationItems(this.getActivity(), contactId, UserInfo.getInstance().getUserId(), 2);
      if(relations != null && !relations.isEmpty()) {
         // Stays null until a relation matching the contact's orgId and carrying a non-null name
         // is seen, so only that first match is moved to the front.
         String currentOrgName = null;
         StringBuilder orgNames = new StringBuilder();
         StringBuilder positions = new StringBuilder();
         Contact contact = this.getContact();
         String orgId;
         if(contact != null) {
            orgId = contact.getOrgId();
         } else {
            orgId = null;
         }

         String separator = this.getString(R.string.person_info_value_seperator);
         Iterator iterator = relations.iterator();

         while(iterator.hasNext()) {
            RelationInfo relation = (RelationInfo)iterator.next();
            if(StringUtil.isEqual(relation.getTargetId(), orgId) && currentOrgName == null) {
               // the contact's own organization goes first
               currentOrgName = relation.getOrgName();
               String currentPosition = relation.getInfo();
               // Inserting the name at 0 and then the separator right after it puts the current
               // organization first. With a separator of ",", the text "A," becomes "CurA," and
               // then "Cur,A,". Unlike the other relations, an empty name or position is still
               // written here.
               orgNames.insert(0, currentOrgName != null ? currentOrgName : "")
                       .insert(currentOrgName != null ? currentOrgName.length() : 0, separator);
               positions.insert(0, currentPosition != null ? currentPosition : "")
                       .insert(currentPosition != null ? currentPosition.length() : 0, separator);
            } else {
               String orgName = relation.getOrgName();
               String position = relation.getInfo();
               // Other relations add only non-empty values, each followed by the separator.
               if(!StringUtil.isEmpty(orgName)) {
                  orgNames.append(orgName).append(separator);
               }

               if(!StringUtil.isEmpty(position)) {
                  positions.append(position).append(separator);
               }
            }
         }

         // Drops the final character, so "Cur,A," becomes "Cur,A". A builder holding one character
         // or fewer is left unchanged.
         if(orgNames.length() > 1) {
            orgNames.deleteCharAt(orgNames.length() - 1);
         }

         if(positions.length() > 1) {
            positions.deleteCharAt(positions.length() - 1);
         }

         relations.clear();
         // -100 and -101 are the ids of the organization row and the position row.
         this.addPropItem(inflater, this.getString(R.string.person_info_org), orgNames.toString(), R.layout.pref_item_multi_lines, -100);
         this.addPropItem(inflater, this.getString(R.string.person_info_org_position), positions.toString(), R.layout.pref_item_multi_lines, -101);
      }
   }

   @Override
   protected void onContactLoaded(Contact contact, boolean fromCache) {
      if(contact != null) {
         String orgId = contact.getOrgId();
         // A null orgId is checked as an empty string, and any nonzero result makes the contact
         // editable. A null contact leaves editable unchanged.
         this.editable = ContactManager.checkRelation(this.getActivity(), orgId != null ? orgId : "", UserInfo.getInstance().getUserId(), false) != 0;
      }
   }

   @Override
   protected final boolean isTitleVisible() {
      // Reports the flag set by onContactLoaded; it is false before any contact loads.
      return this.editable;
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request 0 is the editor: a deletion finishes this screen with no result, and any other
      // return reloads the contact. Request 4001 is the chat screen: the contact_id it returns
      // opens a new chat.
      if(resultCode != Activity.RESULT_OK) {
         super.onActivityResult(requestCode, resultCode, data);
      } else {
         switch(requestCode) {
         case 0:
            if(data.getBooleanExtra("del_success", false)) {
               this.finishWithResult(null);
            } else {
               this.loadContact(this.contactId);
            }
            break;
         default:
            super.onActivityResult(requestCode, resultCode, data);
            return;
         case REQUEST_CHAT:
            String chatContactId = data.getStringExtra("contact_id");
            this.startActivity(Chat.createIntent(this.getActivity(), chatContactId));
            return;
         }
      }

   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      // Opens the widget screen with this contact's id under widget_person_selector; this.contact
      // must be non-null.
      case -10001:
         Bundle extras = new Bundle();
         extras.putString("widget_person_selector", this.contact.getContactId());
         this.startActivity(WidgetActivity.createIntent(this.getActivity(), "575757", null, "5757572", extras));
         return;
      case -10000:
         String chatContactId = this.contact.getContactId();
         // Waits for the chat screen's result, so onActivityResult can open a chat for the contact
         // that screen returns.
         this.startActivityForResult(Chat.createIntent(this.getActivity(), chatContactId), 4001);
         return;
      default:
         switch(view.getId()) {
         case R.id.title_right_btn:
            // The title's right button opens the editor for contactId under request code 0.
            this.startActivityForResult(PersonInfoEditor.newIntent(this.getActivity(), this.contactId), 0);
            return;
         default:
            // Ids not matched here are passed on to the base class.
            super.onClick(view);
            return;
         }
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The button routes its clicks to onClick, which opens the editor.
      Button editButton = UiUtils.setTitleRightButton(view, this);
      editButton.setText(R.string.person_info_action_edit);
      // The edit button starts hidden.
      editButton.setVisibility(View.GONE);
   }
}
