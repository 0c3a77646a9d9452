/*
 * Shows package items as three kinds of row: a checkable package row, a warning header and an
 * empty-state title. Each item's type string chooses the kind. createView inflates the layout and
 * fills the holder for a new view, and bindView then fills only package rows with item data. A row
 * is clickable only when its status is "1".
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.adapter.ListBaseAdapter;
import cn.rallatra.android.framework.ui.adapter.ViewHolder;
import cn.rallatra.android.framework.ui.view.CheckableView;
import cn.rallatra.mforce.logic.transport.data.LabeledItem;
import cn.rallatra.mforce.logic.transport.data.PackageItem;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

public final class PackageListAdapter<T extends LabeledItem> extends ListBaseAdapter {
    public PackageListAdapter(Context context) {
        super(context);
    }

    @Override
    public final View createView(ViewHolder holder, ViewGroup parent, int position) {
        PackageViewHolder pkgHolder = (PackageViewHolder) holder;
        View view;
        switch (getItemViewType(position)) {
            case 0:
                view = getInflater().inflate(R.layout.service_pkg_list_item, parent, false);
                pkgHolder.icon = (ImageView) view.findViewById(R.id.icon);
                pkgHolder.title = (TextView) view.findViewById(R.id.title);
                pkgHolder.desc = (TextView) view.findViewById(R.id.desc);
                pkgHolder.availableLater = view.findViewById(R.id.available_later);
                ((CheckableView) view).setCheckable((Checkable)view.findViewById(R.id.check));
                break;
            case 1:
                view = getInflater().inflate(R.layout.warn_text, parent, false);
                ((TextView)view.findViewById(R.id.warn_text)).setText(R.string.business_pkg_change_unadd_title);
                break;
            case 2:
                view = getInflater().inflate(R.layout.business_unadd_title_text, parent, false);
                ((TextView)view.findViewById(R.id.title)).setText(R.string.business_pkg_change_empty_new);
                break;
            default:
                // getItemViewType returns only 0, 1 or 2, so this branch is not reached.
                view = null;
        }
        return view;
    }

    @Override
    public final ViewHolder newHolder() {
        return new PackageViewHolder();
    }

    @Override
    public final void bindView(ViewHolder holder, Object itemData, int position) {
        PackageViewHolder pkgHolder = (PackageViewHolder)holder;
        LabeledItem info = (LabeledItem)itemData;
        switch (getItemViewType(position)) {
            case 0:
                ImageDisplay.displayPkgIcon(pkgHolder.icon, info.getLogo());
                pkgHolder.title.setText(info.getName() == null ? "" : info.getName());
                pkgHolder.desc.setText(info.getDescription() == null ? "" : info.getDescription());
                // Status "1" hides the available-later label, and any other value, including null,
                // shows it.
                if ("1".equals(info.getStatus())) pkgHolder.availableLater.setVisibility(View.GONE);
                else pkgHolder.availableLater.setVisibility(View.VISIBLE);
                break;
            case 1:
            case 2:
            default:
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Each item must be a PackageItem for this cast, while the other methods need only
        // LabeledItem.
        PackageItem info = (PackageItem)getItem(position);
        String pkgType = info.getType();
        // Example: "unadd_pkg_title" gives 1, a warning header, and "unadd_pkg_value" gives 2.
        // Null or any other string gives 0, a package row.
        if ("unadd_pkg_title".equals(pkgType)) {
            return 1;
        } else if ("unadd_pkg_value".equals(pkgType)) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public final int getViewTypeCount() {
        return 3;
    }

    @Override
    public final boolean isEnabled(int position) {
        LabeledItem info = (LabeledItem)getItem(position);
        // Header rows follow the same rule, so they are disabled unless their status is "1".
        return "1".equals(info.getStatus());
    }
}
