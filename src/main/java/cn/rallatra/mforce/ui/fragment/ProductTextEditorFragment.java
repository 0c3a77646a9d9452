/*
 * A BaseFragment text editor that also shows an optional description in a tip view. The
 * description travels in the arguments, is read in onCreate and is displayed in onViewCreated only
 * when non-empty.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.soldalix.mforce.R;

/**
 * 单独条目增加描述信息
 * @see cn.rallatra.mforce.ui.fragment.TextEditorFragment
 */
public class ProductTextEditorFragment extends BaseFragment{

    private TextView tipView;
    private String desc;

    public static ProductTextEditorFragment newInstance(String title, String text,int hint, String key, String errorToast, String desc, int maxLen, int lines, boolean byteLength) {
        ProductTextEditorFragment f = new ProductTextEditorFragment();
        Bundle args = new Bundle();
        // putArguments receives this same bundle after it is attached, so the other fields go into
        // the fragment's arguments.
        args.putString("desc", desc);
        f.setArguments(args);
        putArguments(args, title, text, hint, key, errorToast, maxLen, lines, byteLength);
        return f;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.multi_product_text_editor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("desc")){
            desc = args.getString("desc");
        }
    }


    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        tipView = (TextView) v.findViewById(R.id.tip_value);
        // With an empty description, the tip view keeps the visibility set by its layout.
        if (!StringUtil.isEmpty(desc)){
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(desc);
        }
    }

}
