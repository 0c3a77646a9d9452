package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

/**
 * Answer of the billing endpoints (/rest/boss/*): bills (bill list), billDetails (one bill's
 * lines), balances (account balance, first entry used), companyInfo (recharge/bank details).
 * Each endpoint fills only its own field.
 */
public class BillsResp extends BaseResp {
    private List<BillRecord> bills;
    private List<BillDetail> billDetails;
    private List<AccountBalance2> balances;
    private CompanyInfo2 companyInfo;

    public final List<BillRecord> getBills() {
        return bills;
    }

    public final List<BillDetail> getBillDetails() {
        return billDetails;
    }

    public final List<AccountBalance2> getBalances() {
        return balances;
    }

    public final CompanyInfo2 getCompanyInfo() {
        return companyInfo;
    }
}
