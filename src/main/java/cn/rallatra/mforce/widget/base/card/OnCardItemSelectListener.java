/*
 * Callback receiving the index of a member selected in a card's member grid.
 */
package cn.rallatra.mforce.widget.base.card;

/**
 * 多人选择
 */
public interface OnCardItemSelectListener {
    void onSelect(int position);
}
