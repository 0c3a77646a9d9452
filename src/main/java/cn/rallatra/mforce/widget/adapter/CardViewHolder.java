package cn.rallatra.mforce.widget.adapter;

import android.widget.TextView;

import cn.rallatra.mforce.ui.view.NotifyNumberView;

import android.view.View;
import android.view.ViewStub;

import cn.rallatra.mforce.ui.adapter.MessageHolder;
import cn.rallatra.mforce.widget.base.card.CardContentView;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.base.card.CardPersonView;
import cn.rallatra.mforce.widget.base.grid.MFImageGrid;

/**
 * Holds stubs found once per row view and the views inflated from them. A null view means its stub
 * has not been inflated yet.
 */
public final class CardViewHolder extends MessageHolder {
	ViewStub contentStub;
	ViewStub positionStub;
	ViewStub mediaStub;
	ViewStub personStub;
	ViewStub gridStub;
	View positionView;
	CardContentView contentView;
	CardPersonView personView;
	CardMultiMediaView mediaView;
	MFImageGrid gridView;
	/**
	 * The row's time view, which shows the committing or failed text while a card is being sent.
	 */
	TextView statusText;
	/**
	 * The row's unread count badge.
	 */
	NotifyNumberView unreadView;
}
