/*
 * Carries one ticket string for AccountScope; getAccount returns it exactly as set, and it is null
 * until setTicket runs.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.AccountScope;

public final class TicketBean implements AccountScope
{
    private String ticket;

    @Override
    public final String getAccount()
    {
        return this.ticket;
    }

    public final void setTicket(String ticket)
    {
        this.ticket = ticket;
    }
}
