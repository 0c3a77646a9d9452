/*
 * Carries group request arguments under the billing parameter interface. The transport reads title
 * as the business id, summary as the card id and avatar as the recharge code.
 */
package cn.rallatra.mforce.logic;

import cn.rallatra.mforce.logic.transport.BillingParams;

public final class GroupParams implements BillingParams {
    private String avatar;
    private String summary;
    private String title;

    @Override
    public final String getBusinessId() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final String getCardId() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public final String getRechargeCode() {
        return avatar;
    }

    public final void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
