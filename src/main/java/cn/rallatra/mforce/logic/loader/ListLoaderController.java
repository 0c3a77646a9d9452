package cn.rallatra.mforce.logic.loader;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;

import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.rallatra.mforce.widget.common.table.TableItem;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;

import java.util.List;

/**
 * Loads a table widget's rows through the host's LoaderManager under the given loader id and hands
 * them to the widget.
 */
public final class ListLoaderController implements LoaderCallbacks<List<TableItem>> {

    private final WidgetEnvironment host;

    private final ListItemProvider provider;

    private final int loaderId;

    public ListLoaderController(WidgetEnvironment host, ListItemProvider provider, int loaderId) {
        this.host = host;
        this.provider = provider;
        this.loaderId = loaderId;
    }

    /**
     * Starts (or joins) the load; a finished load delivers its rows again.
     */
    public final void load() {
        WidgetHelper.initLoader(host, loaderId, this);
    }

    public final void destroy() {
        WidgetHelper.destroyLoader(host, loaderId);
    }

    @Override
    public Loader<List<TableItem>> onCreateLoader(int id, Bundle args) {
        // Called only when no loader exists under this id; an existing loader keeps the provider
        // it was made with.
        return new ItemsLoader(host.getContext(), provider);
    }

    @Override
    public void onLoadFinished(Loader<List<TableItem>> loader, List<TableItem> data) {
        // Called on the main thread; data is whatever getItems returned, null included.
        provider.setItems(data);
    }

    @Override
    public void onLoaderReset(Loader<List<TableItem>> loader) {
        // Null tells the widget to drop the rows of the loader just reset.
        provider.setItems(null);
    }

    private static final class ItemsLoader extends BaseAsyncLoader<List<TableItem>> {

        private final ListItemProvider provider;

        private List<TableItem> items;

        ItemsLoader(Context context, ListItemProvider provider) {
            super(context);
            this.provider = provider;
        }

        @Override
        public List<TableItem> loadInBackground() {
            // Runs on the loader's worker thread, so getItems must not touch views.
            return provider.getItems();
        }

        @Override
        public void deliverResult(List<TableItem> data) {
            // A result after reset is dropped; while stopped it is cached for the next start.
            if (isReset()) {
                return;
            }
            items = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStartLoading() {
            if (items != null) {
                deliverResult(items);
            }
            // Null means not loaded, so a load that returned null is retried on every start.
            if (takeContentChanged() || items == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }

        @Override
        protected void onReset() {
            super.onReset();
            onStopLoading();
            items = null;
        }
    }
}
