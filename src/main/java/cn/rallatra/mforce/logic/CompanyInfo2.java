package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.PairIdScope;

/**
 * The primary id is the company id and the secondary id is the company name, each as set by the
 * matching setter.
 */
public final class CompanyInfo2 implements PairIdScope
{
    private String companyId;
    private String companyName;

    @Override
    public final String getPrimaryId()
    {
        return this.companyId;
    }

    public final void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    @Override
    public final String getSecondaryId()
    {
        return this.companyName;
    }

    public final void setCompanyName(String companyName)
    {
        this.companyName = companyName;
    }

    /**
     * The account name checked with request 7 (the company id slot).
     */
    public final String getAccountName()
    {
        return getPrimaryId();
    }

    /**
     * The verify code checked with request 7 (the company name slot).
     */
    public final String getVerifyCode()
    {
        return getSecondaryId();
    }
}
