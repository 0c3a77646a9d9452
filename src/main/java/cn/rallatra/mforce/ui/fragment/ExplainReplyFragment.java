/*
 * Lets the user type an explanation, puts it into a message parsed from the msg_data argument and
 * sends it. The fragment goes back once the send reports a result. The sender is created on the
 * first send and destroyed with the view. The typed text is saved into the instance state and
 * written back when the view state is restored. A reference id is generated once per fragment
 * instance and reused, so repeated sends carry the same id.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.widget.common.replyexplain.ReplyExplainView;
import cn.soldalix.mforce.R;

public class ExplainReplyFragment extends DualPanelFragment implements
        View.OnClickListener, ResultListener2 {

    private ReplyExplainView explainView;

    private MessageSender replySender;

    private String msgData;
    private String userId;

    /**
     * msg_data must hold text that MqttMessage.parse accepts. The title may be null and is then
     * shown as empty.
     */
    public static ExplainReplyFragment newInstance(String msgData, String title) {

        Bundle args = new Bundle();
        args.putString("msg_data", msgData);
        args.putString("title", title);

        ExplainReplyFragment explainReplyFragment= new ExplainReplyFragment();
        explainReplyFragment.setArguments(args);

        return explainReplyFragment;
    }

    /**
     * One sender serves every send until onDestroyView destroys it; a later send creates a new
     * one.
     */
    public void send(MqttMessage msg) {

        if (replySender == null) {
            replySender = new MessageSender(getActivity(),
                    new ProgressDialogCallback(getActivity()), this);
        }

        replySender.sendAndNotify(msg, true);
    }

    @Override
    public void onResult(MessageSender sender, String causeType, String error) {
        final FragmentActivity activity = getActivity();
        activity.onBackPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Expects the arguments that newInstance sets; a fragment created without them fails here.
        msgData = args.getString("msg_data");
        String title = args.getString("title");

        final View view = getView();
        UiUtils.setTitleTextOf(view, title != null ? title : "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        case R.id.title_left_btn:
            UiUtil.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
            break;

        case R.id.title_right_btn:
            UiUtil.hideSoftInput(getActivity(), getView());
            // The message is parsed afresh from the argument on every press, so no earlier edit
            // carries over.
            final MqttMessage msg = MqttMessage.parse(msgData);

            final String content = explainView.getEditText().getText()
                    .toString().trim();
            // Blank or whitespace-only input keeps the content already in the parsed message.
            if (content.length() > 0) {
                msg.setContent(content);
            }
            // The id is created on the first send and reused, so a repeated send gets the same
            // reference id.
            if(userId == null){
                msg.getAppId();
                userId = AppMsgManager.randomId();
            }
            msg.setRefId(userId);
            send(msg);
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fill_reason, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The sender is released together with the view; send recreates it when needed.
        if (replySender != null) {
            replySender.destroy();
            replySender = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored trimmed, under the same key that onViewStateRestored reads.
        String text = explainView.getEditText().getText().toString().trim();
        outState.putString("state:text_content", text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
        UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);

        explainView = (ReplyExplainView) view.findViewById(R.id.explain_text);

        final int maxLength = 200;
        // The hint is formatted with 200, while the view receives 400 (200 × 2) as its length
        // argument.
        explainView.setHintAndMaxLength(
                getString(R.string.txt_limit, Integer.valueOf(maxLength)),
                maxLength * 2);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Runs after the base restore, so the saved text is written last, and the cursor is placed
        // at its end.
        if (savedInstanceState != null && explainView != null) {

            String key = "state:text_content";
            if (savedInstanceState.containsKey(key)) {
                EditText editText = explainView.getEditText();
                String text = savedInstanceState.getString(key);
                text = text != null ? text : "";

                editText.setText(text);
                editText.setSelection(editText.length());
            }
        }
    }
}
