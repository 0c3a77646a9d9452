package cn.rallatra.mforce.widget.adapter;

import cn.rallatra.mforce.widget.core.Widget;

/**
 * Base of the rows of a card. Each inflates its own view in loadView and fills it from the host's
 * message in deactivate, which the widget tree runs on every pass over the card.
 */
public abstract class CardItemWidget extends Widget {
}
