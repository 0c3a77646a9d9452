package cn.rallatra.mforce.widget.adapter;

/**
 * Remark row of a card ("cardRemarkShow"): the remark of the message's body measure, as ContactAdapter shows it.
 */
public class DetailCard extends ContactAdapter {
}
