/*
 * Supplies a fixed list of seven default avatars, each pairing a drawable resource with its name
 * string, in order from def_13_1 to def_13_7.
 */
package cn.rallatra.mforce.ui.fragment;

import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class IconPickerFragment extends AccountInitFragment {
	
	
	/**
	 * Creates a new instance
	 */
	public static IconPickerFragment clearAvatarSelection() {
		// Returns a plain instance with no arguments bundle.
		return new IconPickerFragment();
	}

	/**
	 * Creates the list of default icons
	 */
	@Override
	protected ArrayList<StatusMessage> createDefaultAvatars() {
		// A new list is built on each call, so callers may modify it freely.
		ArrayList<StatusMessage> result = new ArrayList<StatusMessage>();
		result.add(new StatusMessage(R.drawable.def_13_1, "def_13_1"));
		result.add(new StatusMessage(R.drawable.def_13_2, "def_13_2"));
		result.add(new StatusMessage(R.drawable.def_13_3, "def_13_3"));
		result.add(new StatusMessage(R.drawable.def_13_4, "def_13_4"));
		result.add(new StatusMessage(R.drawable.def_13_5, "def_13_5"));
		result.add(new StatusMessage(R.drawable.def_13_6, "def_13_6"));
		result.add(new StatusMessage(R.drawable.def_13_7, "def_13_7"));
		
		return result;
	}
}
