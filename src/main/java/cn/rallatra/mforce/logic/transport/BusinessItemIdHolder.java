/*
 * Supplies the item id that BusinessItemTransport puts into its delete URL.
 */
package cn.rallatra.mforce.logic.transport;

public interface BusinessItemIdHolder {
    public String getItemId();
}
