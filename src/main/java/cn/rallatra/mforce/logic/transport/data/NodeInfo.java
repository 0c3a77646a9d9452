/*
 * Groups node data: the nodes, relations between them, app links and node metadata. Three lists
 * can be replaced through setters; appNodeRelations is only read, so it comes from JSON. A
 * NodeResp can carry one of these besides its own top-level lists.
 */
package cn.rallatra.mforce.logic.transport.data;

import java.util.List;

public final class NodeInfo {
    public List<NodeMetaData> getNodeMetaDatas() {
        return nodeMetaDatas;
    }

    public void setNodeMetaDatas(List<NodeMetaData> value) {
        nodeMetaDatas = value;
    }

    public List<AppNodeRelation> getAppNodeRelations() {
        return appNodeRelations;
    }

    public void setNodes(List<Node> value) {
        nodes = value;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public void setNodeRelations(List<NodeRelation> value) {
        nodeRelations = value;
    }

    public List<NodeRelation> getNodeRelations() {
        return nodeRelations;
    }

    private List<NodeMetaData> nodeMetaDatas;
    private List<AppNodeRelation> appNodeRelations;
    private List<Node> nodes;
    private List<NodeRelation> nodeRelations;
}
