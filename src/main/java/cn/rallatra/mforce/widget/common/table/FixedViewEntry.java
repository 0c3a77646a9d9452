/*
 * A ListView.FixedViewInfo that TableView uses to queue header and footer views, remembering the
 * owning table.
 */
package cn.rallatra.mforce.widget.common.table;

import android.widget.ListView;

/**
 * TableView的头尾视图项
 */
final class FixedViewEntry extends ListView.FixedViewInfo {
   final TableView owner;

    FixedViewEntry(TableView owner) {
        // FixedViewInfo is an inner class of ListView, so it needs the owning list as its
        // enclosing instance.
        owner.super();
        this.owner = owner;
    }
}
