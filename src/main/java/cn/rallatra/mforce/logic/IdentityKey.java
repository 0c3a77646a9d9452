/*
 * Holds an app id, group id, user id and version as a key whose equality and hash use only the
 * three ids, with version carried along but ignored. The static pool is a WeakHashMap keyed by
 * these keys, so an entry can be dropped once its key is no longer strongly reachable.
 */
package cn.rallatra.mforce.logic;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

final class IdentityKey {
	static WeakHashMap<IdentityKey, WeakReference<IdentityKey>> pool;
	
	private String appId;

	private String userIdValue;

	private String groupId;

	private long version;

	IdentityKey() {
	}

	static {
		pool = new WeakHashMap<IdentityKey, WeakReference<IdentityKey>>();
	}

	public final String getAppId() {
		return this.appId;
	}

	public final void setVersion(long version) {
		this.version = version;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getGroupId() {
		return this.groupId;
	}

	public final void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	
	public final long getVersion() {
        return this.version;
    }
	
	public final void setUserId(String userId) {
        this.userIdValue = userId;
    }

    public final String getUserId() {
        return this.userIdValue;
    }

    /**
     * Two keys are equal by value only when all three ids are non-null and match; if any id is
     * null, the method falls back to identity, so such a key equals only itself.
     */
    public final boolean equals(Object other) {
        if (other != null && other.getClass() == this.getClass()) {
        	IdentityKey key = (IdentityKey) other;
            if (this.appId != null && this.appId.equals(key.appId)) {
                if (this.groupId != null && this.groupId.equals(key.groupId)) {
                    if (this.userIdValue != null && this.userIdValue.equals(key.userIdValue)) {
                        return true;
                    }
                }
            }

            return super.equals(other);
        } else {
            return super.equals(other);
        }
    }

	/**
	 * Null ids hash as the empty string, so a key with all three ids null hashes to (527 * 31) *
	 * 31 = 506447.
	 */
	public final int hashCode() {
		return ((((this.appId != null) ? (this.appId) : "").hashCode() + 527) * 31
				+ ((this.groupId != null) ? (this.groupId) : "").hashCode()) * 31
				+ ((this.userIdValue != null) ? (this.userIdValue) : "").hashCode();
	}

	public final String toString() {
		StringBuilder toString = new StringBuilder();
		toString.append("[AId:" + this.appId + ",");
		toString.append("MId:" + this.groupId + ",");
		toString.append("UId:" + this.userIdValue + "]");

		return toString.toString();
	}
}
