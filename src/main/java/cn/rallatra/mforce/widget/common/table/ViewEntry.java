/*
 * Pairs a header or footer view with the MultiTableView that queued it.
 */
package cn.rallatra.mforce.widget.common.table;

import android.view.View;

final class ViewEntry {
   public View view;

    final MultiTableView owner;

    ViewEntry(MultiTableView owner) {
        this.owner = owner;
    }
}
