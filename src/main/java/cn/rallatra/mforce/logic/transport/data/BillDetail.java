package cn.rallatra.mforce.logic.transport.data;

/**
 * One line of a bill (/rest/boss/bills_details). amount is kept as the server's text.
 */
public class BillDetail {
    private String amount;
    private String description;
    private String createTime;

    public final String getAmount() {
        return amount;
    }

    public final String getDescription() {
        return description;
    }

    public final String getCreateTime() {
        return createTime;
    }
}
