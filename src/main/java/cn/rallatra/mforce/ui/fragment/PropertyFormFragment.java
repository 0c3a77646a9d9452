/*
 * A base fragment that renders a form of key/value rows, one for each PropertyItem, into the
 * LinearLayout with id props. onViewCreated asks the subclass for createProperties and reuses any
 * row views already in the container, inflating new rows only when more are needed. The hooks
 * getFormTitle, getItemLayoutId and hasSingleItemBackground let subclasses change the title, the
 * row layout and the background style. onActivityResult closes the form when a known child request
 * succeeds.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.List;

public abstract class PropertyFormFragment extends ProgressDialogFragment implements
        View.OnClickListener {

    protected List<PropertyItem> properties;

    protected LinearLayout container;

    protected abstract List<PropertyItem> createProperties();

    protected String getFormTitle() {
        return getString(R.string.add_persons_title);
    }

    protected boolean hasSingleItemBackground() {
        return true;
    }

    protected int getItemLayoutId() {
        return R.layout.list_pref_item;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // A RESULT_OK for request 4001 or 4002 finishes this form with a null result,
                    // and any other request or result code goes to the superclass.
                    case 4001:
                    case 4002:
                        finishWithResult(null);
                        break;

                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        break;
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.add_person_selector, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(properties != null) {
            // This clears the list object that createProperties returned. A subclass that caches
            // and returns that same list would get it back empty on the next view creation.
            properties.clear();
            properties = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTitleTextOf(view, getFormTitle());
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);

        container = (LinearLayout) view.findViewById(R.id.props);

        // A null or empty list leaves the container's existing children untouched, and backgrounds
        // are not applied.
        List<PropertyItem> items = properties = createProperties();
        if(items != null && !items.isEmpty()) {
            int count = items.size();

            int childCount = container.getChildCount();
            // 复用子项
            if(count < childCount) {
                // Surplus children are removed from the front, which leaves exactly count views to
                // reuse. For example, with 5 children and 3 items, the first 2 are removed and the
                // last 3 are rebound.
                int n = childCount - count;
                container.removeViews(0, n);
            }

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < count; i++) {
                View itemView = container.getChildAt(i);
                PropertyItem item = items.get(i);

                // When there are more items than children, getChildAt returns null past the end,
                // and a fresh row is inflated and appended at index i.
                if(itemView == null) {
                    itemView = inflater.inflate(getItemLayoutId(), container, false);
                    container.addView(itemView);
                }

                // The row's view id comes from the item, so rows built with the key/value
                // constructor all share id 256. The tag records the row's position in properties.
                itemView.setId(item.getId());
                itemView.setTag(i);
                itemView.setOnClickListener(this);
                TextView keyView = (TextView) itemView.findViewById(R.id.key);
                TextView valueView = (TextView) itemView.findViewById(R.id.value);

                keyView.setText(item.getKey());
                String value = item.getValue();
                // Null values and hints become empty strings, so a reused row does not keep text
                // from an earlier binding.
                valueView.setText(value == null ? "" : value);

                String hint = item.getHint();
                valueView.setHint(hint == null ? "" : hint);
            }

            // The count is read again because rows may have been appended in the loop above.
            childCount = container.getChildCount();
            // 根据设置改变背景
            if (hasSingleItemBackground()) {
                for (int i = 0; i < childCount; i++) {
                    View child = container.getChildAt(i);
                    child.setBackgroundResource(R.drawable.bg_pref_item_single);
                }
            } else {
                UiUtils.setSingleItemBackgrounds(container);
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        // Only the title back button is handled here, and row clicks fall through to the default
        // branch and do nothing unless a subclass overrides onClick.
        switch (arg0.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;

            default:
                break;
        }

    }
}
