/*
 * Base for list pickers that return the chosen text to the caller as the "selected_text" extra of
 * the result intent. A select type from the "select_type" argument, "1_1" by default, sets the
 * header title. For "1", "2" and "2_1" it also turns on multiple choice and shows the OK button.
 * onActivityCreated applies the type, builds the adapter through createAdapter and then calls the
 * onListReady hook for subclasses.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectFragment<T> extends SelectorListFragment<T> {

    private ImageButton mOkButton;

    protected SelectListAdapter<T> mAdapter;

    protected List<T> mItems;

    /**
     * Used when the arguments carry no "select_type" key.
     */
    protected String mSelectType = "1_1";

    protected List<String> mNameList;

    protected List<String> mCodeList;

    protected boolean mMultiChoice;

    /**
     * Position last toggled by checkItem, or -1 before any toggle. mChecked tells whether that
     * position is now checked.
     */
    protected int mCheckedPosition = -1;
    protected boolean mChecked;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mOkButton = UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
        // Stays hidden until a multiple-choice select type or setOkVisible shows it.
        mOkButton.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNameList = new ArrayList<String>();
        mCodeList = new ArrayList<String>();

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("select_type")) {
                mSelectType = bundle.getString("select_type");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    protected final void applySelectType(String selectType) {
        TextView title = (TextView) getHeaderView().findViewById(R.id.header_title);
        if ("1".equals(selectType)) {
            title.setText(R.string.widget_select_single);
        } else if ("1_1".equals(selectType)) {
            title.setText(R.string.widget_select_single_required);
        } else if ("2".equals(selectType)) {
            title.setText(R.string.widget_select_multiple);
        } else if ("2_1".equals(selectType)) {
            title.setText(R.string.widget_select_multiple_required);
        }

        // "1", "2" and "2_1" switch the list to multiple choice and show OK. "1_1" and unknown
        // types keep the list's current choice mode.
        if ("2".equals(selectType)
                || "2_1".equals(selectType)
                || "1".equals(selectType)) {
            mMultiChoice = true;
            getListView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            mOkButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!StringUtil.isEmpty(mSelectType)) {
            applySelectType(mSelectType);
        }

        mAdapter = createAdapter();
        getListView().setAdapter(mAdapter);
        onListReady();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Request code 0 returns a "text" extra. In single choice it is passed straight back as
        // this picker's result; in multiple choice it is dropped.
        switch (requestCode) {
        case 0:
            String text = data.getStringExtra("text");
            if (!mMultiChoice) {
                finishWithText(text);
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear may throw for lists that do not support removal, such as unmodifiable ones. The
        // error is ignored and the reference is dropped anyway.
        if (mItems != null) {
            try {
                mItems.clear();
            } catch (Exception e) {
                // ignore
            }
            mItems = null;
        }
    }

    /**
     * Wraps the text as "selected_text", the extra EvaluationFragment reads when a pick returns.
     */
    protected final void finishWithText(String text) {
        Intent data = new Intent();
        data.putExtra("selected_text", text);
        finishWithResult(data);
    }

    /**
     * Toggles one row and unchecks the row toggled before it. A first call on 3 checks 3, and a
     * second call on 3 unchecks it. After checking 3, a call on 5 unchecks 3, resets mChecked and
     * checks 5.
     */
    protected final void checkItem(int itemPosition) {
        ListView listView = getListView();
        if (mCheckedPosition != -1) {
            listView.setItemChecked(mCheckedPosition, false);
        }

        if (mCheckedPosition != itemPosition) {
            // reset to unchecked
            mChecked = false;
        }

        if (!mChecked) {
            listView.setItemChecked(itemPosition, true);
            mChecked = true;
        } else {
            listView.setItemChecked(itemPosition, false);
            mChecked = false;
        }
        mCheckedPosition = itemPosition;
    }

    protected void onListReady() {
    }

    /**
     * Only ever shows the button; passing false leaves it as it is.
     */
    protected final void setOkVisible(boolean visible) {
        if (visible) {
            mOkButton.setVisibility(View.VISIBLE);
        }
    }

    protected void onItemsLoaded(List<T> items) {
    }

    /**
     * Subclasses override this to supply their own adapter, which onActivityCreated sets on the
     * list.
     */
    protected SelectListAdapter createAdapter() {
        return new SelectListAdapter<T>(getActivity(), true);
    }

    protected final void finishWithSelection(String text) {
        finishWithText(text);
    }
}
