/*
 * One option row: its index from addItems and the text that toString shows.
 */
package cn.rallatra.mforce.ui.view;

final class OptionItem {
    int index;
    CharSequence text;

    OptionItem() {
    }

    @Override
    public final String toString() {
        return String.valueOf(text);
    }
}
