/*
 * Response whose rows are parsed into a list of Course entries.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public class RowData extends BaseResp {
    private List<Course> rows;

    public final List<Course> getRows() {
        return rows;
    }
}
