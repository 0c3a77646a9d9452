/*
 * Creates, renames or deletes one sales stage through MQTT messages. Which of the two newInstance
 * forms was used decides the mode: passing a stageId switches on rename and shows the delete
 * button. Save and delete both build a "3002" message carrying a StageListData with one
 * CompanyStage, set requestId, and send it through a MessageSender that is created lazily and
 * shared. The fragment matches each reply in onResult by that requestId. The loader and both
 * dialogs are released in onDestroyView.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.UserManager;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.ProductStage;
import cn.rallatra.mforce.logic.transport.data.CompanyStage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.logic.transport.data.StageListData;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.ui.view.CountEditTextView;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.List;

public final class EditStageFragment extends ProgressDialogFragment 
    implements View.OnClickListener, ResultListener2 {
    
    private CountEditTextView editView;

    /**
     * Created lazily on the first delete tap and reused afterwards. Which one is shown depends on
     * AppMsg.hasExtension for this stage.
     */
    private AlertDialog deleteDialog;
    private AlertDialog cannotDeleteDialog;

    private MessageSender loader;
    /**
     * These package-private fields are read directly by DeleteConfirmListener2 to build the delete
     * message. requestId is then overwritten by whichever request was sent last.
     */
    String ownerId;
    String appId;
    String stageId;
    String stageName;
    String behaviorId;
    String requestId;
    
    /**
     * Create mode: there is no stageId key, so onActivityCreated leaves the delete button hidden
     * and the save request has no id.
     */
    public static EditStageFragment newInstance(String appId, String title, String behaviorId) {
        Bundle args = new Bundle();
        args.putString("app_id", appId);
        args.putString("title", title);
        args.putString("behaviorId", behaviorId);
        EditStageFragment fragment = new EditStageFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Rename mode: the stageId key is present even when its value is null, and that alone turns on
     * the delete button and prefills the name.
     */
    public static EditStageFragment newInstance(String appId, String title, String stageId, String stageName, String behaviorId) {
        Bundle args = new Bundle();
        args.putString("app_id", appId);
        args.putString("title", title);
        args.putString("stageId", stageId);
        args.putString("stageName", stageName);
        args.putString("behaviorId", behaviorId);
        EditStageFragment fragment = new EditStageFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * The sender is built on first use with a progress-dialog callback and this fragment as
     * listener. Later calls reuse it until onDestroyView destroys it.
     */
    void submitRequest(MqttMessage message, boolean once) {
        if (loader == null) {
            loader = new MessageSender(getActivity(), new ProgressDialogCallback(
                    getActivity()), this);
        }
        loader.sendAndNotify(message, once);
    }
    
    @Override
    public final void onResult(MessageSender loader, String refId, String message) {
        if (StringUtil.equalsNonNull(refId, requestId)) {
            MqttMessage child = WidgetHelper.findChildByCode(MqttMessage.parse(message), "11");
            if (child != null && "11".equals(child.getType())) {
                showShortToast(child.getContent());
            } else {
                finishWithResult(null);
                UiUtil.hideSoftInput(getActivity(), getView());
            }
        }
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Bundle args = getArguments();
        if (args != null) {
            appId = args.getString("app_id");
            behaviorId = args.getString("behaviorId");
        }
        if (args != null && args.containsKey("title")) {
            String title = args.getString("title");
            UiUtils.setTitleTextOf(getView(), title != null ? title : "");
        }
        if (args != null && args.containsKey("stageId")) {
            stageId = args.getString("stageId");
            stageName = args.getString("stageName");
            EditText text = editView.getEditText();
            text.setText(stageName != null ? stageName : "");
            View delete = getView().findViewById(R.id.delete);
            delete.setOnClickListener(this);
            delete.setVisibility(View.VISIBLE);
        }
        // The user id is turned into the account value stored by UserManager. That value is both
        // the stage's company id and the owner for the duplicate-name lookup.
        ownerId = UserInfo.getInstance().getUserId();
        ownerId = UserManager.getUserAccount(getActivity(), ownerId);
        UiUtils.focusEditTextDelayed(this, editView.getEditText());
    }
    
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            UiUtil.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
            break;
        case R.id.title_right_btn:
            // This name is not trimmed, so only an empty field is rejected and surrounding spaces
            // are sent as typed.
            String stgName = editView.getEditText().getText().toString();
            if (StringUtil.isEmpty(stgName)) {
                showShortToast(R.string.widget_sales_stage_toast);
                return;
            }
            // Saving the unchanged name is refused with the same toast used for a duplicate name.
            if (StringUtil.equalsNonNull(stageName, stgName)) {
                showShortToast(R.string.widget_sales_stage_name_toast);
                return;
            }
            String sameStageId = ProductStage.getStageIdByName(getActivity(), stgName, ownerId, UserInfo.getInstance().getUserId());
            // A different stage already using this name blocks the save, while a match on this
            // stage's own id is allowed.
            if (!StringUtil.isEmpty(sameStageId) && !StringUtil.equalsNonNull(sameStageId, stageId)) {
                showShortToast(R.string.widget_sales_stage_name_toast);
                return;
            }
            
            UiUtil.hideSoftInput(getActivity(), editView);
            MqttMessage message = new MqttMessage();
            message.setAppId(appId);
            CompanyStage stage = new CompanyStage();
            if (!StringUtil.isEmpty(stageId)) {
                // In create mode the id is left unset. The status is also left unset, unlike the
                // delete message, which sets "d".
                stage.setId(Long.parseLong(stageId));
            }
            stage.setStageName(stgName);
            stage.setCompanyId(ownerId);
            List<CompanyStage> stageList = new ArrayList<CompanyStage>();
            StageListData data = new StageListData();
            data.setStageList(stageList);
            stageList.add(stage);
            message.setContent(GsonHolder.getGsonExcludeStaticTransient().toJson(data));
            message.setBehaviorId(behaviorId);
            message.getAppId();
            requestId = AppMsgManager.randomId();
            message.setRefId(requestId);
            message.setType("3002");
            NetworkUtils2.prepare(message);
            submitRequest(message, true);
            break;
        case R.id.delete:
            // A stage for which hasExtension is true gets an information dialog whose single
            // button only closes it. Other stages get the confirm dialog that runs
            // DeleteConfirmListener2.
            if (AppMsg.hasExtension(getActivity(), appId, UserInfo.getInstance().getUserId(), stageId)) {
                if (cannotDeleteDialog == null) {
                    cannotDeleteDialog = UiUtils.createDialog(getActivity());
                    cannotDeleteDialog.setTitle(R.string.tip);
                    cannotDeleteDialog.setMessage(getString(R.string.widget_sales_stage_del_confirm_msg));
                    cannotDeleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.confirm),
                            (DialogInterface.OnClickListener) null);
                }
                if (!cannotDeleteDialog.isShowing()) {
                    cannotDeleteDialog.show();
                }
            } else {
                if (deleteDialog == null) {
                    deleteDialog = UiUtils.createDialog(getActivity());
                    deleteDialog.setTitle(R.string.tip);
                    deleteDialog.setMessage(getString(R.string.widget_sales_stage_del_msg));
                    deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel),
                            (DialogInterface.OnClickListener) null);
                    deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.delete), 
                            new DeleteConfirmListener2(this));
                }
                if (!deleteDialog.isShowing()) {
                    deleteDialog.show();
                }
            }
            break;
        }
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_deletable_item, container, false);
    }
    
    @Override
    public final void onDestroyView() {
        // The sender is destroyed and any showing dialog is dismissed, so no reply or dialog
        // outlives the view. The nulled fields are rebuilt lazily if the view is created again.
        super.onDestroyView();
        if (loader != null) {
            loader.destroy();
            loader = null;
        }
        if (cannotDeleteDialog != null) {
            if (cannotDeleteDialog.isShowing())
                cannotDeleteDialog.dismiss();
            cannotDeleteDialog = null;
        }
        if (deleteDialog != null) {
            if (deleteDialog.isShowing())
                deleteDialog.dismiss();
            deleteDialog = null;
        }
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UiUtils.setupTitleLeftBack(view, this).setText(R.string.cancel);
        UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok);
        editView = (CountEditTextView) view.findViewById(R.id.edit);
        // The same 40-character limit as the other name editors.
        editView.setMaxLength(40);
        editView.getEditText().setHint(getString(R.string.widget_sales_stage_hint));
    }
}
