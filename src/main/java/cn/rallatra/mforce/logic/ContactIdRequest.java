package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.RelatedOrgsParams;

/**
 * Data of request 776 (the organizations related to one contact).
 */
public final class ContactIdRequest implements RelatedOrgsParams {

    private String contactId;

    public final void setContactId(String contactId) {
        this.contactId = contactId;
    }

    @Override
    public final String getOrgId() {
        return contactId;
    }
}
