package cn.rallatra.mforce.logic.transport.data;

/**
 * One bill of the company account. amount is kept as the server's text so it is shown as sent.
 */
public class BillRecord {
    private String id;
    private String type;
    private String amount;
    private String description;
    private String createTime;

    public final String getId() {
        return id;
    }

    public final String getType() {
        return type;
    }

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
