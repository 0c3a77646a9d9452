/*
 * Form that rates a message with up to two picked values, quality and efficiency, plus free text,
 * then sends the rating as a reply. The option titles and lists come from the arguments. Each row
 * opens SelectEntityList with request code 0 or 1, and the chosen "selected_text" comes back
 * through onActivityResult into that row. The OK button checks the visible rows, builds an
 * MqttMessage from the "msg_data" argument with the text and a "key=value" extension, and sends it
 * through a lazily made MessageSender whose result closes the page. Entered values survive
 * recreation through onSaveInstanceState and onViewStateRestored.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.extend.school.ui.SelectEntityList;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.replyexplain.ReplyExplainView;
import cn.soldalix.mforce.R;

public final class EvaluationFragment extends cn.rallatra.mforce.ui.base.DualPanelFragment
        implements View.OnClickListener, ResultListener2 {

    public static EvaluationFragment newInstance(Bundle bundle) {
        EvaluationFragment fragment = new EvaluationFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These rows are the first and second children of the content layout. Their visibility later
     * decides whether a value is required on submit.
     */
    private View mQualityView;
    private View mEfficiencyView;

    private String mQualityTitle;
    private String[] mQualityList;
    private String mEfficiencyTitle;
    private String[] mEfficiencyList;

    private TextView mQualityText;
    private TextView mEfficiencyText;

    private ReplyExplainView mExplainView;

    /**
     * Made once and then reused, so every submit from this fragment carries the same reference id.
     */
    private String mTextMessageRefId;
    private MessageSender mTextMessageSubmitTask;

    /**
     * Every result reported by the sender closes the page through the activity's back handling.
     */
    @Override
    public final void onResult(MessageSender sender, String id, String refId) {
        getActivity().onBackPressed();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // This runs after onViewCreated, so the row views are already set. Without arguments, both
        // rows stay visible with no title or hint.
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mQualityTitle = bundle.getString("quality_title");
            mQualityList = bundle.getStringArray("quality_list");
            mEfficiencyTitle = bundle.getString("efficiency_title");
            mEfficiencyList = bundle.getStringArray("efficiency_list");

            // A row is hidden when its title is missing or its option list is null or empty. For
            // example, a quality list of length 0 hides the quality row and removes it from
            // validation.
            if (mQualityTitle == null || mQualityList == null || mQualityList.length <= 0) {
                mQualityView.setVisibility(View.GONE);
            } else {
                ((TextView) mQualityView.findViewById(R.id.key)).setText(mQualityTitle);
                mQualityText.setHint(getString(R.string.please_select_fmt, ""));
            }

            if (mEfficiencyTitle == null || mEfficiencyList == null || mEfficiencyList.length <= 0) {
                mEfficiencyView.setVisibility(View.GONE);
            } else {
                ((TextView) mEfficiencyView.findViewById(R.id.key)).setText(mEfficiencyTitle);
                mEfficiencyText.setHint(getString(R.string.please_select_fmt, ""));
            }

            View parent = getView();
            String title = bundle.getString("title");
            UiUtils.setTitleTextOf(parent, title == null ? "" : title);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick falls through to the superclass without touching the rows.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The request codes match those set in onClick: 0 fills the quality row and 1 the
        // efficiency row. Any other code goes to the superclass.
        switch (requestCode) {
        case 0:
            mQualityText.setText(data.getStringExtra("selected_text"));
            return;
        case 1:
            mEfficiencyText.setText(data.getStringExtra("selected_text"));
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onClick(View view) {
        if (view == mQualityView || view == mEfficiencyView) {
            UiUtil.hideSoftInput(getActivity(), mExplainView.getEditText().getWindowToken());
            int requestCode;
            Intent intent;
            if (view == mQualityView) {
                // The picker receives the row title, the row's current trimmed value and the
                // option list.
                intent = SelectEntityList.createTextIntent(getActivity(), mQualityTitle,
                        mQualityText.getText().toString().trim(), mQualityList);
                requestCode = 0;
            } else {
                intent = SelectEntityList.createTextIntent(getActivity(), mEfficiencyTitle,
                        mEfficiencyText.getText().toString().trim(), mEfficiencyList);
                requestCode = 1;
            }
            intent = SelectEntityList.showTitleInvisible(intent);
            startActivityForResult(intent, requestCode);
            return;
        }

        switch (view.getId()) {

        case R.id.title_left_btn:
            UiUtil.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
            break;

        case R.id.title_right_btn:
            String quality = null;
            // Only visible rows are read and checked. An empty visible row shows a toast naming
            // its title and stops the submit, while a hidden row leaves its value null.
            if (mQualityView.getVisibility() == View.VISIBLE) {
                quality = mQualityText.getText().toString().trim();
                if (StringUtil.isEmpty(quality)) {
                    showShortToast(getString(R.string.please_select_fmt, mQualityTitle));
                    return;
                }
            }
            String efficiency = null;
            if (mEfficiencyView.getVisibility() == View.VISIBLE) {
                efficiency = mEfficiencyText.getText().toString().trim();
                if (StringUtil.isEmpty(efficiency)) {
                    showShortToast(getString(R.string.please_select_fmt, mEfficiencyTitle));
                    return;
                }
            }

            String explain = mExplainView.getEditText().getText().toString().trim();

            UiUtil.hideSoftInput(getActivity(), getView());

            Bundle bundle = getArguments();
            // The reply is built from the serialized message passed in "msg_data". Empty
            // explanation text keeps the message's existing content.
            MqttMessage msg = MqttMessage.parse(bundle.getString("msg_data"));
            if (explain.length() > 0) {
                msg.setContent(explain);
            }

            // For example, quality "Good" and efficiency "Fast" give
            // "quality=Good,efficiency=Fast". Only efficiency gives "efficiency=Fast" with no
            // comma, and neither value leaves the extension null.
            StringBuilder extension = null;
            if (!StringUtil.isEmpty(quality) || !StringUtil.isEmpty(efficiency)) {
                extension = new StringBuilder();
                if (!StringUtil.isEmpty(quality)) {
                    extension.append("quality=").append(quality);
                }
                if (!StringUtil.isEmpty(efficiency)) {
                    if (extension.length() > 0) {
                        extension.append(',');
                    }
                    extension.append("efficiency=").append(efficiency);
                }
            }
            msg.setExtension(extension == null ? null : extension.toString());

            // The reference id is generated on the first submit and kept, so later submits from
            // this fragment reuse it.
            if (mTextMessageRefId == null) {
                msg.getAppId();
                mTextMessageRefId = AppMsgManager.randomId();
            }
            msg.setRefId(mTextMessageRefId);

            // The sender is created once, with a progress dialog callback and this fragment as its
            // listener, and is released in onDestroyView.
            if (mTextMessageSubmitTask == null) {
                mTextMessageSubmitTask = new MessageSender(getActivity(),
                        new ProgressDialogCallback(getActivity()), this);
            }

            mTextMessageSubmitTask.sendAndNotify(msg, true);
            break;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.evaluation, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Releasing and nulling the sender lets a recreated view make a fresh one on its next
        // submit.
        if (mTextMessageSubmitTask != null) {
            mTextMessageSubmitTask.destroy();
            mTextMessageSubmitTask = null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picked values are saved untrimmed and the explanation trimmed, under keys that
        // onViewStateRestored reads back.
        outState.putString("state:quality", mQualityText.getText().toString());
        outState.putString("state:efficiency", mEfficiencyText.getText().toString());
        outState.putString("state:text_content", mExplainView.getEditText().getText().toString()
                .trim());
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup content = (ViewGroup) view.findViewById(R.id.content);
        // Children are taken by index, so the content group must hold the quality row first and
        // the efficiency row second.
        mQualityView = content.getChildAt(0);
        mEfficiencyView = content.getChildAt(1);
        mQualityText = (TextView) mQualityView.findViewById(R.id.value);
        mEfficiencyText = (TextView) mEfficiencyView.findViewById(R.id.value);
        mQualityView.setOnClickListener(this);
        mEfficiencyView.setOnClickListener(this);

        UiUtils.setupTitleLeftBack(view, this).setText(R.string.cancel);
        UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);

        mExplainView = (ReplyExplainView) view.findViewById(R.id.explain_text);
        mExplainView.setHintAndMaxLength(getString(R.string.txt_limit, 200), 400);
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Only keys that are present are restored, and only into views already set up; a null
        // saved string becomes empty text.
        Bundle bundle = savedInstanceState;
        if (bundle != null) {
            if (mQualityText != null) {
                if (bundle.containsKey("state:quality")) {
                    String text = bundle.getString("state:quality");
                    mQualityText.setText(text == null ? "" : text);
                }
            }
            if (mEfficiencyText != null) {
                if (bundle.containsKey("state:efficiency")) {
                    String text = bundle.getString("state:efficiency");
                    mEfficiencyText.setText(text == null ? "" : text);
                }
            }
            if (mExplainView != null) {
                if (bundle.containsKey("state:text_content")) {
                    EditText editText = mExplainView.getEditText();
                    String text = bundle.getString("state:text_content");
                    editText.setText(text == null ? "" : text);
                    // Places the cursor after the restored text so typing continues at the end.
                    editText.setSelection(editText.length());
                }
            }
        }
    }
}
