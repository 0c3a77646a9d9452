/*
 * Declares what a contact picker provider supplies on top of ServiceConfig. It covers title,
 * subtitle and display name, intents for plain, typed, titled and action-based picking, and a
 * loader and fragment factory. It also covers the hosting ContactListFragment, a request code and
 * user role per fragment, and starting the picker from a popup menu.
 */
package cn.rallatra.mforce.logic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.ui.fragment.ContactListFragment;
import cn.rallatra.mforce.widget.base.popupmenu.BasePopupMenu;

public interface PickerBridge extends ServiceConfig {
	public int getRequestCode(Fragment fragment);
	
	public String getSubtitle();
	
	public String getTitle();
	
	public Intent createIntent(Context context);
	
	public Loader createLoader(Context context, int id, int order, String[] order2, boolean dir, String restrict, String selection);
	
	public String getDisplayName(Context context);
	
	/**
	 * Takes a types array in addition to the labels that createPickIntent accepts.
	 */
	public Intent createPickIntentForTypes(Context context, String[] types, String[] labels);
	
	public Intent createPickIntent(Context context, String[] labels);
	
	public ContactListFragment getHost();

	public void startPicker(Fragment fragment, BasePopupMenu<String> menu, int requestCode);
	
	public Intent createPickIntentWithTitle(Context context, String[] values, String title, String message);
	
	public Intent createPickIntentWithAction(Context context, String[] values, String action,
			String message);
	
	public Fragment createFragment();

	/**
	 * The current user's role; 0 means the user may not add contacts.
	 */
	public int getUserRole(Fragment fragment);
}
