/*
 * Binds Contact rows into one shared item layout through the list base adapter. newHolder supplies
 * the holder, createView inflates the layout and caches its child views in it, and bindView hands
 * each item to bindContact. Subclasses control each row through isCheckable, which shows the check
 * box, and isSelectable, which gives a tappable status icon. showMobile and selectable are set
 * from outside and are read on every bind.
 */
package cn.rallatra.mforce.extend.school.ui.select;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public class ContactBinder extends ListBaseAdapter {

    private boolean showMobile;
    /**
     * Read only by the default isSelectable, so a subclass that overrides that method ignores this
     * value.
     */
    private boolean selectable;
    private int backgroundRes;
    Context context;
    String label;

    public ContactBinder(Context context, String label, int backgroundRes) {
        super(context);
        this.context = context;
        this.label = label;
        this.backgroundRes = backgroundRes;
    }
    
    @Override
    public View createView(ViewHolder holder, ViewGroup parent, int viewType) {
        ContactItemHolder h = (ContactItemHolder) holder;
        LayoutInflater inflater = getInflater();
        View v = null;
            // The root of this layout must be a CheckableView, and the view with id check must be
            // both a CheckBox and Checkable, or the casts below throw.
            v = inflater.inflate(R.layout.activated_contact_item, parent, false);
            h.root = (RelativeLayout) v.findViewById(R.id.group);
            h.checkBox = (CheckBox) v.findViewById(R.id.check);
            h.icon = (ContactIcon) v.findViewById(R.id.icon);
            h.nameText = (TextView) v.findViewById(R.id.name);
            h.detailText = (TextView) v.findViewById(R.id.mobile_num);
            h.statusIcon = (ImageView) v.findViewById(R.id.sms);
            CheckableView cv = (CheckableView) v;
            Checkable checkable = (Checkable) v.findViewById(R.id.check);
            // Hands the check box to the row view as its Checkable.
            cv.setCheckable(checkable);

        return v;
    }

    @Override
    public ViewHolder newHolder() {
        return new ContactItemHolder();
    }

    @Override
    public void bindView(ViewHolder holder, Object item, int position) {
        bindContact((ContactItemHolder) holder, (Contact) item, position);
    }

    protected void bindGroupState(ContactItemHolder h, int position,
            int groupEnd) {
        // Set item divider
        UiUtils.setItemDivider(h.root, position, groupEnd);
    }

    public void bindContact(ContactItemHolder h, Contact contact, int position) {
        // Set on every bind because rows are recycled and may carry the previous contact's state.
        int visibility = isCheckable() ? View.VISIBLE : View.GONE;
        h.checkBox.setVisibility(visibility);
        // The displayed text is the contact's position, not its mobile; the same text goes to the
        // action listener below.
        String name = contact.getPosition();
        h.nameText.setText(name);
        h.icon.setIconByType(contact.getType(),
                contact.getContactId(), contact.getAvatar());

        String mobile = contact.getMobile();
        // When showMobile is false the text is still reset to empty, so a recycled row never keeps
        // an earlier contact's number.
        if (showMobile) {
            h.detailText.setText(mobile != null ? mobile : "");
        } else {
            h.detailText.setText("");
        }
        // A contact with no mobile number never gets an action icon, even when the adapter is
        // selectable.
        if (isSelectable() && !StringUtil.isEmpty(mobile)) {
            h.statusIcon.setVisibility(View.VISIBLE);
            h.statusIcon.setBackgroundResource(backgroundRes);
            h.statusIcon.setOnClickListener(new ActionClickListener(this,
                    mobile, name));
        } else {
            h.statusIcon.setVisibility(View.GONE);
        }

        bindGroupState(h, position, getCount() + 1);
    }

    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public final void setShowMobile(boolean showMobile) {
        this.showMobile = showMobile;
    }

    protected boolean isCheckable() {
        return false;
    }

    protected boolean isSelectable() {
        return selectable;
    }

}
