/*
 * Holds the four ViewStubs of a card row and the views three of them inflate into; each view field
 * stays null until its stub is first inflated.
 */
package cn.rallatra.mforce.ui.adapter;

import android.view.ViewStub;

import cn.rallatra.mforce.widget.base.card.CardContentView;
import cn.rallatra.mforce.widget.base.card.CardMultiMediaView;
import cn.rallatra.mforce.widget.base.card.CardPersonView;

public class CardViewHolder extends ItemHolder {
    ViewStub positionStub;
    ViewStub contentStub;
    ViewStub mediaStub;
    ViewStub personStub;

    CardContentView contentView;
    CardMultiMediaView mediaView;
    CardPersonView personView;
}
