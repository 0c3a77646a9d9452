/*
 * Holds a session id and a user name as an AccountIdScope; getAccountId returns the session id,
 * while the user name can be set but has no getter here.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.AccountIdScope;

public final class SessionInfo2 implements AccountIdScope
{
    private String sessionId;
    private String userName;

    @Override
    public final String getAccountId()
    {
        return this.sessionId;
    }

    public final void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public final void setUserName(String userName)
    {
        this.userName = userName;
    }
}
