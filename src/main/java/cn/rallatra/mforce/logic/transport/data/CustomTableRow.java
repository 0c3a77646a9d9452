/*
 * One row of a CustomTable, with id, name, grouping, status, date, rate and amount as strings;
 * none has a setter, so values arrive through deserialization.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class CustomTableRow {
    private final static String TAG = "CustomTable.Data";
    private String id;
    private String createTime;
    private String name;
    private String grouping;
    private String status;
    private String lastModifyTime;
    private String date;
    /**
     * rate and amount are returned unparsed; callers convert them if they need numbers.
     */
    private String rate;
    private String amount;

    public final String getRate() {
        return this.rate;
    }

    public final String getAmount() {
        return this.amount;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    public final String getGrouping() {
        return this.grouping;
    }
}
