package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.SystemAdminParams;

/**
 * Data of request 781 (reject a contact); the contact id fills the id slot of the request URL.
 */
public final class RejectRequest implements SystemAdminParams {

    private String contactId;

    /**
     * No check is made; a null id is passed on as given.
     */
    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    /**
     * The id slot of SystemAdminParams carries the contact id here, not a school id.
     */
    @Override
    public final String getSchoolId() {
        return contactId;
    }
}
