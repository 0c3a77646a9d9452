/*
 * Keeps the card view of an app-card row for reuse.
 */
package cn.rallatra.mforce.ui.adapter;

import cn.rallatra.mforce.ui.view.CardInfoView;

public final class CardInfoHolder {
    public CardInfoView cardInfo;
}
