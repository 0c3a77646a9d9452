package cn.rallatra.mforce.logic.transport.data;

public final class Node extends PinyinUserInfo {
    public Node() {
    }

    public long getParentId() {
        return parentId;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * A primitive long, so it is 0 when the JSON omits parentId, the same as an explicit 0.
     */
    private long parentId;
    private String createTime;

    public void setParentId(long arg) {
        parentId = arg;
    }

}
