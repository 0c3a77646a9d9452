/*
 * Card holder that adds the count row stub and its lazily inflated CountView to the base card
 * fields.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.ViewStub;

import cn.rallatra.mforce.ui.adapter.CardViewHolder;
import cn.rallatra.mforce.widget.base.card.CountView;

public class ShareCardHolder extends CardViewHolder {

	public ViewStub countStub;

	public CountView countView;

}
