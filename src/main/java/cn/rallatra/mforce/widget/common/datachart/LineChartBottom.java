/*
 * Wraps a ProductGallery loaded from a layout and feeds it through a ChartItemAdapter. setData
 * must run before refresh or setSelected, because the adapter exists only after setData, and each
 * setData call replaces the adapter. setSelected moves the gallery and also tells the adapter
 * which item is selected.
 */
package cn.rallatra.mforce.widget.common.datachart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import cn.rallatra.mforce.logic.db.ProductInfo;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public class LineChartBottom extends RelativeLayout {
    private ProductGallery gallery;
    private ChartItemAdapter adapter;


    private void initViews() {
        inflate(getContext(), R.layout.linechart_bottom, this);
        gallery = (ProductGallery)findViewById(R.id.gridview_linechart);
    }

    public LineChartBottom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public LineChartBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LineChartBottom(Context context) {
        super(context);
        initViews();
    }

    public final void refresh() {
        adapter.notifyDataSetChanged();
    }

    public final void setSelected(int idx) {
        gallery.setSelection(idx);
        adapter.setSelectedIndex(idx);
    }

    public final void setListeners(AdapterView.OnItemClickListener listener, AdapterView.OnItemSelectedListener selectedListener) {
        gallery.setOnItemClickListener(listener);
        gallery.setOnItemSelectedListener(selectedListener);
        // With callbacks off during a fling, selection events arrive only once the gallery
        // settles.
        gallery.setCallbackDuringFling(false);
    }

    public final void setData(ArrayList<ProductInfo> list) {
        adapter = new ChartItemAdapter(getContext());
        adapter.setItems(list);
        gallery.setAdapter(adapter);
    }
}
