/*
 * Pairs a key and a value for UseStepScope: getOrgId returns the key and getStepId the value,
 * while getKey and getValue read them back through those two methods, so both pairs of names
 * always give the same strings.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.UseStepScope;

public final class KeyValuePair implements UseStepScope
{
    private String key;
    private String value;

    @Override
    public final String getOrgId()
    {
        return this.key;
    }

    public final void setKey(String key)
    {
        this.key = key;
    }

    @Override
    public final String getStepId()
    {
        return this.value;
    }

    public final void setValue(String value)
    {
        this.value = value;
    }

    public final String getKey()
    {
        return getOrgId();
    }

    public final String getValue()
    {
        return getStepId();
    }
}
