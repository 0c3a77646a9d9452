package cn.rallatra.mforce.logic;

import android.content.Context;

import cn.rallatra.data.ResultCallback;

/**
 * The account's bills (request 1024) and balance (request 1026) for the balance screen. Both go
 * through GroupRequestManager, which sends the billing requests (ids 1024 to 1030) with the
 * account name as business id.
 */
public final class BillingManager {

    private final GroupRequestManager requests;

    public BillingManager(Context context) {
        this.requests = new GroupRequestManager(context);
    }

    /**
     * Returns true when the request was queued; the BillsResp arrives on the callback.
     */
    public final boolean requestBills(String userName, ResultCallback callback) {
        return requests.fetchDetail(userName, callback);
    }

    /**
     * Returns true when the request was queued; the BillsResp arrives on the callback.
     */
    public final boolean requestBalance(String userName, ResultCallback callback) {
        return requests.dismissGroup(userName, callback);
    }
}
