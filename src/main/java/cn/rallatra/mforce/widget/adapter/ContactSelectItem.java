/*
 * Button item that, when clicked, opens the behavior set on its widget node for result with
 * request code 3040. On an OK result with data for that code, it sends the picked contact id to
 * the host as message 1021. It then looks up the contact for the current user and, if the contact
 * is found, sends its name as message 1005.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.property.WidgetNode;

public class ContactSelectItem extends BaseButtonItem {

    @Override
    protected final void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Falls back to the base class when the result is not OK or carries no data;
        // only an OK result with data is routed by request code.
        if (resultCode != Activity.RESULT_OK || (data == null)) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        
        switch (requestCode) {
            // contact picker result
            case 3040: {
                Bundle b = data.getExtras();
                // Nothing is sent when the result has no extras or no contact_id key, even though
                // the result was OK.
                if (b != null && b.containsKey("contact_id")) {
                    final String contacId = b.getString("contact_id");
                    WidgetEnvironment env = getHost();
                    env.sendMessage(this, 1021, contacId);

                    // The id message is sent before the lookup, so the host gets message 1021 even
                    // when no contact matches and message 1005 is skipped.
                    final Contact contact = Contact.getContactById(env.getContext(), contacId, 
                            UserInfo.getInstance().getUserId());
                    if (contact != null) {
                        String name = contact.getName();
                        if (name == null) {
                            // A null name is sent as an empty string, so the host always gets a
                            // non-null String for message 1005.
                            name = "";
                        }
                        env.sendMessage(this, 1005, 
                                name);
                    }
                }
            }
            break;
            default: {
                // Any other request code goes to the base class, just like non-OK or data-less
                // results.
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }

    @Override
    protected final void onViewBound(View view) {
        super.onViewBound(view);

        WidgetNode node = getProperty();

        // The bound view must be a Button; any other view type fails this cast.
        final Button button = (Button) view;
        bindButton(button, node);

        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        WidgetNode node = getProperty();
        // Request code 3040 here must match the case in onActivityResult, or the picked contact is
        // never handled.
        WidgetHelper.openBehaviorFromProperty(node, 
                getHost(),
                null, 
                3040);
    }
}
