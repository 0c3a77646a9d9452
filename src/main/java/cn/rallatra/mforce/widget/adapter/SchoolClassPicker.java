/*
 * Contact list that opens the property's configured behavior when a contact is tapped, passing its
 * id and name as "contact_id" and "contact_name" extras. The options dialog starts loader 20019,
 * and releaseLoaders destroys it. onCreateLoader caches one loader each for ids 20017 and 20019,
 * calls onContentChanged on a cached one for later requests, and hands other ids to
 * ContactListFragment2. dismissProgress always returns false.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.mforce.extend.school.loader.PreviewMapLoader;
import cn.rallatra.mforce.extend.school.loader.UnreadColumnsLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

/**
 * 联系人列表部件, 点击一项后带上联系人信息按配置打开页面
 */
public class SchoolClassPicker extends ContactListFragment2 {
    
    /**
     * Both loaders are kept across onCreateLoader calls so each id keeps returning the same
     * instance.
     */
    private UnreadColumnsLoader classLoader;
    private PreviewMapLoader gradeLoader;
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position below the ListView's header count is a header tap and is ignored; for
        // example, one header and position 0 give -1. Other parent types skip the check.
        if (parent instanceof ListView) {
            final ListView listView = (ListView)parent;
            final int headerCount = listView.getHeaderViewsCount();
            final int adjustPosition = position - headerCount;
            if (adjustPosition < 0) {
                return;
            }
        }
        
        // The unadjusted position is passed to getItemAtPosition.
        final Contact contact = (Contact) parent.getItemAtPosition(position);
        if (contact != null) {
            final WidgetEnvironment host = getHost();
            final Bundle extra = new Bundle();
            extra.putString("contact_id", contact.getContactId());
            extra.putString("contact_name", contact.getName());
            WidgetHelper.openBehaviorFromProperty(getProperty(), host, extra);
        }
    }

    @Override
    protected final void showOptionsDialog() {
        final WidgetEnvironment host = getHost();
        WidgetHelper.initLoader(host, 20019, this);
    }
    
    @Override
    protected final void releaseLoaders() {
        final WidgetEnvironment host = getHost();
        WidgetHelper.destroyLoader(host, 20019);
    }
    
    @Override
    protected final boolean dismissProgress() {
        return false;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final WidgetEnvironment host = getHost();
        Loader loader;
        // New loaders are built with the host context, app id and current user id. Cached ones are
        // reloaded through onContentChanged and returned as the same instance.
        switch (id) {
        case 20017:
            final UnreadColumnsLoader l1= classLoader;
            if (l1 == null) {
                classLoader = new UnreadColumnsLoader(host.getContext(), host.getAppId(), UserInfo.getInstance().getUserId());
            } else {
                l1.onContentChanged();
            }
            loader = classLoader;
            break;
        case 20019:
            final PreviewMapLoader l2 = gradeLoader;
            if (l2 == null) {
                gradeLoader = new PreviewMapLoader(host.getContext(), host.getAppId(), UserInfo.getInstance().getUserId());
            } else {
                l2.onContentChanged();
            }
            loader = gradeLoader;
            break;
        default:
            loader = super.onCreateLoader(id, args);
            break;
        }
        return loader;
    }

}
