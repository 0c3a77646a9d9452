/*
 * Supplies the node id used by BusinessDataTransport's delete and fetch URLs.
 */
package cn.rallatra.mforce.logic.transport;

public interface BusinessNodeIdHolder {
    public String getNodeId();
}
