/*
 * Response wrapper that adds one AccountInfo to whatever BaseResp carries.
 */
package cn.rallatra.mforce.logic.transport.data;

public class AccountResponse extends BaseResp{
    private AccountInfo accountInfo;

    public final AccountInfo getAccountInfo() {
        return accountInfo;
    }
}
