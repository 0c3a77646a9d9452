/*
 * Shows name, position and avatar for the from_userId argument. loadView binds the views,
 * registers a PersonInfoObserver on the app's share-count URI, and posts the first ACTION_LOAD.
 * PersonInfoHandler handles that message by filling the package-visible views. Later changes to
 * the URI post further loads. onStart unregisters the observer.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.ui.view.ContactIcon;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.soldalix.mforce.R;

public class PersonInfoWidget extends Widget {
    
    private Handler handler = new PersonInfoHandler(this);

    private PersonInfoObserver observer;
    /**
     * These are package-visible so PersonInfoHandler can fill them.
     */
    ContactIcon icon;
    TextView nameView;
    TextView positionView;

    String userId;
    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup root) {
        if (view == null) {
            view = inflater.inflate(R.layout.widget_person_info, root, false);
            icon = (ContactIcon) view.findViewById(R.id.icon);
            nameView = (TextView) view.findViewById(R.id.name);
            positionView = (TextView) view.findViewById(R.id.position_name);
            observer = new PersonInfoObserver(this, handler);
            WidgetEnvironment environment = getHost();
            WidgetHelper.registerObserver(environment,
                    AppMsgManager.newShareCountUri(environment.getAppId()), true, observer);
            // Set before the first ACTION_LOAD is posted, so the handler can read it when the
            // message runs. getArguments must return a bundle here.
            userId = getHost().getArguments().getString("from_userId");
            handler.sendEmptyMessage(ACTION_LOAD);
        }
        return view;
    }
    

    final static int ACTION_LOAD = 1;
    
    @Override
    protected final void onStart() {
        if (observer != null) {
            WidgetHelper.unregisterObserver(getHost(), observer);
        }
        super.onStart();
    }

}
