/*
 * Item adapter whose isEnabled always returns false; the food week list uses it as its item
 * adapter.
 */
package cn.rallatra.mforce.widget.adapter;

final class FoodCursorTask extends ItemDataAdapter {

    @Override
    public final boolean isEnabled() {
        return false;
    }
}
