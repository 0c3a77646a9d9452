/*
 * Shows message recipients in an unsorted grid and lets the user add recipients and open a
 * member's contact card. The factory stores the app id, the message id and an optional
 * operation-type list, while inherited fields such as operationTypes, toGrid, toAdapter and
 * toMembers come from the parent. After the parent's setup, this class attaches grid handlers and
 * a click listener. A type-0 click on the to grid launches a contact picker under request code 2,
 * and onActivityResult merges the picked ids into the to members and refreshes the grid.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.rallatra.mforce.logic.message.MemberInfo;
import cn.rallatra.mforce.ui.ContactInfo;
import cn.rallatra.mforce.ui.SelectContactList;
import cn.rallatra.mforce.ui.base.ActionResult;
import cn.rallatra.mforce.widget.base.grid.ContactGridItemAdapter;
import cn.rallatra.mforce.widget.base.grid.GridActionListener;
import cn.rallatra.mforce.widget.base.grid.ItemRemoveListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建消息的Grid选择联系人
 * 
 * 
 */
public final class MemberGridFragment extends MessageMemberFragment {
    /**
     * The operation-type list is stored only when non-empty, so null and an empty list produce the
     * same arguments.
     */
    public static MemberGridFragment newInstance(String appId, String msgId, ArrayList<String> operationTypes) {
        Bundle args = new Bundle();
        args.putString("app_id",appId);
        args.putString("msg_id",msgId);
        if (operationTypes != null && !operationTypes.isEmpty()) {
            args.putStringArrayList("operation_type",operationTypes);
        }
        MemberGridFragment f = new MemberGridFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    protected boolean isSortEnabled() {
        return false;
    }

    /**
     * Maps members to their user ids in order. It returns null, not an empty array, when the list
     * is null or empty, and that null is passed on to the picker intent.
     */
    protected static String[] showUserSelector(List<MemberInfo> memberIds){
        String[] ids = null;
        if (memberIds != null && !memberIds.isEmpty()) {
            int size = memberIds.size();
            ids = new String[size];
            for (int i = 0; i < size; i++) {
                ids[i] = memberIds.get(i).getUserId();
            }
        }

        return ids;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only when the to section is enabled does the ok button show and the grid get flag 1 if
        // there are no display members yet, otherwise 3.
        if (isToEnabled(operationTypes)){
            okButton.setVisibility(View.VISIBLE);
            toGrid.setGridFlags(toDisplayMembers == null || toDisplayMembers.isEmpty() ? 1 : 3);
            toGrid.addHandler(new ContactGridItemAdapter(false,toGrid));
        }

        // toAdapter may be null here, so edit mode is switched off only when it exists.
        if (toAdapter != null) {
            toAdapter.setEditMode(false);
        }

        // These two handlers are added in every case, whether or not the to section is enabled.
        toGrid.addHandler(new GridActionListener(toGrid, toAdapter, new MemberClickListener()));
        toGrid.addHandler(new ItemRemoveListener(toGrid, toAdapter));
    }

    private final class MemberClickListener implements MemberGridListener {

        @Override
        public boolean onMemberClick(MemberGridView view,int type, View item, Object data) {

            // Returns true only for the cases handled here; other types, and type 0 on any grid
            // other than toGrid, return false.
            switch (type) {
                case 0:
                    if (view == toGrid) {
                        // The current to member ids are passed twice to the picker intent; its
                        // answer comes back to onActivityResult under request code 2.
                        String[] selected = showUserSelector(toMembers);
                        Intent intent = SelectContactList.buildInterimGroupIntent(getActivity(), selected, selected, false);
                        startActivityForResult(intent, 2);
                    } else {
                        return false;
                    }

                    break;
                case 2:
                    MemberInfo info = (MemberInfo) data;
                    String uid = info.getUserId();
                    int type2 = info.getType();
                    // Contact info opens only when loadPersonResult resolves for this user id and
                    // type; otherwise the click is still reported as handled.
                    ActionResult r = loadPersonResult(uid, type2);
                    if (r.isResolved()) {
                        startActivity(ContactInfo.createIntentWithAvatar(
                                getActivity(), r.getValue(), uid, info.getName(), info
                                .getAvatar(), true));
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,Intent data) {
        switch (requestCode) {
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    String[] newToIds = data.getStringArrayExtra("selected_ids_out");
                    if (newToIds != null && newToIds.length > 0) {
                        // On the first pick there may be no list yet; a new list is created and
                        // given to the adapter so that the loaded members appear in the grid.
                        if (toMembers == null) {
                            toMembers = new ArrayList<MemberInfo>();
                            toAdapter.setItems(toMembers);
                        }
                        loadMembersByIds(newToIds,"to",toMembers);
                        toGrid.refresh();
                        // Once members exist, the flags switch to 3, the same value chosen at
                        // setup for a non-empty list.
                        if (toGrid.getGridFlags() != 3) {
                            toGrid.setGridFlags(3);
                        }
                    }
                }
                break;
            }
            default:
                // Request code 2 is handled entirely here; every other code goes to the parent.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
