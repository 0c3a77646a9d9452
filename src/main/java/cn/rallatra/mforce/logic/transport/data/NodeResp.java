/*
 * Node response read from JSON that may hold a nested NodeInfo and also top-level lists of the
 * same element types, each filled from its own key. The top-level metadata key is metaDatas, while
 * NodeInfo uses nodeMetaDatas.
 */
package cn.rallatra.mforce.logic.transport.data;

import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.GsonHolder;
import com.google.gson.Gson;

import java.util.List;

public class NodeResp extends BaseResp {
    private static final String TAG = "NodeResp";

    /**
     * Any exception from Gson, including malformed JSON, is logged under TAG and turned into a
     * null return, so callers must check for null.
     */
    public static NodeResp parse(String json) {
        Gson gson = GsonHolder.getGsonExcludeStatic();
        NodeResp ret = null;
        try {
            ret = gson.fromJson(json, NodeResp.class);
        } catch (Exception e) {
            AppLogger.logError(TAG, "fromJson error", e);
        }
        return ret;
    }

    public final NodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public final List<AppNodeRelation> getAppNodeRelations() {
        return appNodeRelations;
    }

    public final List<Node> getNodes() {
        return nodes;
    }

    public final List<NodeRelation> getNodeRelations() {
        return nodeRelations;
    }

    public final List<NodeMetaData> getMetaDatas() {
        return metaDatas;
    }

    private NodeInfo nodeInfo;
    private List<AppNodeRelation> appNodeRelations;
    private List<Node> nodes;
    private List<NodeRelation> nodeRelations;
    private List<NodeMetaData> metaDatas;
}
