/*
 * Supplies the business-info body that BillingTransport serializes as JSON for id 4.
 */
package cn.rallatra.mforce.logic.transport;

import cn.rallatra.mforce.logic.transport.data.BusinessInfoResp;

public interface BillingPayloadHolder {
	public BusinessInfoResp getPayload();
}
