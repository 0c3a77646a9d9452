/*
 * Reads the device address book through ContentResolver and keeps contacts that have at least one
 * normalized 11-character phone number. getGroups lists undeleted groups with a positive
 * summ_count. getGroupContacts loads either all contacts (group id -1) or one group's members;
 * readContacts builds a map keyed by contact id, and attachPhoneNumbers adds numbers, querying ids
 * in pages. Results are raw lists whose first element is the section index from
 * SectionIndexBuilder, built with the three section providers, followed by ContactEntity items,
 * and searchContacts filters such a list into the same shape.
 */
package cn.rallatra.mforce.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import cn.rallatra.android.framework.ui.section.SectionHeaderProvider;
import cn.rallatra.android.framework.ui.section.SectionIndexBuilder;
import cn.rallatra.android.framework.ui.section.SectionKeyProvider;
import cn.rallatra.android.framework.ui.section.SectionLabelProvider;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.db.BaseDao;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.SegmentTextBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class LocalContactManager extends ContextHolder {

	/**
	 * Read by index in readContacts: 0 id, 1 display name, 2 has-phone flag.
	 */
	private static final String[] contactColumns = new String[]{
        "_id", 
        "display_name", 
        "has_phone_number"};
	
	/**
	 * Phone rows: 0 owning contact id, 1 the number.
	 */
	private static final String[] phoneColumns = new String[]{
        "contact_id", 
        "data1" };
	
	/**
	 * Group rows for getGroups: 0 id, 1 title, 2 summary count, which must be positive for the
	 * group to be listed.
	 */
	private static final String[] groupColumns = new String[] { 
		"_id",
		"title",
		"summ_count"};
	
	/**
	 * Single column of Data rows; filtered to group membership, it yields member contact ids.
	 */
	private static final String[] groupMembershipColumns = new String[] { 
		"contact_id"};
	
	public LocalContactManager(Context context) {
		super(context);
		// Only the header provider needs the context, so it is built here, while the key and label
		// providers are field initializers.
		sectionBuilder = new UndefinedSectionTitle(context);
	}
	
	private SectionKeyProvider<ContactEntity>  entityKeyer = 
		new ContactNameSortKeyer();
	private SectionLabelProvider<ContactEntity> entitySectionFactory = 
		new ContactPinyinSortKeyer();
	private SectionHeaderProvider<ContactEntity> sectionBuilder;
	
	/**
	 * Adds one ContactEntity per row to contacts, creating the map on first use, and closes the
	 * cursor; a null or empty cursor returns the map as passed, which may be null. A repeated id
	 * replaces the earlier entry. Numbers are fetched only for rows whose has-phone flag is
	 * positive.
	 */
	private HashMap<String, ContactEntity> readContacts(
			final Cursor cursor, 
			HashMap<String, ContactEntity> contacts) {
		
		if (cursor != null && cursor.getCount() > 0) {
			if (contacts == null) {
				contacts = new HashMap<String, ContactEntity>();
			}
			ArrayList<String> ids = new ArrayList<String>();
			while (cursor.moveToNext()) {
				final ContactEntity e = new ContactEntity();
				final String id = cursor.getString(0);
				final String name = cursor.getString(1);
				e.setDisplayName(name);
				// Sort key is the trimmed name passed through SegmentTextBuilder.joinSegments, or
				// the trimmed name when that returns null, then upper-cased; an empty name gives
				// an empty key. searchContacts relies on it being upper case.
				String key;
				if (!StringUtil.isEmpty(name)) {
					key = name.trim();
					getContext();
					key = SegmentTextBuilder.joinSegments(key);
					if (key == null) {
						key = name.trim();
					}
				} else 
					key = "";
				e.setSortKey(key.toUpperCase());
				if (cursor.getInt(2) > 0) {
					ids.add(id);
				}
				e.setContactId(id);
				contacts.put(id, e);
			}
			cursor.close();
			if (!ids.isEmpty()) {
				attachPhoneNumbers(contacts, ids);
			}
		}
		
		return contacts;
	}
	
	/**
	 * Appends each accepted number to its contact's list, extending a list that is already there
	 * rather than replacing it.
	 */
	private void attachPhoneNumbers(
			HashMap<String, ContactEntity> contacts,
			List<String> contIds) {
		
		if (contacts == null || contacts.isEmpty() 
				|| contIds == null || contIds.isEmpty()) {
			return;
		}
		
		final int count = contIds.size();
		// ids are queried in pages of at most 900
		final int pageSize = 900;
		// With 2000 ids, pages = ceil(2000/900) = 3, and the sublists cover 0-899, 900-1799 and
		// 1800-1999; each recursive call then takes the single-query branch. Each query binds at
		// most 900 arguments, below SQLite's default limit of 999 per statement.
		if (count > pageSize) {
			int pages = (int) Math.ceil(count / (float) pageSize);
			for (int i = 0; i < pages; i++) {
				List<String> subList = null;
				if (i == pages - 1) {
					subList = contIds.subList(i * pageSize, count);
				} else {
					subList = contIds.subList(i * pageSize, (i + 1) * pageSize);
				}
				attachPhoneNumbers(contacts, subList);
			}
		} else {
			final StringBuilder selection = new StringBuilder();
			selection.append("contact_id");
			// appendPlaceholders is given the id count so the selection has one bound argument for
			// each entry of params.
			BaseDao.appendPlaceholders(count, selection);
			final String[] params = contIds.toArray(new String[count]);
			final ContentResolver cResolver = getContext().getContentResolver();

			final Cursor pCursor = cResolver.query(
					CommonDataKinds.Phone.CONTENT_URI,
					phoneColumns, selection.toString(), params, null);
			
			if (pCursor != null) {
				while (pCursor.moveToNext()) {
					final String id = pCursor.getString(0);
					String num = pCursor.getString(1);
					// Numbers are space-stripped, then normalized; only a non-null result exactly
					// 11 characters long, for a contact already in the map, is kept, and other
					// numbers are dropped without notice.
					if (num.contains(" ")) {
						num = NetworkUtils2.stripSpaces(num).trim();
					}
					num = NetworkUtils2.normalizePhone(num);
					if (num != null && num.length() == 11
							&& !StringUtil.isEmpty(num)
							&& contacts.containsKey(id)) {
						ContactEntity ce = contacts.get(id);
						ArrayList<String> numbers = ce.getPhoneNumbers();
						if (numbers == null) {
							numbers = new ArrayList<String>();
						}
						numbers.add(num);
						ce.setPhoneNumbers(numbers);
					}
				}
				pCursor.close();
			}
		}		
	}
	
	/**
	 * Loads every contact sorted by display name; the finally block also closes the cursor if the
	 * query or the read throws.
	 */
	private HashMap<String, ContactEntity> queryAllContacts() {

		Cursor cursor = null;
		try { 
			ContentResolver cResolver = getContext().getContentResolver();
			final String sort = Contacts.DISPLAY_NAME + 
				" COLLATE LOCALIZED ASC";
			
			cursor = cResolver.query(
					Contacts.CONTENT_URI, contactColumns, 
					null, null, sort);
			
			return readContacts(cursor, null);
			
        } finally {
        	if (cursor != null)
        		cursor.close();
        }
	}
	
	/**
	 * First collects member ids from group membership rows whose data1 equals groupId, then loads
	 * those contacts page by page into one map. Returns null when the group has no members.
	 */
	private HashMap<String, ContactEntity> queryContactsInGroup(long groupId) {
		Cursor cursor = null;
        try { 
        	
        	ContentResolver cResolver = getContext().getContentResolver();
        	ArrayList<String> contSourceIds = null;
        	
        	cursor = cResolver.query(
        			Data.CONTENT_URI, groupMembershipColumns, 
        			"data1=? AND mimetype=?", new String[] { 
        				String.valueOf(groupId), 
        			    CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE }, 
        			    "data1 ASC");
        	
        	if (cursor != null && cursor.getCount() > 0) {
        		contSourceIds = new ArrayList<String>();
        		while (cursor.moveToNext()) {
        			// Ids are turned into strings to match the map keys and bound arguments used
        			// later.
        			contSourceIds.add(String.valueOf(cursor.getLong(0)));
        		}
        	}
        	
        	if (cursor != null) {
        		cursor.close();
        		// Nulled after closing, so the finally block only closes a cursor left open by an
        		// exception.
        		cursor = null;
        	}
        	
        	if (contSourceIds == null || contSourceIds.isEmpty()) {
        		return null;
        	}
        	

        	final int count = contSourceIds.size();
        	// ids are queried in pages of at most 900
        	final int pageSize = 900;
        	// Each page copies its slice of params: 1000 ids give page 0 with 900 ids and page 1
        	// with 1000 - 900 = 100.
        	final int pages = (int) Math.ceil(count / (float) pageSize);
        	
    		final String[] params = contSourceIds.toArray(new String[count]);
    		
    		HashMap<String, ContactEntity> contacts = null;
    		
    		for (int i = 0; i < pages; i++) {
    			final StringBuilder selection = new StringBuilder();
    			selection.append("_id");
    			BaseDao.appendPlaceholders(
    					i == pages - 1 ? 
    							(count - i * pageSize) : pageSize, 
    							selection);
    			final int pCount = i == pages -1 ? 
    					(count - i * pageSize) : pageSize;
    			final String[] subParams = i == pages -1 ? 
    					new String[pCount] : new String[pCount];
    			System.arraycopy(params, i * pageSize, subParams, 0, pCount);
    			final String sort = Contacts.DISPLAY_NAME + 
    				" COLLATE LOCALIZED ASC";
    			cursor = cResolver.query(
    					Contacts.CONTENT_URI, contactColumns, 
    					selection.toString(), subParams, sort);
    			
    			// Each page merges into the map returned by the previous one, starting from null.
    			contacts = readContacts(cursor, contacts);
    			
    			if (cursor != null) {
    				cursor.close();
    				cursor = null;
    			}
    		}
    		contSourceIds.clear();
    		
    		return contacts;
    		
        } finally {
        	if (cursor != null)
        		cursor.close();
        }
	}
	
	/**
	 * Keeps groups not marked deleted and with a positive summary count; returns null when the
	 * query yields no rows, and an empty list when every group is filtered out.
	 */
	public final List<ConfigIdName> getGroups() {
		Cursor cursor = null;
		ArrayList<ConfigIdName> list = null;
		try { 
		    ContentResolver cResolver = getContext().getContentResolver();
		    final String selection = ContactsContract.Groups.DELETED + "=?";
		    String[] selectionArgs = {"0"}; 
		    cursor = cResolver.query(ContactsContract.Groups.CONTENT_SUMMARY_URI, groupColumns, selection, selectionArgs, null);
		    if (cursor != null && cursor.getCount() > 0) {
		    	list = new ArrayList<ConfigIdName>();
		    	while (cursor.moveToNext()) {
		    		final ConfigIdName idName = new ConfigIdName();
		    		final long groupId = cursor.getLong(0);
		    		final String name = cursor.getString(1);
		    		idName.setConfigId(groupId);
		    		idName.setConfigName(name);
		    		if (cursor.getInt(2) > 0) {
		    			list.add(idName);
		    		}
		    	}
		    }
		    
	    } finally {
	    	if (cursor != null)
	    		cursor.close();
	    }
		return list;
	}
	
	/**
	 * Contacts without numbers are dropped and count is set to how many numbers were kept. Never
	 * returns null: the list is empty when nothing qualifies, otherwise the section index is at
	 * position 0, followed by the contacts in the map's iteration order.
	 */
	public final List getGroupContacts(long groupId) {
		HashMap<String, ContactEntity> contMap = null;
		if (groupId == -1) {
			contMap = queryAllContacts();
		} else {
			contMap = queryContactsInGroup(groupId);
		}
		
		List<ContactEntity> contList = null;
		
		if (contMap != null && !contMap.isEmpty()) {
			contList = new ArrayList<ContactEntity>();
			ArrayList<String> numbers;
			Iterator<Map.Entry<String, ContactEntity>> 
				itr = contMap.entrySet().iterator();
			while (itr.hasNext()) {
				final Map.Entry<String, ContactEntity> 
				entry = itr.next();
				final ContactEntity ce = entry.getValue();
				numbers = ce.getPhoneNumbers();
				if (numbers == null || numbers.isEmpty()) {
					continue;
				}
				ce.setCount(numbers.size());
				contList.add(ce);
			}
			contMap.clear();
		}
		
		List list = new ArrayList();
		if (contList != null && !contList.isEmpty()) {
			list.add(SectionIndexBuilder.build(
					contList, 
					entityKeyer, 
					entitySectionFactory, 
					sectionBuilder));
			list.addAll(contList);
		}
		return list;
		
	}
	
	/**
	 * Returns the input unchanged for an empty query or list, and null, not an empty list, when
	 * nothing matches. Only ContactEntity elements are examined, so a leading section index is
	 * skipped and a new one is built over the matches.
	 */
	public final List searchContacts(List list, String query) {
		if (StringUtil.isEmpty(query) || list == null ||
				list.isEmpty()) {
			return list;
		}
		// Sort keys are already upper case, display names are upper-cased per entry, and numbers
		// are compared as stored, so "138" matches anywhere in "13812345678".
		query = query.toUpperCase();
		final ArrayList<ContactEntity> contList = 
			new ArrayList<ContactEntity>();
		for (Object object : list) {
			if (object instanceof ContactEntity) {
				final ContactEntity ce = (ContactEntity) object;
				String value = ce.getSortKey();
				if (value != null && value.contains(query)) {
					contList.add(ce);
					continue;
				}
				value = ce.getDisplayName();
				if (value != null && value.toUpperCase().contains(query)) {
					contList.add(ce);
					continue;
				}
				final ArrayList<String> numbers = 
					ce.getPhoneNumbers();
				if (numbers != null && !numbers.isEmpty()) {
					for (String num : numbers) {
						if (num.contains(query)) {
							contList.add(ce);
							break;
						}
					}
				}
			}
		}
		if (contList.isEmpty()) {
			return null;
		}
		list = new ArrayList();
		list.add(SectionIndexBuilder.build(
				contList, 
				entityKeyer, 
				entitySectionFactory, 
				sectionBuilder));
		list.addAll(contList);
		
		return list;
	}

	/**
	 * Holds id, display name, numbers, upper-case sort key and number count; only the id, the
	 * trimmed name and the first number with spaces removed cross a parcel.
	 */
	public static class ContactEntity implements Parcelable {

		private String contactId;
		private ArrayList<String> phoneNumbers;
		private String displayName;
		private String sortKey;
		private int count;
		
		public final String getContactId() {
			return contactId;
		}

		public final void setCount(int count) {
			this.count = count;
		}

		public final void setContactId(String contactId) {
			this.contactId = contactId;
		}

		public final void setPhoneNumbers(ArrayList<String> numbers) {
			this.phoneNumbers = numbers;
		}

		public final int getCount() {
			return count;
		}

		public final void setDisplayName(String name) {
			this.displayName = name;
		}
		
		public final String getDisplayName() {
			return displayName;
		}

		public final String getName() {
			return getDisplayName();
		}

		public final ArrayList<String> getPhones() {
			return getPhoneNumbers();
		}

		public final void setSortKey(String key) {
			this.sortKey = key;
		}

		public final ArrayList<String> getPhoneNumbers() {
			return phoneNumbers;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public final String getSortKey() {
			return sortKey;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
	        if (o == null || getClass() != o.getClass()) return false;
	        
	        final ContactEntity that = (ContactEntity) o;
	        	
	        if (contactId != null && !contactId.equals(that.contactId))  {
	            return false;
	        }

			return super.equals(o);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

			// Write order id, name, number must match the Parcel constructor's read order.
			dest.writeString(contactId);

			if (displayName == null) {
				dest.writeString(displayName);
			} else {
				dest.writeString(displayName.trim());
			}

			if (phoneNumbers != null && !phoneNumbers.isEmpty()) {
				String value = phoneNumbers.get(0);
				if (StringUtil.isEmpty(value)) {
					dest.writeString(value);
				} else if (value.contains(" ")) {
					dest.writeString(NetworkUtils2.stripSpaces(value).trim());
				} else {
					dest.writeString(value);
				}
			}
		}

		ContactEntity() {

		}

		/**
		 * Rebuilds with a one-element number list; sortKey and count stay at their defaults.
		 */
		ContactEntity(Parcel in) {
			contactId = in.readString();

			displayName = in.readString();
			String num = in.readString();

			phoneNumbers = new ArrayList<String>();
			phoneNumbers.add(num);
		}

		public static final Parcelable.Creator<ContactEntity> CREATOR = new ContactEntityCreator();
	}
}
