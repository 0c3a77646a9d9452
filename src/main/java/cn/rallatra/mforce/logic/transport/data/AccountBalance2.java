package cn.rallatra.mforce.logic.transport.data;

/**
 * Balance of the company account (/rest/boss/balance), kept as the server's text.
 */
public class AccountBalance2 {
    private String balance;

    public final String getBalance() {
        return balance;
    }
}
