package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.IdScope;

/**
 * getId returns the stored token unchanged.
 */
public final class TokenBean implements IdScope
{
    private String token;

    @Override
    public final String getId()
    {
        return this.token;
    }

    public final void setToken(String token)
    {
        this.token = token;
    }

    /**
     * The account the verify code was asked for (the token slot).
     */
    public final String getAccountName()
    {
        return this.token;
    }
}
