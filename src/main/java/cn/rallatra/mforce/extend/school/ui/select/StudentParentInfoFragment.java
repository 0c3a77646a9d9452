/*
 * Shows the detail page for a school contact that is either a student (type 12) or a parent (type
 * 13), built on the base person-info fragment. When the base class reports a loaded contact,
 * onContactLoaded picks the matching relation list: a student's parents with their card statuses,
 * or a parent's students. loadRelations then renders one row per relation, reusing row views that
 * are already present. The role read in onActivityCreated, together with whether the shown contact
 * is the current user, decides whether names, mobiles and card status appear. Clicks open edit,
 * add-parent, contact-info or chat screens, and their results either close this page or reload the
 * contact.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.ui.AddParent;
import cn.rallatra.mforce.extend.school.ui.EditStudent;
import cn.rallatra.mforce.extend.school.ui.EditStudentParent;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.AppRecord;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactProperty;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.ui.Chat;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.fragment.BasePersonInfoFragment;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.ui.view.SocialMediaView;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class StudentParentInfoFragment extends BasePersonInfoFragment {

    /**
     * Puts the icon on the right of textView at its intrinsic size. setCompoundDrawables draws
     * nothing for a drawable without bounds, so setBounds must run first. The gap between text and
     * icon comes from the ic_vip_padding_left dimension.
     */
    private static void setVipDrawable(Context context, TextView textView,
            int resourceId) {
        Resources res = context.getResources();
        Drawable drawable = res.getDrawable(resourceId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
        int padding = res.getDimensionPixelSize(R.dimen.ic_vip_padding_left);
        textView.setCompoundDrawablePadding(padding);
    }

    private TextView sectionTitleView;
    private View sectionView;
    private LinearLayout relationsContainer;
    /**
     * Relations of the shown contact, replaced on each onContactLoaded. Student rows carry their
     * index into this list as a tag, so onClick depends on it matching the rows built from it.
     */
    private ArrayList<Contact> relationList;
    /**
     * Card status per contact id, filled only when a student is shown. Status "1" maps to ic_vip_2
     * and "2" to ic_vip_1. For parents it stays unset, so their rows hide the icon.
     */
    private HashMap<String, String> vipCardMap;
    /**
     * Set once a child screen has returned OK and the contact was reloaded. The back button then
     * finishes with a result instead of doing a plain back press.
     */
    private boolean vipFlag;
    /**
     * Role read in onActivityCreated. Viewing oneself, or holding any role other than 13, unlocks
     * names, mobiles and card status for parent data.
     */
    private int currentRole;
    /**
     * Limits the social view to one insertion for this instance, since onContactLoaded runs again
     * after every reload.
     */
    private boolean socialLoaded = false;
    private LinearLayout socialViewContainer;
    private SocialMediaView socialMediaView;

    /**
     * Stores all values as fragment arguments through the base helper, so they survive recreation
     * of the fragment.
     */
    public static StudentParentInfoFragment newInstance(int type,
            String contactId, String uid, String accountName,
            boolean asInternalTitle) {
        StudentParentInfoFragment frag = new StudentParentInfoFragment();
        setFragmentArguments(frag, type, contactId, uid, accountName,
                asInternalTitle);
        return frag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.school_contact_info_student;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views are used later in onContactLoaded and onClick, so they must be looked up
        // before any contact is bound.
        sectionTitleView = (TextView) view.findViewById(R.id.section_title);
        sectionView = view.findViewById(R.id.section);
        relationsContainer = (LinearLayout) view.findViewById(R.id.relations);

        // Clicks on this button reach onClick as R.id.title_right_btn, which opens the student or
        // parent editor.
        TextView titleRight = UiUtils.setTitleRightButton(view, this);
        titleRight.setText(R.string.student_or_parent_action_edit);

        socialViewContainer = (LinearLayout) view.findViewById(R.id.social_view);
    }

    @Override
    protected void refreshLayout() {
        super.refreshLayout();
        ViewGroup container = getPropsContainer();
        View lastItem = container.getChildAt(container.getChildCount() - 1);
        UiUtils.setBackgroundResKeepPadding(lastItem,
                R.drawable.bg_pref_item_divider_none);
    }

    /**
     * For parents, the header's name field shows the contact's position and its position field
     * shows the organisation name. The VIP icon appears only under the role rule. All other types
     * use the base binding.
     */
    @Override
    protected void bindContact(Contact contact) {
        switch (getContactType()) {
        case 13:
            icon.setIconByType(contact.getType(), contact.getContactId(),
                    contact.getAvatar());
            String position = contact.getPosition();
            name.setText(position != null ? position : "");
            Context context = getActivity();
            String orgId = contact.getOrgId();
            // The organisation is looked up by the contact's org id, with "" used when the id is
            // null. If no record is found, the position field keeps its earlier text.
            Contact org = Contact.getContactDetail(context,
                    orgId != null ? orgId : "", UserInfo.getInstance()
                            .getUserId());
            if (org != null) {
                String orgName = org.getOrgName();
                this.position.setText(orgName != null ? orgName : "");
            }
            if (getContactType() == 13) {
                // Card status is shown only when viewing oneself or when the current role is not
                // 13.
                if (StringUtil.equalsNonNull(contactId, UserInfo.getInstance()
                        .getUserId()) || currentRole != 13) {
                    String status = ContactProperty.getStatusByKey(
                            getActivity(), contact.getContactId(), "o_vcard",
                            UserInfo.getInstance().getUserId());
                    // A status of "1" shows ic_vip_2 and "2" shows ic_vip_1. Any other value, or
                    // none, clears the drawable so an icon from an earlier bind does not remain.
                    if ("1".equals(status)) {
                        setVipDrawable(getActivity(), name, R.drawable.ic_vip_2);
                    } else if ("2".equals(status)) {
                        setVipDrawable(getActivity(), name, R.drawable.ic_vip_1);
                    } else {
                        name.setCompoundDrawables(null, null, null, null);
                    }
                }
            }
            break;
        default:
            super.bindContact(contact);
        }
    }

    @Override
    protected void onContactLoaded(Contact contact, boolean hasLocal) {
        // A null contact hides the whole relation section and leaves the lists and social view
        // untouched.
        if (contact != null) {
            // 12: a student, listing its parents; 13: a parent, listing its students
            switch (getContactType()) {
            case 12:
                // Students hide the property container. Parents show it, because their card and
                // name rows live there.
                propsContainer.setVisibility(View.GONE);
                sectionTitleView.setText(R.string.student_info_section_parent);
                break;
            case 13:
                propsContainer.setVisibility(View.VISIBLE);
                sectionTitleView.setText(R.string.parent_info_section_student);
            default:
            }
            switch (getContactType()) {
            case 12:
                // Only students load card statuses, keyed by contact id under the "o_vcard"
                // property. This is done before loadRelations, which reads the map while building
                // rows.
                vipCardMap = ContactProperty.queryStatuses(getActivity(),
                        UserInfo.getInstance().getUserId(), "o_vcard",
                        getContactId());
                // Fetches the parents, as child contacts of type 13, of the shown student.
                relationList = Contact.listChildContacts(getActivity(),
                        getContactId(), UserInfo.getInstance().getUserId(),
                        13);
                break;
            case 13:
                // Fetches the students, as related contacts of type 12, of the shown parent.
                relationList = ContactRelation.findContactsByType(getActivity(),
                        getContactId(), 12, UserInfo
                                .getInstance().getUserId());
                break;
            default:
            }
            final LayoutInflater layoutInflater = getInflater();
            // When the type is neither 12 nor 13, relationList keeps its earlier value or null.
            // With null, loadRelations only empties the container.
            loadRelations(layoutInflater, relationsContainer, relationList);

            // The social widget is added only for parents, and at most once per instance.
            if (!socialLoaded
                    && 13 == getContactType()) {
                Context context = getActivity();
                AppRecord app = AppRecord.load(context, "818181", UserInfo
                        .getInstance().getUserId());
                // The flag is set before the null check, so a missing app record is not queried
                // again on reloads.
                socialLoaded = true;
                if (app != null) {
                    String cid = contact.getContactId();
                    String contactName = contact.getName();
                    final LayoutInflater inflater = getInflater();
                    // Inflated without attaching so the layout parameters come from the container.
                    // The view is added explicitly once it has been bound.
                    View socialView = inflater.inflate(R.layout.social_media_view,
                            socialViewContainer, false);
                    socialMediaView = (SocialMediaView) socialView;
                    // Binding registers work with this fragment's loader manager. onDestroyView
                    // releases it with the same manager.
                    socialMediaView.bind(cid, getLoaderManager(), UserInfo
                            .getInstance().getUserId(), contactName, "818181",
                            "8181812", getString(R.string.widget_social_tip_title), 0);
                    socialViewContainer.addView(socialView);
                }
            }
        } else {
            sectionView.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches all current rows into trashes, then fills each relation into a detached row taken
     * in order, inflating a new one when none are left. Rows left over are discarded at the end.
     * Example: with 3 old rows and 2 relations, the first two old rows are refilled and the third
     * is dropped.
     */
    private void loadRelations(final LayoutInflater layoutInflater,
            LinearLayout container, ArrayList<Contact> relations) {
        int index = 0;
        ArrayList<View> trashes = new ArrayList<View>();
        while (container.getChildCount() > 0) {
            trashes.add(container.getChildAt(0));
            container.removeViewAt(0);
        }
        if (relations != null && !relations.isEmpty()) {
            for (Contact contact : relations) {
                LinearLayout parent = container;
                // The position in relations is kept so student rows can be tagged with it for
                // onClick.
                int i = index++;
                View p = null;
                if (!trashes.isEmpty()) {
                    p = trashes.remove(0);
                }
                View v = p;
                // Only newly inflated rows get the divider background. Reused rows already carry
                // it from when they were created.
                if (v == null) {
                    v = layoutInflater.inflate(R.layout.relation_student_parent_item,
                            parent, false);
                    UiUtils.setBackgroundResKeepPadding(v,
                            R.drawable.bg_pref_item_divider);
                }
                TextView title = (TextView) v.findViewById(R.id.name);
                TextView sub = (TextView) v.findViewById(R.id.position_name);
                TextView mobile = (TextView) v.findViewById(R.id.mobile_num);
                ContactIcon icon = (ContactIcon) v.findViewById(R.id.icon);
                TextView orgName = (TextView) v.findViewById(R.id.org_name);
                final String id = contact.getContactId();
                icon.setIconByType(contact.getType(), id, contact.getAvatar());
                ImageView iv = (ImageView) v.findViewById(R.id.widget_vip);
                // The icon shows for statuses "1" and "2" and is hidden for other statuses. It is
                // also hidden when the map is null or empty.
                if (vipCardMap != null && !vipCardMap.isEmpty()) {
                    if (vipCardMap.containsKey(contact.getContactId())) {
                        final String status = vipCardMap.get(id);
                        iv.setVisibility(View.VISIBLE);
                        if ("1".equals(status)) {
                            iv.setBackgroundResource(R.drawable.ic_vip_2);
                        } else if ("2".equals(status)) {
                            iv.setBackgroundResource(R.drawable.ic_vip_1);
                        } else {
                            iv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    iv.setVisibility(View.GONE);
                }

                switch (getContactType()) {
                // On a student's page, parent rows are clickable and show the parent's position as
                // title. The name and mobile are filled only when viewing oneself or when the role
                // is not 13.
                case 12:
                    v.setTag(Integer.valueOf(i));
                    v.setOnClickListener(this);
                    String strPosition = contact.getPosition();
                    title.setText(strPosition != null ? strPosition : "");
                    if (StringUtil.equalsNonNull(contact.getContactId(),
                            UserInfo.getInstance().getUserId())
                            || currentRole != 13) {
                        String strName = contact.getName();
                        sub.setText(strName != null ? strName : "");
                        final String strMobile = contact.getMobile();
                        mobile.setText(strMobile != null ? strMobile : "");
                    }
                    break;
                // On a parent's page, student rows show the name. Their detail record supplies the
                // organisation name as subtitle and the position in the org_name field. These rows
                // get no click listener here.
                default:
                    final String strName = contact.getName();
                    title.setText(strName != null ? strName : "");
                    Contact child = Contact.getContactDetail(getActivity(),
                            contact.getContactId(), UserInfo.getInstance()
                                    .getUserId());
                    if (child != null) {
                        final String strSub = child.getOrgName();
                        sub.setText(strSub != null ? strSub : "");
                        final String strOrgName = child.getPosition();
                        orgName.setText(strOrgName != null ? strOrgName : "");
                    }
                }
                container.addView(v);
            }
        }
        // Drops the views that were not reused.
        trashes.clear();
    }

    @Override
    protected boolean isTitleVisible() {
        boolean showed = false;
        Contact contact = getContact();
        if (contact != null) {
            int check = 0;
            String orgId = contact.getOrgId();
            switch (getContactType()) {
            case 13:
                check = ContactManager.checkRelation(getActivity(),
                        orgId == null ? "" : orgId, UserInfo.getInstance()
                                .getUserId(), true);
                break;
            case 12:
                check = ContactManager
                        .checkRelation(getActivity(), orgId != null ? orgId
                                : "", UserInfo.getInstance().getUserId(),
                                false);
                break;
            default:
            }
            if (2 == check
                    || 1 == check) {
                showed = true;
            }
        }
        return showed;
    }

    @Override
    protected void addExtraProps(LayoutInflater infl) {
        Contact contact = getContact();
        if (contact != null && !isReadOnly()) {
            String uid = UserInfo.getInstance().getUserId();
            Context context = getActivity();
            if (12 == getContactType()) {
                int check = ContactManager.checkRelation(getActivity(),
                        contact.getOrgId(), uid, false);
                if (check == 2
                        || check == 1) {
                    addButton(
                            infl,
                            getString(R.string.add_parent_title),
                            -10001);
                }
            }
            if (relationList != null && !relationList.isEmpty()) {
                addChatButton(infl, context, -10000);
            }
        }
    }

    @Override
    protected void addContactProps(LayoutInflater infl, Contact contact,
            String personName) {
        if (getContactType() == 13) {
            if (StringUtil.equalsNonNull(contactId, UserInfo.getInstance()
                    .getUserId()) || currentRole != 13) {
                final int p = R.layout.pref_item_multi_lines;
                addPropItem(infl,
                        getString(R.string.add_student_parent_name),
                        contact.getName(), p, -100);
            }
        }
        if (StringUtil.equalsNonNull(contactId, UserInfo.getInstance()
                .getUserId()) || currentRole != 13
                || getContactType() != 13) {
            super.addContactProps(infl, contact, personName);
        }
        if (getContactType() == 13) {
            if (StringUtil.equalsNonNull(contactId, UserInfo.getInstance()
                    .getUserId()) || currentRole != 13) {
                String status = ContactProperty.getStatusByKey(getActivity(),
                        contact.getContactId(), "o_vcard", UserInfo.getInstance()
                                .getUserId());
                String statusText = getString(R.string.un_open);
                // Maps status "1" to main card and "2" to deputy card. Anything else, including
                // null, reads as not opened.
                if ("1".equals(status)) {
                    statusText = getString(R.string.main_card);
                } else if ("2".equals(status)) {
                    statusText = getString(R.string.deputy_card);
                }
                addPropItem(infl, getString(R.string.parent_info_card_title),
                        statusText, R.layout.pref_item_multi_lines,
                        -2000);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 0: parent added, 1: student edited, 2: parent edited, 3: contact info closed
            switch (requestCode) {
            case 1:
            case 2:
            case 3:
                if (data != null && data.hasExtra("del_success")
                        && data.getBooleanExtra("del_success", false)) {
                    finishWithResult(null);
                } else {
                    vipFlag = true;
                    loadContact(contactId);
                }
                break;
            case 0:
                finishWithResult(null);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        Context context = getActivity();
        Intent intent;
        switch (id) {
        // The request codes 1 for students and 2 for parents match the cases handled in
        // onActivityResult.
        case R.id.title_right_btn:
            switch (getContactType()) {
            case 12:
                intent = EditStudent.createIntent(context, getContactId());
                startActivityForResult(intent,
                        1);
                break;
            case 13:
                intent = EditStudentParent.createIntent(context, getContactId());
                startActivityForResult(intent,
                        2);
            }
            break;
        case R.id.student_parent_item:
            // The tag is the index set in loadRelations, so it points into the relationList those
            // rows were built from.
            int index = ((Integer) v.getTag()).intValue();
            if (relationList != null && !relationList.isEmpty()) {
                Contact contact = relationList.get(index);
                if (contact != null) {
                    intent = ContactInfo.createIntentWithAvatar(context,
                            contact.getType(), contact.getContactId(),
                            contact.getName(), contact.getAvatar(), false);
                    startActivityForResult(intent,
                            3);
                }
            }
            break;
        // "add parent" button added in addExtraProps
        case -10001:
            // Passes the header's current name text and the contact id to the add-parent screen.
            intent = AddParent.createIntent(context, name.getText().toString(),
                    contactId);
            startActivityForResult(intent,
                    0);
            break;
        case R.id.title_left_btn:
            // After a reload, finishing with a result lets the caller see that something may have
            // changed. Otherwise a normal back press is done.
            if (vipFlag) {
                finishWithResult(null);
                break;
            }
            getActivity().onBackPressed();
            break;
        // chat button added in addExtraProps
        case -10000:
            // A chat about a student is titled with the student_parent string, formatted with the
            // trimmed header name. A chat with a parent gets an empty title.
            switch (getContactType()) {
            case 12:
                intent = Chat.createIntentWithTitle(context, contactId,
                        getString(R.string.student_parent, name.getText()
                                .toString().trim()));
                startActivity(intent);
                break;
            case 13:
                intent = Chat.createIntentWithTitle(context, contactId, "");
                startActivity(intent);
                break;
            default:
            }
            break;
        default:
            super.onClick(v);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Context context = getActivity();
        UserInfo.getInstance().getUserId();
        currentRole = UserManager.getUserRole();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (relationList != null) {
            relationList.clear();
        }

        if (vipCardMap != null) {
            vipCardMap.clear();
        }
        if (socialMediaView != null) {
            socialMediaView.release(getLoaderManager());
        }
    }
}
