/*
 * Supplies the business, card and recharge values that BillingTransport places into its URLs.
 */
package cn.rallatra.mforce.logic.transport;

public interface BillingParams {
    public String getBusinessId();
    public String getCardId();
    public String getRechargeCode();
}
