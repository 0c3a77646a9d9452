/*
 * Adds a star icon to the contact card that toggles the account's importance flag. A click sends a
 * type 3002 message carrying the opposite of the current state through loadContact. deactivate
 * then rereads the importance from the host account and redraws the icon, with "1" meaning
 * starred.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class StarToggleItem extends ContactCard implements View.OnClickListener {

    private boolean starred = false;
    private ImageView starIcon;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.widget_starred:
            submitStarred();
            break;
        default:
            break;
        }
    }

    private synchronized void submitStarred() {
        final MqttMessage message = new MqttMessage();
        final WidgetEnvironment host = getHost();
        message.setId(host.getMsgId());
        message.setAppId(host.getAppId());
        message.setType("3002");
        NetworkUtils2.attachNetworkInfo(message);
        // Sends "1" to star and "0" to unstar; for example, starred false sends "1".
        message.setImportant(starred ? "0" : "1");
        loadContact(message, true);
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        if (view == null) {
            // The icon is wired up only when the card view is first created; a reused view is
            // returned as it is.
            view = super.loadView(view, inflater, container);
            starIcon = (ImageView) view.findViewById(R.id.widget_starred);
            starIcon.setVisibility(View.VISIBLE);
            starIcon.setOnClickListener(this);
        }
        return view;
    }

    @Override
    protected final void deactivate() {
        super.deactivate();
        AppMsg state = getHost().getAccount();
        // A missing account counts as not starred.
        starred = state != null && "1".equals(state.getImportance());
        starIcon.setImageResource(starred ?
            R.drawable.ic_starred_on : R.drawable.ic_starred_off);
    }
}
