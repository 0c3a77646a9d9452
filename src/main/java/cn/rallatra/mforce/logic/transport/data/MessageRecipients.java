/*
 * Holds only a toUsers list of ContactUser entries, returned as stored.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public final class MessageRecipients{
    private List<ContactUser> toUsers;

    /**
     * Getter of toUsers.
     */
    public final List<ContactUser> getToUsers() {
        return toUsers;
    }
}
