/*
 * Shows a category count for a contact and, on click, opens the configured behavior with that
 * contact id passed as contact_id. The id comes from the host arguments when the view is first
 * created. Otherwise it defaults to the current user's id the first time getUserId runs.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.UserInfo;

public class ContactItemFragment extends CategoryCountFragment {
    private String contactId;

    @Override
    protected final View loadView(View v, LayoutInflater inflater,
                                  ViewGroup container) {
        if(v == null){
            // Read before the base view is built, so contactId is already set when super.loadView
            // runs.
            Bundle args = getHost().getArguments();
            if(args != null && args.containsKey("contact_id")){
                contactId = args.getString("contact_id");
            }
            v = super.loadView(v, inflater, container);
        }
        return v;
    }

    @Override
    protected final void applyBackground() {
    }

    @Override
    protected final int loaderId(){
        return 20011;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        args.putString("contact_id", contactId);
        WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), args);
    }

    @Override
    protected final String getUserId() {
        // The fallback is cached in contactId, so later clicks pass the user's id as well.
        if(StringUtil.isEmpty(contactId)){
            getHost();
            contactId = UserInfo.getInstance().getUserId();
        }
        return contactId;
    }
}
