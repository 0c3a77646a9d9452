/*
 * Supplies the certificate id that CertificateTransport places in its check URL.
 */
package cn.rallatra.mforce.logic.transport;

public interface CertificateIdHolder {
	public String getCertificateId();
}
