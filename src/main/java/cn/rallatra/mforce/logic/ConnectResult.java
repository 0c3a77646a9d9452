package cn.rallatra.mforce.logic;

/**
 * Outcome of IpCamManager.connectServer. Error 0 means connected, with the node id of the server;
 * error 2 means the connection failed, with the SDK error as detail. The codes follow the steps of
 * the camera list (device list steps are 3 to 6, see DeviceListResult).
 */
public final class ConnectResult {

    private final int error;
    private final int detail;
    private final int nodeId;

    public ConnectResult(int detail) {
        this.error = 2;
        this.detail = detail;
        this.nodeId = 0;
    }

    public ConnectResult(int nodeId, byte unused) {
        this.error = 0;
        this.detail = 0;
        this.nodeId = nodeId;
    }

    public final int getError() {
        return error;
    }

    public final int getDetail() {
        return detail;
    }

    public final int getNodeId() {
        return nodeId;
    }
}
