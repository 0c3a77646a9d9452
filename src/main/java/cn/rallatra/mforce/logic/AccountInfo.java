/*
 * Holds an account's id, nickname and token as a SessionInfo2: getKey returns the account id and
 * getSecret returns the token, each filled in by its own setter, while the nickname is only read
 * and written through its own pair of accessors.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.SessionInfo2;

public final class AccountInfo implements SessionInfo2
{
    private String accountId;
    private String nickname;
    private String token;

    @Override
    public final String getKey()
    {
        return this.accountId;
    }

    public final void setAccountId(String accountId)
    {
        this.accountId = accountId;
    }

    public final String getNickname()
    {
        return nickname;
    }

    public final void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    @Override
    public final String getSecret()
    {
        return this.token;
    }

    public final void setToken(String token)
    {
        this.token = token;
    }
}
