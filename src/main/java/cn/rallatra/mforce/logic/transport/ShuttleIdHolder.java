/*
 * Supplies the parent and child ids used in CertificateTransport's shuttle URLs.
 */
package cn.rallatra.mforce.logic.transport;

public interface ShuttleIdHolder {
    public String getParentId();

    public String getChildId();
}
