package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

/**
 * Answer of the business-data category endpoints (add/modify/delete): the affected categories in
 * "rows".
 */
public class RowsResp extends BaseResp {
    /**
     * null when the answer carries no "rows" key.
     */
    private List<OrgNode> rows;

    public final List<OrgNode> getRows() {
        return rows;
    }
}
