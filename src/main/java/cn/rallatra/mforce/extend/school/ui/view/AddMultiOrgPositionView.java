/*
 * Edits a person's organization relations, shown as rows with an organization part and a position
 * part, plus a separate self-organization entry and an add button. bindData stores the person,
 * mode flags, host fragment and organization id, resolves the unassigned-department contact, and
 * builds the rows. Clicks open pickers through the fragment with request codes 2 (position), 3
 * (organization) and 4 (self organization) and remember the clicked row. handleActivityResult then
 * edits that relation and rebuilds the rows. Row 0 is the primary relation: building it copies its
 * id, name and position into the person, and it never gets a delete control. setEditable has to
 * run before bindData, because bindData and row building read the flag.
 */
package cn.rallatra.mforce.extend.school.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.extend.school.ui.SetSelfOrganization;
import cn.rallatra.mforce.logic.ContactManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.db.ContactRelation;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.logic.message.RelationInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public class AddMultiOrgPositionView extends LinearLayout implements View.OnClickListener {

    private LinearLayout orgLayout;
    private View addOrgButton;
    private LinearLayout selfLayout;
    private TextView selfValueView;

    /**
     * Person whose relation list the rows mirror in order; a row's tags hold its list position.
     */
    private PersonInfo orgData;

    /**
     * Boxed and unboxed where it is read, so bindData must have set it before any row is built.
     */
    private Boolean allowMultiple;
    private String orgId;
    private Fragment fragment;

    private int clickedPositionIndex;

    private Context context;
    /**
     * Organization from the latest pick, kept across rows. It is offered as the picker's
     * preselection and counts as an addable candidate in refreshOrgList.
     */
    private String selectedOrgId;
    private LayoutInflater inflater;
    /**
     * Contact id of the unassigned department for this organization. Rows with this id or no id
     * are treated as auth type 1.
     */
    private String defaultOrgId;
    private int clickedGroupIndex;
    /**
     * Value 11 switches the organization picker to the class list and reads the "selected_id"
     * extra instead of "selected_ids_out".
     */
    private int sourceType;
    private boolean canManage;
    private boolean editable = true;


    public AddMultiOrgPositionView(Context context) {
        super(context);
        this.context = context;
        // Computed once for the signed-in user, not per bound person.
        canManage = UserManager.isCompanyUser(context, UserInfo.getInstance().getUserId());
    }

    public AddMultiOrgPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        canManage = UserManager.isCompanyUser(context, UserInfo.getInstance().getUserId());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        orgLayout = (LinearLayout) findViewById(R.id.teacher_organization_layout);

        addOrgButton = findViewById(R.id.teacher_add_organization);
        // The add button starts clickable; refreshOrgList may hide it or drop its listener later.
        addOrgButton.setOnClickListener(this);

        selfLayout = (LinearLayout) findViewById(R.id.add_organization_self);
        selfValueView = (TextView) findViewById(R.id.teacher_self_vale);
    }

    public final void bindData(PersonInfo data, boolean allowMultiple, Fragment f, String orgId, int sourceType) {
        this.orgData = data;
        this.allowMultiple = allowMultiple;
        this.fragment = f;
        this.orgId = orgId;
        this.sourceType = sourceType;
        // defaultOrgId is only assigned when an account exists for the organization; otherwise it
        // keeps its previous value.
        String userAccount = UserManager.getUserAccount(context, this.orgId);
        if (!StringUtil.isEmpty(userAccount)) {
            Contact defaultOrg  = ContactManager.newUnassignedDepartment(context, userAccount, this.orgId);
            if (defaultOrg != null) {
                defaultOrgId = defaultOrg.getContactId();
            }
        }

        // With an empty list refreshOrgList changes nothing, so the add button keeps the state set
        // in onFinishInflate.
        refreshOrgList(this.orgData.getOrgRelations());
        // Read-only hides the whole self block. Managers allowed multiple relations get a
        // clickable self entry. Everyone else only loses the allow_self part.
        if (!editable) {
            findViewById(R.id.self_layout).setVisibility(GONE);
        } else if (allowMultiple && canManage){
            selfLayout.setOnClickListener(this);
        } else {
            findViewById(R.id.allow_self).setVisibility(GONE);
        }
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.teacher_add_organization: {
                if (orgData == null) {
                    orgData = new PersonInfo();
                }

                List<RelationInfo> orgList = orgData.getOrgRelations();
                if (orgList == null) {
                    orgList = new ArrayList<>();
                    orgData.setOrgRelations(orgList);
                }

                RelationInfo c = new RelationInfo();
                orgList.add(c);

                addOrgRow(c, orgList.size() - 1);
                break;
            }
            case R.id.add_organization_self: {
                Intent i = SetSelfOrganization.createIntent(context, orgData);
                fragment.startActivityForResult(i, 4);
                break;
            }
            case R.id.group_item: {
                String title;
                if (!editable) {
                    title = context.getString(R.string.user_info_org_name);
                } else {
                    title = context.getString(R.string.user_info_select_org_name);
                }


                // Ids already in the list are passed as disabled so the same organization cannot
                // be picked twice; rows without an id add nothing.
                clickedGroupIndex = (Integer) v.getTag();
                List<RelationInfo> orgList = orgData.getOrgRelations();
                String[] disabledIds = null;

                if (orgList != null && !orgList.isEmpty()) {
                    disabledIds = new String[orgList.size()];
                    int ind = 0;
                    for (RelationInfo r : orgList) {
                        String id = r.getTargetId();
                        if (!StringUtil.isEmpty(id)) {
                            disabledIds[ind++] = id;
                        }
                    }
                }
                String[] selectedIds = null;
                // Built before the clicked row's id is loaded below, so this holds the previously
                // selected organization.
                if (!StringUtil.isEmpty(selectedOrgId)) {
                    selectedIds = new String[]{selectedOrgId};
                }

                String orgId = "";

                // Non-managers and sourceType 11 pick inside the tree rooted at this
                // organization's own contact. Managers use selection intents with no root.
                if (!canManage || sourceType == 11) {

                    Contact oc = Contact.getOrgContact(context, this.orgId, this.orgId);

                    if (oc != null) {
                        orgId = oc.getContactId();
                    }

                    RelationInfo info = getOrgItem(clickedGroupIndex);
                    if (info != null) {
                        selectedOrgId = info.getTargetId();
                    }

                    Intent i;
                    if (sourceType == 11) {
                        i = SelectEntityList.createClassIntent(context, selectedOrgId, true);
                    } else if (disabledIds != null && disabledIds.length > 0) {
                        i = SelectContactList.buildMultiOrganizationPickIntent(context, orgId, selectedIds, disabledIds, title);
                    } else {
                        i = SelectContactList.buildOrganizationPickIntent(context, orgId, selectedIds, title);
                    }
                    fragment.startActivityForResult(i, 3);
                } else {
                    if (disabledIds != null && disabledIds.length > 0) {
                        fragment.startActivityForResult(SelectContactList.buildOrgSelectionIntent(context, selectedIds, disabledIds, title), 3);
                    } else {
                        fragment.startActivityForResult(SelectContactList.buildSelectionWithFlagsIntent(context, selectedIds, title, false, false), 3);
                    }
                }
                break;
            }
            case R.id.position_item: {
                clickedPositionIndex = (Integer) v.getTag();
                RelationInfo oi = getOrgItem(clickedPositionIndex);
                // A position can only be chosen once the row has an organization, so a freshly
                // added row needs its organization first.
                String orgId = oi.getTargetId();

                if (!StringUtil.isEmpty(orgId)) {
                    String position = oi.getInfo();
                    if (orgId == null) {
                        orgId = "";
                    }
                    Intent i = SelectEntityList.createOrgIntent(context, orgId, position);
                    fragment.startActivityForResult(i, 2);
                }
                break;
            }
            case R.id.delete_layout: {
                // Only rows after the first get this listener, so the primary relation cannot be
                // removed here.
                Integer index =(Integer)v.getTag();
                List<RelationInfo> olist = orgData.getOrgRelations();
                if (olist != null && !olist.isEmpty()) {
                    Object o = olist.get(index);
                    olist.remove(o);
                    refreshOrgList(olist);
                }
                break;
            }
        }
    }

    public final void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2: {
                String newPositionName = data.getStringExtra("selected_text");
                List<RelationInfo> olist = orgData.getOrgRelations();
                RelationInfo oi = olist.get(clickedPositionIndex);
                // Removing and re-inserting by index keeps the relation at the same place while
                // its position text changes.
                olist.remove(clickedPositionIndex);
                oi.setInfo(newPositionName);
                olist.add(clickedPositionIndex, oi);
                refreshOrgList(olist);
                break;
            }
            case 3: {
                String ids;
                if (sourceType == 11) {
                    ids = data.getStringExtra("selected_id");
                } else {
                    ids = data.getStringExtra("selected_ids_out");
                }
                // The returned id is resolved as a contact in this organization; nothing changes
                // if the lookup fails.
                if (!StringUtil.isEmpty(ids)) {
                    Contact oc = Contact.getContactById(context, ids, orgId);
                    String oldOrgId = selectedOrgId;
                    if (oc != null) {
                        selectedOrgId = oc.getContactId();
                        String newOrgName = oc.getName();

                        List<RelationInfo> olist = orgData.getOrgRelations();
                        RelationInfo c = olist.get(clickedGroupIndex);
                        olist.remove(clickedGroupIndex);
                        c.setOrgName(newOrgName);
                        c.setTargetId(selectedOrgId);
                        if (oldOrgId == null) {
                            oldOrgId = "";
                        }
                        // The position resets to the default text only when the new id differs
                        // from the previous selectedOrgId. For example, a null previous value
                        // becomes "", so any non-empty pick resets it.
                        if (!oldOrgId.equals(selectedOrgId)) {
                            c.setInfo(context.getString(R.string.add_person_selector_default_position));
                        }
                        olist.add(clickedGroupIndex, c);
                        refreshOrgList(olist);
                    }
                }
                break;
            }
            case 4: {
                String orgName = data.getStringExtra("selected_text");
                String orgId = data.getStringExtra("selected_id");

                // Long.parseLong throws if the returned id is not numeric. The matching relation
                // moves to the front, so it becomes row 0 and its position becomes the person's
                // title.
                if(orgId != null) {
                    orgData.setOrgId(Long.parseLong(orgId));
                    orgData.setOrgName(orgName);
                    List<RelationInfo> olist = orgData.getOrgRelations();
                    if (olist != null && !olist.isEmpty()) {
                        for (RelationInfo ri : olist) {
                            if (StringUtil.equalsNonNull(ri.getTargetId(), orgId)) {
                                orgData.setTitle(ri.getInfo());
                                olist.remove(ri);
                                olist.add(0, ri);
                                refreshOrgList(olist);
                                // Stopping at the first match also leaves the loop before the
                                // modified list is iterated again, which would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                }
                // The self label is updated even when no id was returned.
                selfValueView.setText(orgName != null ? orgName : "");
                break;
            }
        }
    }

    private void refreshOrgList(List<RelationInfo> list) {
        // An empty or null list leaves the existing rows and the add button untouched.
        if (orgLayout != null && list != null && !list.isEmpty()) {
            orgLayout.removeAllViews();
            int index = 0;
            for (RelationInfo ri : list) {
                addOrgRow(ri, index ++);
            }
            if (!editable) {
                addOrgButton.setVisibility(GONE);
                addOrgButton.setOnClickListener(null);
            } else if (canManage && sourceType != 11) {
                addOrgButton.setVisibility(VISIBLE);
                addOrgButton.setOnClickListener(this);
            } else {
                // Other users may add only if a candidate is left: the parents of the
                // organization's contact with relation type 2, plus selectedOrgId, minus the ids
                // already listed. Without that contact the method returns and the button keeps its
                // state.
                Contact oc = Contact.getOrgContact(context, orgId, orgId);
                if (oc == null) {
                    return;
                }
                String managerUserId = oc.getContactId();
                int idCount = 0;
                List<RelationInfo> oiList = orgData.getOrgRelations();
                String[] orgIds = null;
                if (oiList != null && !oiList.isEmpty()) {
                    idCount = oiList.size();
                    orgIds = new String[idCount];
                    for (int i = 0; i < idCount; i++) {
                        orgIds[i] = oiList.get(i).getTargetId();
                    }
                }
                ArrayList<String> result = ContactRelation.findParentContactIds(context,
                        new String[] {managerUserId}, orgId, new int[] {2});
                if (result == null) {
                    result = new ArrayList<>();
                }
                if (!StringUtil.isEmpty(selectedOrgId)) {
                    result.add(selectedOrgId);
                }
                // keep only organizations that are not in the list yet
                ArrayList<String> rs = new ArrayList<>();
                // For example, candidates [A, B] with A listed leave [B] and show the button,
                // while A and B both listed hide it.
                if (orgIds != null && orgIds.length > 0) {
                    for (String id : result) {
                        boolean found = false;
                        for (String dis : orgIds) {
                            if (id.equals(dis)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            rs.add(id);
                        }
                    }
                    result = rs;
                }
                if (result.isEmpty()) {
                    addOrgButton.setVisibility(GONE);
                    addOrgButton.setOnClickListener(null);
                } else {
                    addOrgButton.setVisibility(VISIBLE);
                    addOrgButton.setOnClickListener(this);
                }
            }
        }
    }

    private void addOrgRow(RelationInfo myOrg, int index) {
        if (myOrg != null) {
            if (inflater == null) {
                inflater = LayoutInflater.from(this.context);
            }
            View row = inflater.inflate(R.layout.multi_org_list_item, orgLayout, false) ;

            ImageView orgArrow = (ImageView) row.findViewById(R.id.group_arrow);
            ImageView ppArrow = (ImageView) row.findViewById(R.id.position_arrow);


            LinearLayout orgTv = (LinearLayout) row.findViewById(R.id.group_item);
            orgTv.setTag(index);

            LinearLayout position = (LinearLayout) row.findViewById(R.id.position_item);
            position.setTag(index);


            TextView orgView = (TextView) row.findViewById(R.id.org_name);
            String orgId = myOrg.getTargetId();
            String org = myOrg.getOrgName();
            orgView.setText(org != null ? org : "");


            LinearLayout orgDelLayout = (LinearLayout) row.findViewById(R.id.delete_layout);
            int orgAuthType;
            // Empty or default-department rows count as auth type 1; others ask checkRelation for
            // the row's organization against this organization.
            if (StringUtil.isEmpty(orgId) || StringUtil.equalsNonNull(orgId, defaultOrgId)) {
                orgAuthType = 1;
            } else {
                orgAuthType = ContactManager.checkRelation(context, orgId, this.orgId, false);
            }
            // Delete appears only after the first row, and then for managers or auth type 1 or 2.
            if (index > 0 && (canManage || 1 == orgAuthType || 2 == orgAuthType)) {
                orgDelLayout.setVisibility(VISIBLE);
                orgDelLayout.setOnClickListener(this);
                orgDelLayout.setTag(index);
            } else {
                orgDelLayout.setVisibility(GONE);
            }

            TextView positionTv = (TextView) row.findViewById(R.id.position);
            String posistion = myOrg.getInfo();
            positionTv.setText(posistion != null ? posistion : "");

            // Only the primary row relabels its key, and only in read-only mode, naming a class
            // for sourceType 11.
            if (index == 0) {
                if (!editable) {
                    TextView keyView = (TextView) row.findViewById(R.id.widget_form_item_key);
                    if (sourceType == 11) {
                        keyView.setText(context.getString(R.string.student_editor_class_name_title));
                    } else {
                        keyView.setText(context.getString(R.string.user_info_org_name));
                    }
                }

                // Every bind of row 0 copies it into orgData, whichever row was picked last.
                // Long.valueOf throws if the id is not numeric, and -1 marks a missing org.
                if (index == 0) {
                    if (myOrg.getTargetId() != null) {
                        orgData.setOrgId(Long.valueOf(myOrg.getTargetId()));
                        orgData.setOrgName(myOrg.getOrgName());
                        orgData.setTitle(myOrg.getInfo());
                    } else {
                        orgData.setOrgId(-1);
                        orgData.setOrgName(null);
                    }
                    selfValueView.setText(myOrg.getOrgName() != null ? myOrg.getOrgName() : "");
                }
            }

            orgLayout.addView(row);
            // With single-relation mode only row 0's position is clickable. Managers get both
            // parts. Auth type 1 or 2 gets the position, and the organization only for empty or
            // default ids. Any other row gets no listeners and no arrows.
            if (index == 0 && !allowMultiple) {
                orgArrow.setVisibility(GONE);
                ppArrow.setVisibility(VISIBLE);
                position.setOnClickListener(this);
            } else if (canManage){
                position.setOnClickListener(this);
                orgTv.setOnClickListener(this);
                orgArrow.setVisibility(VISIBLE);
                ppArrow.setVisibility(VISIBLE);
            } else if (1 == orgAuthType || 2 == orgAuthType ){
                position.setOnClickListener(this);
                if (StringUtil.isEmpty(orgId) || StringUtil.equalsNonNull(orgId, defaultOrgId)) {
                    orgTv.setOnClickListener(this);
                    orgArrow.setVisibility(VISIBLE);
                } else {
                    orgTv.setOnClickListener(null);
                    orgArrow.setVisibility(GONE);
                }
                ppArrow.setVisibility(VISIBLE);
            } else {
                orgArrow.setVisibility(GONE);
                ppArrow.setVisibility(GONE);
            }
        }
    }

    /**
     * Returns null when there is no person or the list is null or empty; an index outside a
     * non-empty list throws.
     */
    private RelationInfo getOrgItem(int index) {
        RelationInfo ii = null;
        if (orgData != null) {
            List<RelationInfo> olist = orgData.getOrgRelations();
            if (olist != null && !olist.isEmpty()) {
                ii = olist.get(index);
            }
        }
        return ii;
    }

}
