/*
 * Contact list that reads a contact name and id from the host arguments, sends the name to the
 * host as message 1005, and builds two extra loaders: 20017, a GroupUnreadMapLoader for the app,
 * that contact id and the current user, and 20019, a PreviewCursorLoader for the app and user.
 * showOptionsDialog starts loader 20019 and releaseLoaders destroys it, while other loader ids go
 * to the superclass. Tapping a contact opens the configured behavior with that contact's id and
 * name.
 */
package cn.rallatra.mforce.widget.adapter;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.extend.school.loader.GroupUnreadMapLoader;
import cn.rallatra.mforce.extend.school.loader.PreviewCursorLoader;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

public class ContactListFragment3 extends ContactListFragment{

	private GroupUnreadMapLoader contactLoader;
	
	private PreviewCursorLoader classLoader;
	
	private String contactName;
	
	private String contactId4;
	
	@Override
	protected final void showOptionsDialog() {
        WidgetHelper.initLoader(getHost(), 20019, this);
    }


    @Override
    protected final void releaseLoaders() {
        WidgetHelper.destroyLoader(getHost(), 20019);
    }
	
	@Override
	protected final boolean loadFirstPage() {
		return false;
	}
	
	@Override
	protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
		if(null == view){
			WidgetEnvironment environment = getHost();
			
			// Arguments are read without a null check, so the host must supply them. contactId4
			// must be set here before loader 20017 is created, because the loader keeps the id it
			// was built with.
			final Bundle arg = environment.getArguments();
			contactName = arg.getString("contact_name");
			contactId4 = arg.getString("contact_id");
			
			if(!StringUtil.isEmpty(contactName)) {
				environment.sendMessage(this, 1005, contactName);
			}
			
			view = super.loadView(view, inflater, container);
		}
		return view;
	}
	
	@Override
	public Loader onCreateLoader(int what, Bundle args) {
        final WidgetEnvironment environment = getHost();
        Loader loader = null;
        switch (what) {
            case 20017:{
            	// A later request for the same id reuses the cached loader and calls
            	// onContentChanged on it instead of building a new one.
            	if (contactLoader == null) {
            		contactLoader = new GroupUnreadMapLoader(environment.getContext(), 
            				environment.getAppId(), contactId4, UserInfo.getInstance().getUserId());
            	}else{
            		contactLoader.onContentChanged();
            	}
            	
            	loader = contactLoader;
            	break;				
			}
            
            case 20019: {
            	if (classLoader == null) {
            		classLoader = new PreviewCursorLoader(environment.getContext(), 
            				environment.getAppId(), UserInfo.getInstance().getUserId());
            	}else{
            		classLoader.onContentChanged();
            	}
            	
            	loader = classLoader;
            	break;				
			}
            
            default:
            	loader = super.onCreateLoader(what, args);
            	break;
        }
        return loader;
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
        // Positions in the ListView header area are skipped: with one header, position 0 gives 0 -
        // 1 < 0 and is ignored, and position 1 is the first contact. Other AdapterViews get no
        // header check.
        boolean invalidPosition = (parent instanceof ListView);
        if (invalidPosition) {
            final ListView listView = (ListView ) parent;
            invalidPosition = (position - listView.getHeaderViewsCount() < 0);
        }

        if (!invalidPosition) {
        	Contact contact = (Contact )parent.getItemAtPosition(position);
            if (contact != null) {
                Bundle contactArgs = new Bundle();
                contactArgs.putString("contact_id", contact.getContactId());
                String contactName = contact.getName();
				// A null name is stored as "" so the behavior always receives a string.
				if (contactName==null) {					
					contactName="";
				}
                contactArgs.putString("contact_name", contactName);
                WidgetHelper.openBehaviorFromProperty(getProperty(), getHost(), contactArgs);
            }
        }
    }
}
