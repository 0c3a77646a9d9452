/*
 * Click handler that removes the clicked view's tag from its owning CardAddFood's items and
 * re-renders what remains.
 */
package cn.rallatra.mforce.widget.adapter;

import android.view.View;

/**
 * 点击移除
 */
final class RemoveTagListener implements View.OnClickListener {
    RemoveTagListener(CardAddFood outer) {
        this.owner = outer;
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens when the list is null or empty.
        if (owner.items != null && !owner.items.isEmpty()) {
            owner.items.remove(v.getTag());
            owner.renderItems(owner.items);
        }
    }

    final CardAddFood owner;
}
