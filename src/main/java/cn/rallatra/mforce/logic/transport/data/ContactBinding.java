package cn.rallatra.mforce.logic.transport.data;

/**
 * Binds a contact to a target (customer) in a pim-info update ("bindings" of UserSyncData).
 */
public class ContactBinding {
    /**
     * Both ids are primitive longs, so an unset one is sent as 0 rather than left out.
     */
    private long contactId;
    private long targetId;

    public final void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public final void setTargetId(long targetId) {
        this.targetId = targetId;
    }
}
