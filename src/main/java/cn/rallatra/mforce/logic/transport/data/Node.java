/*
 * Node entry built on PinyinUserInfo, adding node and account ids, a priority and a creation time;
 * only accountId can be set.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class Node extends PinyinUserInfo {
    private Long nodeId;
    private Long accountId;
    private String priority;

    public Node() {
    }

    public String getCreateTime() {
        return createTime;
    }

    private String createTime;

    public Long getNodeId() {
        return nodeId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getPriority() {
        return priority;
    }
}
