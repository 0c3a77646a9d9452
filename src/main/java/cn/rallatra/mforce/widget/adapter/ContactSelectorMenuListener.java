/*
 * Opens the contact picker when grid position 0 is clicked, and passes every other position to
 * ContactGridListener. The picker gets the current selection as its initial ids. Its default
 * selection is the same ids, plus the current user unless the fragment's includeSelf is set. The
 * request code is getInputStateKey, which ContactSelectorFragment.onActivityResult matches.
 */
package cn.rallatra.mforce.widget.adapter;

import android.content.Intent;
import android.view.View;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.AppConfig;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ContactSelectorMenuListener extends ContactGridListener {
    final ContactSelectorFragment owner;
    public ContactSelectorMenuListener(ContactSelectorFragment owner) {
        super(owner);
        this.owner = owner;
    }
    @Override
    public boolean onMemberClick(MemberGridView grid, final int position, View parent, Object data) {
        boolean handled = true;
        switch (position) {
            case 0:
                WidgetEnvironment environment = owner.getHost();
                UiUtil.hideSoftInput(environment.getContext(), parent);
                WidgetHelper.clearCurrentFocus(parent);
                String[] inits = owner.getSelectedIds();
                if (inits == null) {
                    inits = new String[0];
                }
                // Without self included, the current user is added to the selected ids
                String[] defaultSelected = inits;
                if (!owner.includeSelf) {
                    // For example, inits {a, b} become defaultSelected {a, b, currentUser}. When
                    // includeSelf is set, both arguments are the same array.
                    defaultSelected = new String[inits.length + 1];
                    System.arraycopy(inits, 0, defaultSelected, 0, inits.length);
                    defaultSelected[inits.length] = UserInfo.getInstance().getUserId();
                }
                Intent intent = AppConfig.defaultService.createPickIntentForTypes(environment.getContext(), inits,
                        defaultSelected);
                // Only the exact fragment class, not a subclass, adds can_select_all to the
                // intent.
                if (ContactSelectorFragment.class.equals(owner.getClass())) {
                    intent.putExtra("can_select_all", true);
                }
                handled = WidgetHelper.startIntentForResult(environment, intent, owner.getInputStateKey());
                break;
            default:
                handled = super.onMemberClick(grid, position, parent, data);
        }
        return handled;
    }
}
