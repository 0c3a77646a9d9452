/*
 * Wraps one NodeInfo that can be set but is not read in this class.
 */
package cn.rallatra.mforce.logic.transport.data;

public final class NodeInfoHolder {
    public void setNodeInfo(NodeInfo obj) {
        nodeInfo = obj;
    }

    private NodeInfo nodeInfo;
}
