package cn.rallatra.mforce.widget.adapter;

/**
 * A table whose content is requested at run time. When the widget releases its rows (onStart of
 * the widget tree) the subclass is told through onDestroy, so it can stop handling replies that
 * arrive later.
 */
public abstract class ContentWidget extends BaseTable {

    @Override
    protected void onStart() {
        super.onStart();
        // This runs after super.onStart, so subclasses are told only once the rows are gone.
        onDestroy();
    }

    /**
     * Called after the rows were dropped; subclasses stop pending work here.
     */
    protected void onDestroy() {
    }
}
