package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.widget.core.WidgetEnvironment;

/**
 * Title bar button for the contact the page was opened with: it reads "contact_id" and
 * "contact_name" from the host arguments when bound, and a click opens the property's behavior
 * with both.
 */
public class ContactButtonItem extends BaseButtonItem {

    private String contactId;

    private String contactName;

    @Override
    protected void onViewBound(View view) {
        WidgetEnvironment host = getHost();
        Bundle args = host.getArguments();
        // Without arguments both fields stay null, and a click puts nulls in the bundle.
        if (args != null) {
            contactId = args.getString("contact_id");
            contactName = args.getString("contact_name");
        }
        if (view instanceof Button) {
            bindButton((Button) view, getProperty());
        }
        // Every view gets the click listener, but only a Button is bound to the property.
        view.setOnClickListener(this);
    }

    protected final String getContactId() {
        return contactId;
    }

    protected final String getContactName() {
        return contactName;
    }

    @Override
    public void onClick(View view) {
        // The superclass's click handling runs before the behavior opens.
        super.onClick(view);
        Bundle bundle = new Bundle();
        bundle.putString("contact_id", contactId);
        bundle.putString("contact_name", contactName);
        WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), bundle);
    }
}
