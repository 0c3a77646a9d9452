package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.CertificateIdHolder;

/**
 * Carries one id, which the transport reads as the certificate id.
 */
final class TextPayload implements CertificateIdHolder {
    private String text;

    @Override
    public final String getCertificateId() {
        return text;
    }

    public final void setText(String text) {
        this.text = text;
    }
}
