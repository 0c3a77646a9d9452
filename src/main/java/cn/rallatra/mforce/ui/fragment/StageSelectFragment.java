/*
 * Stage picker: it lists the product stages stored for the current user as checkable rows. When a
 * row is tapped, it rewrites a message given as JSON so that its content names the chosen stage,
 * then sends it through MessageSender. onViewCreated finds the row container, which
 * onActivityCreated fills. The tapped index is kept in stage so that onResult, called after the
 * send, can check that row and close the screen. The sender is created on first use with a
 * progress-dialog callback and destroyed with the view.
 */
package cn.rallatra.mforce.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.ProductStage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.StageRef;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.util.ArrayList;

public final class StageSelectFragment extends ProgressDialogFragment 
    implements View.OnClickListener, ResultListener2 {
    
    /**
     * A row index, not a stage id; it starts from the "stage" argument (0 when absent) and is
     * replaced by the tapped row.
     */
    private int stage;
    /**
     * Raw message JSON from the arguments, parsed again on every tap so that each send starts from
     * the original.
     */
    private String jsonString;
    private ArrayList<ProductStage> stages;

    private LinearLayout container;
    private MessageSender submitter;
    
    @Override
    public final void onResult(MessageSender sender, String sender_name, String senderId) {
        // Only the row at the last tapped index stays checked; null children are skipped.
        final int position = stage;
        final LinearLayout container = this.container;
        final int childCount = container.getChildCount();
        for(int i = 0; i < childCount; i++) {
            final View view = container.getChildAt(i);
            if(view != null) {
                final CheckBox check = (CheckBox) view.findViewById(cn.soldalix.mforce.R.id.check);
                final boolean visible = i == position;
                check.setChecked(visible);
            }
        }
        closeSelf();
    }

    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
            case cn.soldalix.mforce.R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            case cn.soldalix.mforce.R.id.group:
                // The tag is the row index set in onActivityCreated, which also indexes stages.
                final int position = (Integer) v.getTag();
                stage = position;
                final ProductStage productStage = stages.get(position);
                
                if (productStage != null) {
                    final MqttMessage message = MqttMessage.parse(jsonString);
                    if (message != null) {
                        final StageRef stageRef = new StageRef();
                        stageRef.setMsgId(message.getId());
                        // The stage id string must parse as a long; the message id is copied so
                        // the content refers back to the message.
                        stageRef.setStageId(Long.parseLong(productStage.getStageId()));

                        message.setContent(GsonHolder.getGsonExcludeStatic().toJson(stageRef));

                        // One sender is reused across taps until onDestroyView destroys it.
                        if (submitter == null) {
                            submitter = new MessageSender(getActivity(), 
                                new ProgressDialogCallback(getActivity()), this);
                        }
                        submitter.sendAndNotify(message, true);
                    }
                }
                break;
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle bundle = getArguments();
        final int position = bundle.getInt("stage");
        stage = position;
        jsonString = bundle.getString("json_string");

        final String userId = UserInfo.getInstance().getUserId();
        final String account = UserManager.getUserAccount(getActivity(), userId);    
        stages = ProductStage.queryByCompanyUser(getActivity(), userId, account != null ? account : "");
        final ArrayList<ProductStage> stages = this.stages;
        // counter is the number of stages. stageLevel counts only rows whose status is neither "2"
        // nor "3", so the labels number those rows alone.
        int i = 0, stageLevel = 0, counter = stages != null ? stages.size() : 0;
        // With no stages the container is left as it is.
        if(stages != null && !stages.isEmpty()) {
            final LinearLayout container = this.container;
            final int count = container.getChildCount();
            // Extra child views are removed from the front so the existing rows are reused; e.g. 5
            // children and 3 stages removes the first 2 and reuses the remaining 3.
            if(counter < count) {
                container.removeViews(0, count - counter);
            }
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            for(; i < counter; i++) {
                View view = container.getChildAt(i);
                // Missing rows are inflated and appended, so each index up to the stage count has
                // a matching child.
                if(view == null) {
                    view = inflater.inflate(
                        cn.soldalix.mforce.R.layout.stage_form_item, container, false);
                    container.addView(view);
                }
                final ViewGroup group = (ViewGroup) view.findViewById(cn.soldalix.mforce.R.id.group);
                // Blocking descendant focus lets the row group, not the check box, receive the
                // tap.
                group.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                // By default only the last row gets the divider background, but rows with status
                // "2" or "3" get it too below.
                if (i == counter - 1) {
                    UiUtils.setBackgroundResKeepPadding(group, 
                        cn.soldalix.mforce.R.drawable.bg_pref_item_divider);
                } else {
                    UiUtils.setBackgroundResKeepPadding(group, 
                        cn.soldalix.mforce.R.drawable.bg_pref_item_divider_none);
                }
                
                group.setOnClickListener(this);
                group.setTag(i);
                
                CheckBox checkBox = (CheckBox) view.findViewById(cn.soldalix.mforce.R.id.check);

                TextView labelView = (TextView) view.findViewById(cn.soldalix.mforce.R.id.lable_txt);

                TextView title = (TextView) view.findViewById(cn.soldalix.mforce.R.id.text);

                // The check mark follows the initial "stage" argument, not any later tap.
                final boolean checked = i == position;
                checkBox.setChecked(checked);

                final ProductStage productStage = stages.get(i);
                String labelString = "";
                String stageStatus = productStage.getStatus();
                // Example: statuses "1", "3", "1" give labels numbered 1 and 2 on the first and
                // third rows, while the second row's label is hidden.
                if ("2".equals(stageStatus)) {
                    labelString = "";
                    labelView.setText(labelString);
                    labelView.setVisibility(View.VISIBLE);
                    UiUtils.setBackgroundResKeepPadding(group, 
                        cn.soldalix.mforce.R.drawable.bg_pref_item_divider);
                } else if ("3".equals(stageStatus)) {
                    labelView.setVisibility(View.GONE);
                    UiUtils.setBackgroundResKeepPadding(group, 
                        cn.soldalix.mforce.R.drawable.bg_pref_item_divider);
                } else {
                    stageLevel++;
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setText(getString(R.string.widget_sales_stage_title, stageLevel));
                }
                // The title text shows the stage name, or "" when it is null.
                labelString = productStage.getStageName();
                if (labelString == null) {
                    labelString = "";
                }
                title.setText(labelString);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, 
        Bundle savedInstanceState) {
        return inflater.inflate(cn.soldalix.mforce.R.layout.stage_from, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if(submitter != null) {
            submitter.destroy();
            submitter = null;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setTextViewRes(view, cn.soldalix.mforce.R.string.stage_form_editor_stage);
        UiUtils.setupTitleLeftBack(view, this).setText(cn.soldalix.mforce.R.string.back);
        final LinearLayout container = (LinearLayout) view.findViewById(cn.soldalix.mforce.R.id.container);
        // Stored for onActivityCreated and onResult, which both run after this.
        this.container = container;
    }

    /**
     * value is the row index checked initially.
     */
    public static StageSelectFragment newInstance(int value, String jsonString) {
        Bundle bundle = new Bundle();
        bundle.putInt("stage", value);
        bundle.putString("json_string", jsonString);
        StageSelectFragment f = new StageSelectFragment();
        f.setArguments(bundle);
        return f;
    }

}
