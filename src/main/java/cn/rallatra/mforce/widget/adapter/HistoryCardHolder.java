/*
 * Card holder for history cards, adding a reply stub and a second content view to the share card
 * fields.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.ViewStub;

import cn.rallatra.mforce.widget.base.card.CardContentView;

public final class HistoryCardHolder extends ShareCardHolder {
	public ViewStub replyStub;
	public CardContentView contentView2;
}
