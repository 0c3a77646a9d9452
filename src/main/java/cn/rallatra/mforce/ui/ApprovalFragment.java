/*
 * Shows an approval form where the user rejects, agrees, or forwards the item to a next approver,
 * with an optional typed explanation. newInstance stores the ids and title as arguments, and
 * onActivityCreated copies them into fields that the click handling later reads. Reject and agree
 * build an MqttMessage of type "3002" with status "6" or "5" and send it through a MessageSender
 * that is created on first use. When the sender reports back, onResult leaves the screen.
 * Forwarding opens SelectNextApprover with request code 3006, and an OK result for that code
 * closes this fragment.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.common.replyexplain.ReplyExplainView;
import cn.soldalix.mforce.R;

public final class ApprovalFragment extends DualPanelFragment implements
	View.OnClickListener, ResultListener2 {

    /**
     * @param appId
     *            应用ID
     * @param msgId
     *            消息ID(数据ID)
     * @param title
     *            title
     * @param categoryId
     *            类别ID
     * @return ApprovalFragment
     */
    public static ApprovalFragment newInstance(String appId, String msgId,
	    String title, String categoryId) {
	// These keys must match the ones read back in onActivityCreated.
	Bundle args = new Bundle();
	args.putString("app_id", appId);
	args.putString("msg_id", msgId);
	args.putString("title", title);
	args.putString("categoryId", categoryId);

	ApprovalFragment fragment = new ApprovalFragment();
	fragment.setArguments(args);
	return fragment;
    }

    private ReplyExplainView explainView;

    private String appId;

    private String msgId;

    private String title;

    private String categoryId;

    private MessageSender requestTask;

    @Override
    public final void onResult(MessageSender sender, String cmd, String data) {
	// The command and data are ignored, so any result reported by the sender leaves this screen
	// through the activity's back handling.
	getActivity().onBackPressed();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
	return inflater.inflate(R.layout.widget_approval, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	// 设置左按钮的值为返回
	UiUtils.setupTitleLeftBack(view, this).setText(R.string.back);
	view.findViewById(R.id.disagree).setOnClickListener(this);
	view.findViewById(R.id.approval).setOnClickListener(this);
	View ag = view.findViewById(R.id.approval_agree);
	ag.setOnClickListener(this);
	// The agree view starts in the selected state, and nothing in this class changes it.
	ag.setSelected(true);
	this.explainView = (ReplyExplainView) view.findViewById(R.id.explain_text);
    }

    /**
     * 表单处理页接收数据
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// Assumes the fragment was built through newInstance, so the arguments bundle exists.
	Bundle bundle = getArguments();
	this.appId = bundle.getString("app_id");
	this.msgId = bundle.getString("msg_id");
	this.title = bundle.getString("title");
	this.categoryId = bundle.getString("categoryId");
	View view = getView();
	// A missing title is shown as an empty string.
	String s = this.title;
	if (s == null) {
	    s = "";
	}
	UiUtils.setTitleTextOf(view, s);
    }

    /**
     * 点击事件
     */
    @Override
    public final void onClick(View v) {
	// status stays null for the back button and for unknown views, so only reject and agree reach
	// the send block below.
	String status = null;
	switch (v.getId()) {
	    case R.id.disagree:/* 拒绝 */
		status = "6";
		break;
	    case R.id.approval_agree:/* 同意 */
		status = "5";
		break;
	    case R.id.approval:/* 选择下个用户 */
		// Forwarding sends nothing from here; the trimmed explanation goes to SelectNextApprover,
		// and its 3006 result is handled in onActivityResult.
		String content = explainView.getEditText().getText().toString()
			.trim();
		Intent intent = SelectNextApprover.buildApprovalIntent(
			getActivity(), appId, msgId, content, title, categoryId);
		startActivityForResult(intent, 3006);
		// Returns early so the send block is skipped.
		return;
	    case R.id.title_left_btn:/* 返回 */
		UiUtil.hideSoftInput(getActivity(), getView()); // 隐藏软键盘
		getActivity().onBackPressed();
		break;
	    default:
		status = null;
		break;
	}
	if (!StringUtil.isEmpty(status)) {
	    String content = this.explainView.getEditText().getText().toString()
		    .trim();
	    MqttMessage msg = new MqttMessage();
	    msg.setType("3002");
	    msg.setAppId(appId);
	    msg.setId(msgId);
	    // An explanation that is empty after trimming is left unset rather than sent as an empty
	    // string.
	    if (content.length() > 0) {
		msg.setContent(content);
	    }
	    msg.setStatus(status);
	    NetworkUtils2.prepareMessage(msg);
	    // One sender is kept per view and reused on later clicks, with this fragment as its result
	    // listener.
	    if (requestTask == null) {
		FragmentActivity activity = getActivity();
		requestTask = new MessageSender(activity,
			new ProgressDialogCallback(activity), this);
	    }
	    requestTask.sendAndNotify(msg, true);
	}
    }

    @Override
    public final void onActivityResult(int arg0, int arg1, Intent data) {
	// Only an OK result for 3006 closes the page; every other result goes to the superclass.
	if (arg1 == Activity.RESULT_OK) {
	    switch (arg0) {
		case 3006:/* 处理成功之后关闭页面 */
		    closeSelf();
		    break;
		default:
		    super.onActivityResult(arg0, arg1, data);
		    break;
	    }
	} else {
	    super.onActivityResult(arg0, arg1, data);
	}
    }

    @Override
    public final void onDestroyView() {
	super.onDestroyView();
	// The sender is destroyed and cleared, so a recreated view builds a fresh one bound to the
	// current activity.
	if (this.requestTask != null) {
	    requestTask.destroy();
	    requestTask = null;
	}
    }

}
