/*
 * Shows one row per PersonInfo in members, with an editable layout in edit mode and a tap-to-open
 * layout otherwise. In edit mode each row's name and mobile fields write back through
 * FieldTextWatcher. FocusTouchListener records the last touched field, so bindItem can give it
 * focus again after rows are recycled. Each row also shows an error line when its mobile number is
 * known to the server, is in the fragment's account names, or is repeated in the list. Edit mode
 * and the click listener must be set before getView first runs.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.message.PersonInfo;
import cn.rallatra.mforce.utils.MaxWidthInputFilter;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class MemberListAdapter extends BaseAdapter {

    final MultiPersonFragment fragment;
    private LayoutInflater inflater;

    private ArrayList members;

    private boolean editMode;

    private View.OnClickListener itemClickListener;

    private boolean showGroupArrow;
    
    private boolean showDeleteButton = true;
    
    /**
     * -1 means no row has recorded focus; FocusTouchListener sets this and focusedViewId on
     * touch-up.
     */
    int focusedPosition = -1;
    
    /**
     * Holds R.id.name or R.id.mobile_num; any value other than name restores focus to the mobile
     * field.
     */
    int focusedViewId;

    public MemberListAdapter(MultiPersonFragment context, Context applicationContext) {
        fragment = context;
        inflater = LayoutInflater.from(applicationContext);
    }
    
    /**
     * Returns null when no list is set; otherwise the position must be within the list.
     */
    private PersonInfo getMember(int position) {
        return members != null ? (PersonInfo) members.get(position) : null;
    }
    
    /**
     * Detaches the view and adds it back at the same index of its parent, so sibling order is
     * unchanged. The view must already have a ViewGroup parent.
     */
    private static void bringToFront(View widget) {
        ViewGroup parent = (ViewGroup) widget.getParent();
        int pos = parent.indexOfChild(widget);
        parent.removeView(widget);
        parent.addView(widget, pos);
    }
    
    protected String getNameHint() {
        return fragment.getString(R.string.new_organization_member_name);
    }

    public final void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Runs once per inflated row, so click listeners and the edit-mode setup are fixed at that
     * point. Later calls to setItemClickListener or setEditMode do not reach rows that already
     * exist.
     */
    protected void initHolder(View convertView, PersonItemHolder holder) {
        holder.deleteButton = convertView.findViewById(R.id.delete);
        holder.groupArrow = (ImageView) convertView.findViewById(R.id.group_arrow);

        holder.nameView = (TextView) convertView.findViewById(R.id.name);
        holder.mobileView = (TextView) convertView.findViewById(R.id.mobile_num);
        holder.orgNameView = (TextView) convertView.findViewById(R.id.org_name);
        holder.positionView = (TextView) convertView.findViewById(R.id.position);
        holder.errorView = (TextView) convertView.findViewById(R.id.error_msg);
        holder.nameKeyView = (TextView) convertView.findViewById(R.id.name_key);
        holder.nameKeyView.setText(getNameHint());
        holder.mobileKeyView = (TextView) convertView.findViewById(R.id.mobile_key);
        holder.mobileKeyView.setText(fragment.getString(R.string.add_person_item_mobile_num));

        holder.nameItem = convertView.findViewById(R.id.name_item);
        holder.mobileItem = convertView.findViewById(R.id.mobile_num_item);
        holder.groupItem = convertView.findViewById(R.id.group_item);
        holder.positionItem = convertView.findViewById(R.id.position_item);
        holder.tipView = (TextView) convertView.findViewById(R.id.tip);

        holder.deleteButton.setOnClickListener(itemClickListener);
        holder.nameItem.setOnClickListener(itemClickListener);
        holder.groupItem.setOnClickListener(itemClickListener);
        holder.positionItem.setOnClickListener(itemClickListener);
        // Outside edit mode the mobile row opens through the click listener like the other items
        // and shows an arrow. In edit mode the mobile field is typed into directly with a phone
        // keyboard.
        if (!editMode) {
            holder.mobileItem.setOnClickListener(itemClickListener);
            convertView.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
        } else {
            holder.mobileView.setEnabled(true);
            holder.mobileView.setInputType(InputType.TYPE_CLASS_PHONE);
            NetworkUtils2.setPhoneKeyboard(holder.mobileView);
        }
        if (editMode) {
            // Each watcher is stored as a keyed tag on the row so bindItem can point it at the
            // row's current position.
            FieldTextWatcher watcher = new FieldTextWatcher<PersonInfo>(fragment, R.id.name);
            convertView.setTag(R.id.name, watcher);
            holder.nameView.addTextChangedListener(watcher);
            watcher = new FieldTextWatcher<PersonInfo>(fragment, R.id.mobile_num);
            convertView.setTag(R.id.mobile_num, watcher);
            holder.mobileView.addTextChangedListener(watcher);

            FocusTouchListener listener = new FocusTouchListener(this);
            holder.nameView.setOnTouchListener(listener);
            holder.mobileView.setOnTouchListener(listener);
            holder.nameView.setFilters(new InputFilter[] {new MaxWidthInputFilter(fragment.getActivity(), (byte) 0)});
        }
    }

    protected void bindItem(View convertView, PersonItemHolder holder, int position) {
        final PersonInfo item = getMember(position);

        // Positions are updated before the setText calls below, because setText fires the
        // watchers. Without this, the new row's text would be written into the person the recycled
        // view showed before.
        if (editMode) {
            ((FieldTextWatcher) convertView.getTag(R.id.name)).setPosition(position);
            ((FieldTextWatcher) convertView.getTag(R.id.mobile_num)).setPosition(position);
            // Only the recorded row gets focus back, on the field it was touched in. Every other
            // row drops focus, so a recycled view does not keep focus from its earlier row.
            if (position == focusedPosition) {
                View requestView;
                View clearView;
                if (focusedViewId == R.id.name) {
                    requestView = holder.nameView;
                    clearView = holder.mobileView;
                } else {
                    requestView = holder.mobileView;
                    clearView = holder.nameView;
                }
                if (!requestView.isFocused()) {
                    requestView.requestFocusFromTouch();
                }

                if (clearView.isFocused()) {
                    clearView.clearFocus();
                }
            } else {
                if (holder.nameView.isFocused()) {
                    holder.nameView.clearFocus();
                }
                if (holder.mobileView.isFocused()) {
                    holder.mobileView.clearFocus();
                }
                
            }
        }

        String value;

        value = item.getName();
        holder.nameView.setText(value != null ? value : "");

        value = item.getMobile();
        holder.mobileView.setText(value != null ? value : "");

        value = item.getOrgName();
        holder.orgNameView.setText(value != null ? value : "");

        value = item.getTitle();
        holder.positionView.setText(value != null ? value : "");

        // These position tags tell the shared click listener and FocusTouchListener which person a
        // view belongs to.
        holder.deleteButton.setTag(position);
        holder.nameItem.setTag(position);
        holder.mobileItem.setTag(position);
        holder.nameView.setTag(position);
        holder.mobileView.setTag(position);
        holder.groupItem.setTag(position);
        holder.positionItem.setTag(position);

        // The first member never gets a delete button, and hideDeleteButton removes it from every
        // row.
        if (position == 0 || !showDeleteButton) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // A number known to the server or in accountNames takes precedence over the duplicate
        // check. The accountNames check is skipped for an empty number, but serverErrorNames is
        // always consulted and must not be null.
        String account = item.getMobile();
        boolean serverExisted = fragment.serverErrorNames.contains(account);
        boolean localExisted = fragment.accountNames != null && !StringUtil.isEmpty(account) && fragment.accountNames.contains(account);
        if (serverExisted || localExisted) {
            holder.errorView.setVisibility(View.VISIBLE);
            holder.errorView.setText(R.string.new_contact_phone_exist);
        } else {
            boolean repeatedUid = fragment.isDuplicateName(item.getMobile());
            if (repeatedUid) {
                holder.errorView.setVisibility(View.VISIBLE);
                holder.errorView.setText(R.string.new_contact_phone_repeat);
            } else {
                holder.errorView.setVisibility(View.GONE);
            }
        }
    }

    public final void setMembers(ArrayList members) {
        this.members = members;
    }

    public final void setShowGroupArrow(boolean showGroupArrow) {
        this.showGroupArrow = showGroupArrow;
    }

    protected final View.OnClickListener getItemClickListener() {
        return itemClickListener;
    }

    public final void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public final void hideDeleteButton() {
        this.showDeleteButton = false;
    }

    @Override
    public int getCount() {
        // With no list set the count is 0, so rows are never bound against a null members list.
        return members != null ? members.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        return getMember(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as the item id, so ids shift when members are added or removed.
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PersonItemHolder holder;
        if (convertView == null) {
            int layout;
            // A recycled view keeps the layout chosen when it was inflated.
            layout = editMode ? R.layout.add_person_item_edit_mode : R.layout.add_person_item;
            convertView = inflater.inflate(layout, parent, false);
            holder = new PersonItemHolder(this);
            initHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (PersonItemHolder) convertView.getTag();
            // Re-attach the recycled text fields at their original index
            bringToFront(holder.nameView);
            bringToFront(holder.mobileView);
        }

        bindItem(convertView, holder, position);

        // The arrow's visibility is applied on every bind, so a change to showGroupArrow shows
        // when rows are next drawn.
        if (showGroupArrow) {
            holder.groupArrow.setVisibility(View.VISIBLE);
        } else {
            holder.groupArrow.setVisibility(View.GONE);
        }

        return convertView;
    }
}
