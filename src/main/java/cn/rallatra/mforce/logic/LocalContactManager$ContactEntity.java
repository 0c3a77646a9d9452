package cn.rallatra.mforce.logic;

import android.os.Parcel;
import android.os.Parcelable;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.NetworkUtils2;

import java.util.ArrayList;

/**
 * Parcelable contact. Only the id, trimmed name and first phone number are carried in a parcel.
 */
public class LocalContactManager$ContactEntity implements Parcelable {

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

		/**
		 * Different classes are unequal, and so are differing non-null contactIds. Otherwise the
		 * result falls back to super.equals.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
	        if (o == null || getClass() != o.getClass()) return false;
	        
	        final LocalContactManager$ContactEntity that = (LocalContactManager$ContactEntity) o;
	        	
	        if (contactId != null && !contactId.equals(that.contactId))  {
	            return false;
	        }

			return super.equals(o);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {

			// Order must match the Parcel constructor: id, name, first number.
			dest.writeString(contactId);

			if (displayName == null) {
				dest.writeString(displayName);
			} else {
				dest.writeString(displayName.trim());
			}

			// Nothing is written for the number when the list is null or empty.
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

		LocalContactManager$ContactEntity() {

		}

		/**
		 * Reads in the order of writeToParcel. The number list always ends up with exactly one
		 * entry, possibly null.
		 */
		LocalContactManager$ContactEntity(Parcel in) {
			contactId = in.readString();

			displayName = in.readString();
			String num = in.readString();

			phoneNumbers = new ArrayList<String>();
			phoneNumbers.add(num);
		}

		public static final Parcelable.Creator<LocalContactManager$ContactEntity> CREATOR = new ContactEntityCreator();
	}
