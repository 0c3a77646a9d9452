package cn.rallatra.mforce.logic.loader;

import cn.rallatra.mforce.widget.common.table.TableItem;

import java.util.List;

/**
 * A table widget whose rows a ListLoaderController loads: getItems runs the query on the loader
 * thread, setItems takes the result on the main thread.
 */
public interface ListItemProvider {

    List<TableItem> getItems();

    /**
     * Also called with null when the loader is reset, so implementations must accept null.
     */
    void setItems(List<TableItem> items);
}
