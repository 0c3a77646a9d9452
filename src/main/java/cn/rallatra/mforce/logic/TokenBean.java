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
}
