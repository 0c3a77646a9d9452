/*
 * Reuses BaseListLoader's loading and observer lifecycle but replaces its query. It loads
 * ProductInfo rows by category and by the tag given at construction, through queryByUserAndParent,
 * so the accountId and filter passed to the superclass play no part in its query.
 */
package cn.rallatra.mforce.logic.loader;

import android.content.Context;

import cn.rallatra.mforce.logic.db.ProductInfo;

import java.util.ArrayList;

public final class FilteredListLoader
        extends BaseListLoader
{
    private String tag;
    private Context loaderContext;

    public FilteredListLoader(final Context context,
            final String accountId,
            final String category, final String filter,
            final String tag) {
        super(context, accountId, category, filter);
        this.tag = tag;
        this.loaderContext = context;
    }

    @Override
    protected final ArrayList<ProductInfo> loadItems() {
        final Context localContext = this.loaderContext;
        final String parentId = this.tag;
        return ProductInfo.queryByUserAndParent(localContext, getCategory(),
                parentId);
    }
}
