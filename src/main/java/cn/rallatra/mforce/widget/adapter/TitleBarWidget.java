/*
 * Builds a page's title bar and drives its buttons inside the widget framework. loadView inflates
 * one of two layouts, resolves the title text, and either binds each recognized child node to a
 * title button or hands it to a child widget. Each click reaches onTitleButtonClick through the
 * button's tag, which opens a configured behavior or runs the built-in submit, finish, meeting,
 * return or confirm logic. Submissions copy the page's message content from the host, then save it
 * locally or send it through one of two lazily created MessageSender instances; replies come back
 * to onResult or RequestResultListener. The submitting and returnPending flags are shared by these
 * paths, and onStart destroys the senders, the media map and most dialogs so that each start
 * rebuilds them.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.extend.school.data.ScoreInfo;
import cn.rallatra.mforce.extend.school.data.ScoreRow;
import cn.rallatra.mforce.extend.school.data.ScoreTable;
import cn.rallatra.mforce.extend.school.ui.AddPickUpCard;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.AppPreferences;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.BehaviorRecord;
import cn.rallatra.mforce.logic.db.Contact;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.AppMessage.Media;
import cn.rallatra.mforce.logic.transport.data.ContactUser;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.IndexV2;
import cn.rallatra.mforce.ui.fragment.WindowFragment;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.SendProgressListener;
import cn.rallatra.mforce.utils.ServiceCalls;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetContainer;
import cn.rallatra.mforce.widget.core.WidgetContainer.ContainerType;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.rallatra.mforce.widget.property.WidgetNode;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TitleBarWidget extends Widget
        implements View.OnClickListener,DialogItemListener, ResultListener2{

    /**
     * Set from the addButton node's submitUsers key in loadView. When true, submitCurrentMessage
     * replaces the message's recipients with the student and parent contacts named in the page
     * arguments.
     */
    private boolean needSubmitUsers;
    /**
     * Confirm texts from addButton's addConfirm and modifyConfirm keys. When one is non-empty, the
     * add path shows it in tipDialog instead of submitting at once, and confirming sends through
     * submitAfterCheck(false).
     */
    private String addConfirmText;
    private String modifyConfirmText;

    /**
     * Last view returned by loadView. refreshTitle and the connection-state events write the title
     * into it, so they only reach the screen after loadView has run.
     */
    private View titleBarView;
    /**
     * Count carried by child event 1004. When it is above zero, the title is formatted through
     * R.string.refresh_title with the text and the count; for example, a count of 3 adds 3 to the
     * shown title.
     */
    private int unreadCount;
    /**
     * Base title without the unread count or connection suffix. Every title refresh formats from
     * this value, and child event 1005 replaces it.
     */
    private String titleText;
    private String editTitleText;
    private boolean pageLoaded;
    /**
     * When true and the host is ready, both back presses and the returnButton show the confirm
     * dialog instead of leaving. loadView sets it for a returnButton and event 1042 can set or
     * clear it. tryOpenNextPage, the dialog's failed-next-page path and an unchanged edit in
     * saveAndSend clear it.
     */
    private boolean returnPending;
    /**
     * Read from the question_action argument. As an int field it starts at 0, so createConfirm
     * proceeds unless -1 is passed in.
     */
    private int questionAction;
    private String questionId;
    private boolean hasInputText;

    /**
     * Root property node captured in loadView. Event 1038 searches its children for the addButton
     * to trigger, so loadView must run before that event arrives.
     */
    private WidgetNode titleBarProperty;
    /**
     * Flags from the addButton keys isPlan, isLog, isReport, isClassPicture, isHavePlacard,
     * isReportEmpty and hasInput. isWriteLog comes from the arguments and can be overridden by a
     * writeLogButton node. Together they pick the add-time checks and the status and recipient
     * fields that submitCurrentMessage sets.
     */
    private boolean isPlan;
    private boolean isLog;
    private boolean isReport;
    private boolean isWriteLog;
    private boolean needPlacard;
    private boolean needReportNotEmpty;
    private boolean isClassPicture;
    /**
     * Taken from the parent_msg_id argument. submitData copies it into every submitted state, so a
     * missing argument sets a null parent id.
     */
    private String parentMsgId;

    private AlertDialog returnDialog;
    /**
     * Single progress dialog shared by showProgress and dismissProgress. It is created on first
     * use and dropped in onStart.
     */
    ProgressDialog progressDialog;

    /**
     * Ref id of the newest message from buildDraftMessage. lastDraftMsgId is copied from it just
     * before dispatch, and onResult compares both with the reply's requestId.
     */
    private String draftMsgId;
    private String lastDraftMsgId;

    /**
     * Ref id of the last meeting message built by newMeetingBtn. RequestResultListener uses it to
     * keep meeting replies apart from saveAndSend replies.
     */
    String newMeetingMsgId;
    /**
     * Created on the first sendMessage call and reused, with its session kept, for both meeting
     * messages and saveAndSend until onStart destroys it.
     */
    private MessageSender meetingSender;

    /**
     * Ref id given to the latest message sent by saveAndSend; RequestResultListener compares each
     * reply's requestId against it.
     */
    String sendMsgId;
    /**
     * Maps each uploaded media's extendUri to its fileUri. rememberMediaUris fills it as uploads
     * report in, saveAndSend applies it, and onStart clears it.
     */
    HashMap<String,String> mediaUriMap;
    /**
     * Guards against a double submission. It is set before a save or send starts and, in this
     * class, is cleared only by SubmitProgressListener.onFailed.
     */
    boolean submitting;
    /**
     * Sender for the finish and cancel-finish drafts and for item types -1 and -2. Its replies go
     * to this widget's onResult.
     */
    private MessageSender primarySender;

    /**
     * Option sheet offered when a placard page has no media. onDialogItemClick tells it apart from
     * pasteOptionsSheet by reference.
     */
    private OptionsDialogBuilder photoOptionsSheet;
    private Dialog photoOptionsDialog;

    /**
     * One dialog shared by the add and modify confirm texts; only its message changes between
     * uses.
     */
    private AlertDialog tipDialog;
    private boolean online = true;

    /**
     * Sheet shown after a successful save in share mode. It offers two items: go to the app, or go
     * back.
     */
    private OptionsDialogBuilder pasteOptionsSheet;
    private Dialog pasteOptionsDialog;
    private boolean editAppMsg = false;
    private boolean shareMode = false;

    /**
     * Handles every title-button press. It is synchronized with the other submit methods, so a
     * click and event 1038 cannot interleave. Presses from any view id other than the left or
     * right title button are ignored. For types not handled by name first, the built-in dispatch
     * runs only when openBehaviorFromProperty returns false.
     */
    private synchronized void onTitleButtonClick(int pressedId, WidgetNode titleButton)
    {
        // 末尾按钮和第一个按钮
        if (R.id.title_left_btn == pressedId || R.id.title_right_btn == pressedId)
        {
            // titleButton is the WidgetNode that bindButton or loadView stored in the pressed
            // view's tag.
            String type = titleButton.getType();

            //获取host
            WidgetEnvironment host = getHost();
            Context context = host.getContext();
            // The listed types skip this hide. addButton and editableSubmitBtn reach code that
            // hides the keyboard later, after host.setLoading(true) succeeds; the other listed
            // types leave it open.
            if(!"addButton".equals(type) && !"editableSubmitBtn".equals(type)
            		&& !"sumButton".equals(type)  && !"writeReportButton".equals(type) 
            		&& !"writeLogButton".equals(type) && !"relateColleagueButton".equals(type)){
            	// 收起键盘
            	UiUtil.hideSoftInput(context, this.getWidgetRootView());
            }
            
            // These types forward selected page arguments to the next page. With arguments
            // present, the title, time, contact and sales keys are always copied (as an empty
            // string when absent), the two real-time keys only when present, and the current page
            // is then replaced.
            if("showPieButton".equals(type) || "showTableButton".equals(type)
                    || "switchButton".equals(type)){
                //跳转方案饼图
                Bundle extras = host.getArguments();
                String title = "";
                String timeInfo = "";
                String contactId = "";
                String salesExtension = "";
                if(extras != null){
                    if(extras.containsKey("caption_title"))
                    {
                        title = extras.getString("caption_title");
                    }
                    if(extras.containsKey("time_info_text"))
                    {
                        timeInfo = extras.getString("time_info_text");
                    }
                    if(extras.containsKey("contact_id"))
                    {
                        contactId = extras.getString("contact_id");
                    }
                    if(extras.containsKey("sales_extension"))
                    {
                        salesExtension = extras.getString("sales_extension");
                    }

                    Bundle extras2 = new Bundle();
                    extras2.putString("caption_title",title);
                    extras2.putString("time_info_text",timeInfo);
                    extras2.putString("contact_id",contactId);
                    extras2.putString("sales_extension", salesExtension);
                    if(extras.containsKey("real_time_data_key")){
                        extras2.putString("real_time_data_key",extras.getString("real_time_data_key"));
                    }
                    if(extras.containsKey("real_time_data_value")){
                        extras2.putString("real_time_data_value",extras.getString("real_time_data_value"));
                    }
                    WidgetHelper.openPageReplacingCurrent(host, titleButton, extras2);
                }
                else if (WidgetHelper.popBackStackIfDialog(host))
                {
                    // Without arguments: when popBackStackIfDialog returns true, the host stack is
                    // popped before the behavior opens; otherwise the behavior opens first and the
                    // current page goes back.
                    WidgetHelper.popHostBackStack(host);
                    WidgetHelper.openBehaviorFromProperty(titleButton, host, null);
                }
                else
                {
                    WidgetHelper.openBehaviorFromProperty(titleButton, host, null);
                    WidgetHelper.goBack(host);
                }
            }
            else if("shuttleAddBtn".equals(type))
            {
                // 新坐校车的按钮
                String userId = "";
                Intent intent = null;
                Bundle extras = host.getArguments();
                if (extras != null && extras.containsKey("contact_id"))
                {
                    userId = extras.getString("contact_id");
                }
                // The contact_id argument, or an empty string when it is absent, becomes the user
                // passed to the pick-up card screen. 3029 is passed as the request code.
                intent = AddPickUpCard.createIntent(host.getContext(), userId);
                // 启动下个画面
                WidgetHelper.startIntentForResult(host,intent,
                        3029);
            }
            else if ("writeReportButton".equals(type))
            {
                //fragment Msg_id
                String Msg_id = host.getMsgId();
                //pageCreator Bundle
                Bundle bundle = new Bundle();
                // Only the host's msg_id is passed; the behavior configured on the node decides
                // which page opens with it.
                bundle.putString("msg_id",Msg_id);
                // 打开行为
                WidgetHelper.openBehaviorFromProperty(titleButton, host, bundle);
            }
            else if ("writeLogButton".equals(type))
            {
                //fragment Msg_id
                String Msg_id = host.getMsgId();
                //pageCreator Bundle
                Bundle bundle = new Bundle();
                bundle.putString("msg_id",Msg_id);
                // is_write_log carries the flag from the arguments, or from the writeLogButton
                // node's isWriteLog key when that key was present.
                bundle.putBoolean("is_write_log",isWriteLog);
                // 打开行为
                WidgetHelper.openBehaviorFromProperty(titleButton, host, bundle);
            }
            else if (!WidgetHelper.openBehaviorFromProperty(titleButton, host, null))
            {
                // 获取标题栏type
                type = titleButton.getType();

                //返回
                if ("returnButton".equals(type))
                {
                    // The return is marked pending before choosing. When the host is not ready,
                    // the page is refreshed and the flag stays set, so a later back press can
                    // still show the dialog.
                    this.returnPending = true;
                    if (host.isReady())
                    {
                        // 返回按钮
                        showReturnDialog();
                    }
                    else
                    {
                        //  刷新页面
                        WidgetHelper.notifyRefresh(host);
                    }
                }
                else if ("addButton".equals(type))
                {
                    // 新增/修改
                    if (!this.submitting && host.setLoading(true)) {
                    	// This branch runs only when no submission is in progress and
                    	// host.setLoading(true) returns true. The later setLoading(true) calls
                    	// inside it repeat that check.
                    	AppMsg account = host.getAccount();
                    	// An account whose local status is -15 takes the modify path: its confirm
                    	// text is shown first if configured, otherwise it submits. None of the
                    	// report, placard or input checks below run for it.
                    	if(account != null && -15 == account.getLocalStatus()){
                    		if(!StringUtil.isEmpty(modifyConfirmText)){
                    			showTipDialog(modifyConfirmText);
                    			return;
                    		}else{
                    			submitCurrentMessage();
                    			return;
                    		}
                    	}
                    	// Submission happens only when the score table has as many rows as
                    	// listChildContacts returns contacts for the class. For example, 30
                    	// contacts and 28 rows shows the empty-report toast. Empty content, an
                    	// unparsable score, no rows or no contacts all return silently, because
                    	// the branch always ends in return.
                    	if(needReportNotEmpty){//校验成绩不能为空
                    		if(host.setLoading(true)){
                    			// 收起键盘
                    			UiUtil.hideSoftInput(context, this.getWidgetRootView());
                    			//取到成绩
                    			MqttMessage m = host.getMenuHelper().copyMessageContent();
                    			String data = m.getContent();
                    			if(!StringUtil.isEmpty(data)){
                    				ScoreInfo scoreInfo = ScoreInfo.parseScore(data);
                    				if(scoreInfo != null){
                    					ScoreTable scoreTable = scoreInfo.getReportCard();
                    					if(scoreTable != null){
                    						List<ScoreRow> rows = scoreTable.getRows();
                    						if(rows != null && !rows.isEmpty()){
                    							String classId = scoreInfo.getClassId();
                    							ArrayList<Contact> childType = Contact.listChildContacts(host.getContext(), classId, UserInfo.getInstance().getUserId(),12);
                    							if(childType != null && !childType.isEmpty()){
                    								if(childType.size() == rows.size()){
                    									if(!StringUtil.isEmpty(addConfirmText)){
                    										showTipDialog(addConfirmText);
                    										return;
                    									}else{
                    										submitCurrentMessage();
                    										return;
                    									}
                    								}else{
                    									WidgetHelper.showMessageRes(host, R.string.widget_input_report_empty);
                    								}
                    							}
                    						}
                    					}
                    				}
                    			}
                    		}
                    		return;
                    	}
                    	

                        // Without the report check, a configured add confirm text always comes
                        // first. Confirming it sends through submitAfterCheck(false), so the
                        // placard and input checks below do not run on that path.
                        if(!StringUtil.isEmpty(addConfirmText)){
                        	showTipDialog(addConfirmText);
                            return;
                        }
                        
                        // When the copied content has no media, the photo options sheet opens: its
                        // first item sends host message 1039 and its second submits anyway. With
                        // media present, it submits at once.
                        if (this.needPlacard) {
                        	//当需要张贴牌需要判断top部分是都存在图片
                        	if(host.setLoading(true)){
                        		//收起键盘
                        		UiUtil.hideSoftInput(context, this.getWidgetRootView());
                        		MqttMessage content = host.getMenuHelper()
                                        .copyMessageContent();
                                List<Media> medias = content.getMedias();
                                if(medias == null || medias.isEmpty()){
                                	//没有图片时弹出新框
                                	showPhotoOptions(host.getContext().getString(R.string.widget_photo_select_title));
                                }else{
                                	submitCurrentMessage();
                                }
                        	}
                        	
                        } else {
                            // 单独对输入框相关的处理
                            if (this.hasInputText) {
                            	if(host.setLoading(true)){
                            		// 收起键盘
                            		UiUtil.hideSoftInput(context, this.getWidgetRootView());
                            		MqttMessage content = host.getMenuHelper()
                                            .copyMessageContent();
                                    String text = content.getContent();
                            		List<Media> medias = content.getMedias();
                            		// With hasInput set, the add stops with a toast only when both
                            		// the text is empty and there is no media; either one alone is
                            		// enough to submit.
                            		if (StringUtil.isEmpty(text) && (medias == null || medias.isEmpty())) {
                                        WidgetHelper.showMessageRes(
                                        		host, R.string.widget_input_text_toast);
                                        return;
                                    }
                            		submitCurrentMessage();
                            	}
                            }
                            else
                            {
                            	submitCurrentMessage();
                            }
                        }
                    }
                }
                else if ("newMeetingBtn".equals(type))
                {
                	// For an account with local status -15, the content is re-sent as an edit
                	// through submitAfterCheck(true), which merges it with the local copy.
                	// Otherwise a new message of type 3007 is built that carries only the app id
                	// and the address dates, and it is sent through meetingSender.
                	AppMsg account = host.getAccount();
                	if(account != null && -15 == account.getLocalStatus()){
                		submitAfterCheck(true);
                	}else{
                		WidgetEnvironment host2 = this.getHost();
                		if(host2.setLoading(true)){
                			MqttMessage messageContent = host2.getMenuHelper().copyMessageContent();
                			if(messageContent != null){
                				// 取得appId
                				String appId = host2.getAppId();
                				// 取得新增消息message
                				newMeetingMsgId = AppMsgManager.randomId();
                				// 创建会议提醒message
                				MqttMessage message = new MqttMessage();
                				// The fresh ref id is also kept in newMeetingMsgId, so
                				// RequestResultListener does not skip a reply whose requestId
                				// equals it.
                				message.setRefId(newMeetingMsgId);
                				message.setType("3007");
                				message.setAppId(appId);
                				message.setAddressDates(messageContent.getAddressDates());
                				//设置消息所有字段
            					NetworkUtils2.prepareMessage(message);
                				sendMessage(message);
                			}
                		}
                	}
                	
                }// 修改
                else if ("editableSubmitBtn".equals(type))
                {
                	// 修改完毕，提交消息
                	submitCurrentMessage();
                }
                else if ("rightButton".equals(type))
                {
                    //操作类型
                    WidgetNode actionBtn = this.getProperty();
                    // Opens the behavior of this title-bar widget's own property node, not the
                    // pressed child's.
                    WidgetHelper.openBehaviorFromProperty(actionBtn, host, null);
                }
                else if ("finishButton".equals(type))
                {
                    // 标记为完成
                	MqttMessage message = buildDraftMessage("7");
                	// Copying the fresh draft id into lastDraftMsgId before dispatch makes
                	// onResult treat this draft's reply as current instead of skipping it.
                	lastDraftMsgId = draftMsgId;
                    dispatchMessage(message,true);

                }
                else if ("cancelFinishButton".equals(type))
                {
                    // 标记为未完成
                	MqttMessage message = buildDraftMessage("1");
                	lastDraftMsgId = draftMsgId;
                    // Same as finish, but with status 1 and false passed as sendMsg to
                    // sendAndNotify.
                    dispatchMessage(message,false);
                }// 创建完成
                else if ("createConfirm".equals(type))
                {
                    MqttMessage message = null;
                    // The content is copied only when setLoading succeeds. The result intent
                    // carries that content under questionId together with questionAction, and the
                    // default action of 0 passes the check.
                    if (host.setLoading(true))
                    {
                        message = host.getMenuHelper().copyMessageContent();
                    }
                    if (message != null && this.questionAction != -1)
                    {
                        message.setId(this.questionId);
                        Intent result = QuestionListFragment.buildIntent(message, this.questionAction);
                        WidgetHelper.finishWithResult(host, result);
                    }
                }
            }
        }
    }

    /**
     * Makes the button visible and stores the node as its tag, which onClick and tryOpenNextPage
     * read back. A button bound twice keeps only the last node and text. A null button, as passed
     * for returnButton, addButton and newMeetingBtn, is ignored.
     */
    private void bindButton(Button button,WidgetNode btnNode)
    {
        if (button != null)
        {
            button.setVisibility(View.VISIBLE);
            // 设定按钮名称
            WidgetHelper.setTitleText(btnNode,button);
            // 注册event
            button.setOnClickListener(this);
            // 设置tag
            button.setTag(btnNode);
        }
    }
    /**
     * Sends through the shared meetingSender, creating it on first use with the progress and
     * result listeners. The same instance serves meeting messages and saveAndSend until onStart
     * destroys it.
     */
    void sendMessage(MqttMessage message){
		if(meetingSender == null){
			meetingSender = new MessageSender(this.getHost(),
		    		new SubmitProgressListener(),
		    		new RequestResultListener());
			meetingSender.setShowReply(false);
			meetingSender.keepSession();
		}
		meetingSender.send(message);
	}

	/**
	 * Uses primarySender, created lazily with a ProgressDialogCallback and this widget as the
	 * ResultListener2, so its replies come to onResult. sendMsg is passed straight to
	 * sendAndNotify: true for finish and the -1/-2 types, false for cancel-finish.
	 */
	private void dispatchMessage(MqttMessage message,boolean sendMsg) {
        if (primarySender == null)
        {
        	WidgetEnvironment host = getHost();
        	Context context = host.getContext();
            primarySender = new MessageSender(host,new ProgressDialogCallback(context),this);
        }
        primarySender.sendAndNotify(message, sendMsg);

    }

    /**
     * 记录每个媒体的extendUri对应的fileUri
     */
    private void rememberMediaUris(MqttMessage message) {
        if (message != null)
        {
            List<Media> medias = message.getMedias();
            if (medias != null && !medias.isEmpty())
            {
                if (mediaUriMap == null)
                {
                    mediaUriMap = new HashMap<String, String>();
                }
                for (Media media : medias)
                {
                    // Only pairs with both URIs set are kept, and the first fileUri recorded for
                    // an extendUri wins. For example, a second report of extendUri a with a new
                    // fileUri leaves the earlier entry unchanged.
                    String extendUri = media.getExtendUri();
                    String fileUri = media.getFileUri();
                    if (!StringUtil.isEmpty(extendUri) && !StringUtil.isEmpty(fileUri)
                            && !mediaUriMap.containsKey(extendUri))
                    {
                        mediaUriMap.put(extendUri, fileUri);
                    }
                }
            }
        }
    }

    /**
     * 同属显示一个progressDialog
     */
    void showProgress(String message) {
        // Reuses one dialog: later calls change only the message text, and show is skipped while
        // the dialog is already visible. Neither back nor an outside touch closes it, so every end
        // path has to reach dismissProgress.
        ProgressDialog pd = this.progressDialog;
        if(pd == null)
        {
            pd = UiUtils.createProgressDialog(this.getHost().getContext());
            pd.setCanceledOnTouchOutside(false);
            this.progressDialog = pd;
        }
        pd.setMessage(message);
        pd.setCancelable(false);
        if(!pd.isShowing())
        {
            pd.show();
        }
    }

    final void dismissProgress()
    {
        ProgressDialog pd = this.progressDialog;
        if (pd != null && pd.isShowing())
        {
            pd.dismiss();
        }
    }

    private void refreshTitle()
    {
        if (unreadCount > 0)
        {
            // With a positive unreadCount the title is the refresh_title format of titleText and
            // the count; with 0 or a negative count, titleText alone is shown.
            String title = this.getHost().getContext().getString(R.string.refresh_title,this.titleText,this.unreadCount);
            UiUtils.setTitleTextOf(this.titleBarView, title);
        }
        else
        {
            UiUtils.setTitleTextOf(this.titleBarView, this.titleText);
        }
    }

    /**
     * Progress callbacks for meetingSender. Uploaded media are recorded for later URI rewriting
     * and progress text goes to the shared dialog. A failure hides the dialog and clears
     * submitting, so the user can press again.
     */
    private class SubmitProgressListener implements SendProgressListener
    {
        @Override
        public void onMediaUploaded(MqttMessage message)
        {
            rememberMediaUris(message);
        }

        @Override
        public void onProgress(String message)
        {
            showProgress(message);
        }

        @Override
        public void onFinished()
        {
            dismissProgress();
        }

        @Override
        public void onFailed()
        {
            dismissProgress();
            submitting = false;
        }
    }

    /**
     * Built once by UiUtils.createConfirmDialog with OpenOptionsListener and kept until onStart
     * drops it; a call while it is showing does nothing.
     */
    synchronized void showReturnDialog()
    {
        if (this.returnDialog == null)
        {
            WidgetEnvironment host = getHost();
            android.content.DialogInterface.OnClickListener dialogCloser = new OpenOptionsListener();
            this.returnDialog = UiUtils.createConfirmDialog(host.getContext(),dialogCloser);
        }
        if (!this.returnDialog.isShowing())
        {
            this.returnDialog.show();
        }
    }

    /**
     * On the positive button, a configured next behavior replaces the page; if none opens,
     * returnPending is cleared and the host refreshes. Every button ends by dismissing the dialog.
     */
    private class OpenOptionsListener implements DialogInterface.OnClickListener
    {
        public void onClick(DialogInterface dialog, int which)
        {
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
            	
                if (tryOpenNextPage())
                {
                    // 隐藏progressBar
                    dismissProgress();
                }
                else
                {
                    // 去掉progreess
                    dismissProgress();
                    returnPending = false;
                    WidgetEnvironment env = getHost();
                    //返回之后刷新下届面
                    WidgetHelper.notifyRefresh(env);
                }
            }
            dialog.dismiss();
        }
    }

    /**
     * Main submit path. It copies the host's message content, derives an item type, and fills
     * recipients, category and status from the addButton flags. It then saves locally (3001),
     * merges and sends as an edit (3002), or forwards types -1 and -2 through primarySender. It
     * does nothing while submitting is set or when host.setLoading(true) fails.
     */
    final synchronized void submitCurrentMessage() {

        if (this.submitting)
        {
            return;
        }
        //获取host
        WidgetEnvironment host = getHost();
        if(!host.setLoading(true))
        {
            return;
        }
        Context context = host.getContext();
        // 收起键盘
        UiUtil.hideSoftInput(context, this.getWidgetRootView());

        //参数messageContent
        MqttMessage messageContent = host.getMenuHelper().copyMessageContent();

        AppMsg account = host.getAccount();

        // itemType starts as the copied content type, and report and write-log pages force 3001.
        // Otherwise, a non-null account whose local status is not -12, -13 or -14 forces 3002
        // unless the type is -1 or -2. For example, status -15 with type 3001 becomes 3002. A null
        // account keeps the content type, and an empty type becomes 3001 below.
        String itemType = messageContent.getType();

        if(this.isReport || this.isWriteLog){
        	messageContent.setType("3006");
        	itemType = "3001";
        	// The report is parented to the account's msg id and its own id is cleared; account
        	// must be non-null on this branch.
        	messageContent.setParentId(account.getMsgId());
        	messageContent.setId(null);
        }else{
        	if(account != null){
            	int localStatus = account.getLocalStatus();
            	if(-13 != localStatus
                        && -12 != localStatus
                        && -14 != localStatus
                        && !"-1".equals(itemType) && !"-2".equals(itemType))
            	{
            		itemType = "3002";
            	}
            }
        }
        
        
        // Recipients are rebuilt from contact lookups for contact_id and parent_contact_id under
        // the current user. The student is added whenever found, the parent only when its contact
        // type is 1. Finding both gives two cc users; finding neither gives an empty list, which
        // still replaces any existing recipients.
        if (this.needSubmitUsers)
        {
            String contactId = null;
            String parentId = null;
            Context context1 = this.getHost().getContext();
            Bundle extras = host.getArguments();
            if (extras != null && extras.containsKey("contact_id"))
            {
                contactId = extras.getString("contact_id");
            }
            if (extras != null && extras.containsKey("parent_contact_id"))
            {
                parentId = extras.getString("parent_contact_id");
            }
            String userId = UserInfo.getInstance().getUserId();
            List<ContactUser> userList = new ArrayList<ContactUser>();
            Contact studentInfo = null;
            Contact parentInfo = null;
            studentInfo = Contact.getContactDetail(context1, contactId, userId);
            parentInfo = Contact.getContactDetail(context1, parentId, userId);

            if (studentInfo != null)
            {
                ContactUser user = new ContactUser();
                QuestionUtils.copyFromRecordWithStatus(studentInfo, user, "cc", "1");
                userList.add(user);
            }
            if (parentInfo != null && 1 == parentInfo.getType())
            {
                ContactUser user = new ContactUser();
                QuestionUtils.copyFromRecordWithStatus(parentInfo, user, "cc", "1");
                userList.add(user);
            }
            messageContent.setToUsers(userList);
        }

        // The class id from contact_id is used as both the category and the grouping.
        // extension_type defaults to 0 when the argument is missing, and the status is fixed at
        // 15.
        if (this.isClassPicture)
        {
            String classId = null;
            String extensionType = "0";
            Bundle extras = host.getArguments();
            if (extras != null && extras.containsKey("contact_id"))
            {
                classId = extras.getString("contact_id");
            }
            if (extras != null && extras.containsKey("extension_type"))
            {
                extensionType = extras.getString("extension_type");
            }
            //类相册
            messageContent.setCategoryId(classId);
            messageContent.setGrouping(classId);
            messageContent.setExtensionType(extensionType);
            messageContent.setStatus("15");
        }
        //新建消息
        if(StringUtil.isEmpty(itemType)){
        	itemType = "3001";
        }
        messageContent.setType(itemType);
        messageContent.setBehaviorId(host.getBehaviorId());
        // Plan and log flags set status 13 or 14, and log pages also append the current user as a
        // "to" recipient to the existing list. The message is prepared here because saveAndSend
        // skips prepareMessage when it is given an explicit type.
        if (this.isReport || this.isWriteLog)
        {
            if (this.isPlan)
            {
                messageContent.setStatus("13");
            }
            else if (this.isLog)
            {
                messageContent.setStatus("14");
                Contact account1 = Contact.getContactDetail(context,UserInfo.getInstance().getUserId(),UserInfo.getInstance().getUserId());
                if(account1 != null)
                {
                    List<ContactUser> users = messageContent.getSupplementList();
                    if(users == null)
                    {
                        users = new ArrayList<ContactUser>();
                    }
                    ContactUser user = new ContactUser();
                    user.setType("to");
                    user.setUserType(String.valueOf(account1.getType()));
                    user.setUserName(account1.getName());
                    user.setAvatar(account1.getAvatar());
                    user.setUserId(account1.getContactId());
                    users.add(user);
                    messageContent.setToUsers(users);
                }
            }
            //设置消息所有字段
            NetworkUtils2.prepareMessage(messageContent);
            saveAndSend(false,messageContent,"3001");

        }
        else if("3001".equals(itemType))
        {
            // Same status and self-recipient rules as the report path, except that the added user
            // also gets status 1.
            if(this.isPlan)
            {
                messageContent.setStatus("13");
            }
            else if(this.isLog)
            {
                messageContent.setStatus("14");
                List<ContactUser> userList = messageContent.getSupplementList();
                if(userList == null)
                {
                    userList = new ArrayList<ContactUser>();
                }
                Contact contact = Contact.getContactDetail(context, UserInfo.getInstance().getUserId(), UserInfo.getInstance().getUserId());
                if (contact != null)
                {
                    ContactUser contactUser = new ContactUser();
                    contactUser.setUserId(contact.getContactId());
                    contactUser.setUserType(String.valueOf(contact.getType()));
                    contactUser.setUserName(contact.getName());
                    contactUser.setAvatar(contact.getAvatar());
                    contactUser.setType("to");
                    contactUser.setStatus("1");
                    userList.add(contactUser);
                }
                // 设置目标接收人
                messageContent.setToUsers(userList);
            }

          //1.保存消息.
            AppMsgManager mgr = AppMsgManager.getInstance(context.getApplicationContext());

            AppPreferences.resetIllegalStatusA(context);

            //保存带有状态的message
            String msgId = null;
            // An edit is saved over the host's msg id with the ref id cleared; a new message is
            // saved fresh. A null id from either call ends in the action-failed toast.
            if(WidgetHelper.isEditingAppMsg(host))
            {
            	// 修改appMsg
            	messageContent.setRefId(null);
            	msgId = mgr.saveEditedMessage(messageContent, host.getMsgId());
            }
            else
            {
            	// 新增appMsg
            	msgId = mgr.saveMessage(messageContent);
            }
            if (msgId != null)
            {
            	String appId = host.getAppId();
                // For app id 10000, the content's parent id is used instead as the app id for
                // saveData and markSendFailed.
                if("10000".equals(appId)){
                	appId = messageContent.getParentId();
                }

                //2.本地处理对应application,通知刷新
                submitting = true;
                try
                {
                    ServiceCalls.saveData(appId,msgId);
                }
                catch (Exception e)
                {
                    AppLogger.logError("Caption", "sendMessage error.", e);
                    //设为发送错误
                    mgr.markSendFailed(appId,msgId, UserInfo.getInstance().getUserId());
                }
                // In share mode the paste options sheet follows. Otherwise the configured next
                // behavior opens, or, when none opens, the page finishes with an empty result
                // intent.
                if(shareMode)
                {
                	showPasteOptions(host.getContext().getString(R.string.widget_share_success));
                }
                else
                {
                	if(!tryOpenNextPage())
                	{
                		Intent intent = new Intent();
                		WidgetHelper.finishWithResult(host, intent);
                	}
                }
            }
            else
            {
                WidgetHelper.showMessageRes(host, R.string.widget_action_failed);
            }

        }
        else if("3002".equals(itemType))
        {
            // Edits go through saveAndSend with submit true, which merges with the local copy and
            // returns early when nothing changed.
            submitting = true;
            saveAndSend(true, messageContent, null);
        }
        else
        {
            // 中转type(-1或-2),通过addbtn进行mergerd及编辑
            if("-1".equals(itemType))
            {
            	// Types are mapped -1 to 3001 and -2 to 3002 before primarySender sends them with
            	// sendMsg true.
            	itemType = "3001";
                messageContent.setType(itemType);
            }
            else if("-2".equals(itemType))
            {
            	itemType = "3002";
                messageContent.setType(itemType);
            }
            //通知后台更新状态
            dispatchMessage(messageContent, true);
        }
    }

    /**
     *   发送消息,异常处理
     */
    private synchronized void saveAndSend(boolean submit,
    		MqttMessage messageContent, String type) {

        //获取host
        WidgetEnvironment host = getHost();

        // 设定消息type
        if (!StringUtil.isEmpty(type))
        {
            // 中转type
            messageContent.setType(type);
        }
        else
        {
            // Without an explicit type, submit selects 3002, and otherwise 3001 followed by
            // prepareMessage. An explicit type is set as given, and the caller must already have
            // prepared the message.
            if (submit)
            {
                //修改type
                messageContent.setType("3002");
            }
            else
            {
                //新增type
                messageContent.setType("3001");
                NetworkUtils2.prepareMessage(messageContent);
            }
        }
        AppMsgManager.getInstance(host.getContext().getApplicationContext());
        // mergeWithLocal combines the copy with the stored message for the host's msg id. If every
        // listed field comes back null or empty, returnPending is cleared, the page goes back, and
        // nothing is sent.
        if(submit)
        {
            // merge message.
            messageContent = AppMsgManager.mergeWithLocal(messageContent,
                    host.getMsgId(),
                    host.getAppId(),
                    host.getContext());
            //校验内容是否修改
            if (messageContent.getContent() == null
                    && messageContent.getTitle() == null
                    && (messageContent.getAddressDates() == null || messageContent.getAddressDates().isEmpty())
                    && (messageContent.getMedias() == null || messageContent.getMedias().isEmpty())
                    && (messageContent.getSupplementList() == null || messageContent.getSupplementList().isEmpty())//toUsers
                    && messageContent.getExtension() == null //extension
                    && (messageContent.getTimes() == null || messageContent.getTimes().isEmpty()) //schedule
                    && messageContent.getSupplement() == null)
            {
                //内容没修改,直接返回
                returnPending = false;
                WidgetHelper.goBack(host);
                return;
            }


            //修改空字段
            messageContent.setBehaviorId(null);
            // Behavior id, create time, last-modify time and status are cleared, and an empty
            // title or empty date, media or recipient list is nulled. The edit therefore carries
            // only fields with values; the extension is left as merged.
            messageContent.setCreateTime(null);
            if(StringUtil.isEmpty(messageContent.getTitle()))
            {
                messageContent.setTitle(null);
            }
            messageContent.setLastModifyTime(null);
            messageContent.setStatus(null);
            //时间
            List<AddressSchedule> times = messageContent.getAddressDates();
            if(times == null || times.isEmpty())
            {
                messageContent.setAddressDates((List<AddressSchedule>) null);
            }
            //媒体
            List<Media> medias = messageContent.getMedias();
            if(medias == null || medias.isEmpty())
            {
                messageContent.setMedias((List<Media>) null);
            }
            //用户列表
            List<ContactUser> users = messageContent.getSupplementList();  //toUsers
            if(users == null || users.isEmpty())
            {
                messageContent.setToUsers((List<ContactUser>) null);  //toUsers
            }
            // 扩展字段不作处理
        }

        // 校验通过,发送
        messageContent.prepare();

        // Every send draws a fresh ref id, stored in sendMsgId for RequestResultListener to
        // compare with each reply's requestId.
        sendMsgId = AppMsgManager.randomId();

        messageContent.setRefId(sendMsgId);

        // Media whose fileUri equals a recorded extendUri are rewritten to the fileUri recorded
        // for it. For example, after an upload mapped x to y, a media still holding x is sent with
        // y. The map stays null until an upload is reported.
        if(mediaUriMap != null && messageContent != null)
        {
            List<Media> medias = messageContent.getMedias();
            if(medias != null && !medias.isEmpty())
            {
                for(Media media : medias)
                {
                    String orgUri = media.getFileUri();
                    if(mediaUriMap.containsKey(orgUri))
                    {
                        media.setFileUri(mediaUriMap.get(orgUri));
                    }
                }
            }
        }

        // 发送数据.并等待回执
        sendMessage(messageContent);

    }

    /**
     * The sheet is built once. If createOptionsDialog returns null nothing is shown, and the next
     * call tries again. The title and dialog are rebuilt on each call. onItemClick depends on the
     * item order.
     */
    private synchronized void showPhotoOptions(String title)
    {
    	if(photoOptionsSheet == null) {
            WidgetEnvironment host = this.getHost();
            OptionsDialogBuilder sheet = WidgetHelper.createOptionsDialog(host, this, false);
            if (sheet == null) {
                return;
            }
            this.photoOptionsSheet = sheet;
            Context context = host.getContext();
            //填入照相选项options
            Resources res = context.getResources();
            // Items come from R.array.event_select_photo_options. onDialogItemClick treats index 0
            // as sending host message 1039 and index 1 as submitting.
            sheet.addItems(res.getStringArray(R.array.event_select_photo_options));
        }
    	photoOptionsSheet.setTitle(title);
        DialogHelper.update(photoOptionsSheet);
        //创建Dialog
        photoOptionsDialog = photoOptionsSheet.getDialog();
        //finger出层之外自动关闭
        photoOptionsDialog.setCanceledOnTouchOutside(true);
        //显示dialg
        if(!photoOptionsDialog.isShowing())
        {
        	photoOptionsDialog.show();
        }
    }

    /**
     * Built once, on the first share-mode save, with two items that onDialogItemClick handles as
     * index 0 and index 1. The title and dialog are refreshed on every call.
     */
    private synchronized void showPasteOptions(String title)
    {
        if(pasteOptionsSheet == null) {
        	WidgetEnvironment host = getHost();
        	Context context = host.getContext();
            OptionsDialogBuilder sheet = WidgetHelper.createOptionsDialog(host, this, true);
            if (sheet == null) {
                return;
            }
            this.pasteOptionsSheet = sheet;
            // Item 0 is R.string.widget_pase_app formatted with the app name; item 1 is
            // R.string.back.
            String[] values = new String[]{context.getString(R.string.widget_pase_app,context.getString(R.string.app_name)),context.getString(R.string.back)};
            sheet.addItems(values);
        }
        pasteOptionsSheet.setTitle(title);
        DialogHelper.update(pasteOptionsSheet);
        //创建Dialog
        pasteOptionsDialog = pasteOptionsSheet.getDialog();
        pasteOptionsDialog.setCanceledOnTouchOutside(true);
        //显示dialg
        if(!pasteOptionsDialog.isShowing())
        {
        	pasteOptionsDialog.show();
        }
    }
    
    /**
     * Send path for the confirm dialog and meeting edits. It skips while submitting, requires
     * setLoading(true), then sets submitting and hands the freshly copied content to saveAndSend
     * with isEdit as the submit flag. None of submitCurrentMessage's type, recipient or status
     * rules apply here.
     */
    private synchronized void submitAfterCheck(boolean isEdit)
    {
    	if(!submitting){
    		//发送前校验
			WidgetEnvironment env = this.getHost();
			if(env.setLoading(true))
			{
				submitting = true;
				// 获取message
	            MqttMessage newMessage = env.getMenuHelper().copyMessageContent();
	            // 进行提交
	            saveAndSend(isEdit,newMessage,null);
			}
    	}
    }
    
    /**
     * Built once, with a cancel button that has no listener and a confirm button bound to
     * ConfirmClickListener. Later calls only swap the message, so the add and modify texts share
     * one dialog.
     */
    private synchronized void showTipDialog(String message) {
    	if(tipDialog == null){
    		WidgetEnvironment env = this.getHost();
            Context context = env.getContext();
            DialogInterface.OnClickListener addConfirm = new ConfirmClickListener();
            tipDialog = UiUtils.createDialog(context);
            tipDialog.setTitle(context.getString(R.string.tip));
            tipDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), (DialogInterface.OnClickListener)null);
            tipDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm), addConfirm);
    	}
        tipDialog.setMessage(message);
        if(!tipDialog.isShowing())
        {
        	tipDialog.show();
        }
    }

    /**
     * Builds a type 3002 message addressed to the host's msg id, with only the app id and status
     * set. Each call draws a new draftMsgId, which the caller copies into lastDraftMsgId before
     * dispatching.
     */
    private MqttMessage buildDraftMessage(String status) {

        WidgetEnvironment host = this.getHost();
        String appId = host.getAppId();
        String msgId = host.getMsgId();

        draftMsgId = AppMsgManager.randomId();
        MqttMessage message = new MqttMessage();
        //msg_id
        message.setRefId(draftMsgId);

        message.setType("3002");

        //action_id
        message.setAppId(appId);
        message.setId(msgId);
        // 最终状态
        message.setStatus(status);

        //设置消息所有字段
        NetworkUtils2.prepareMessage(message);
        return message;
    }

    /**
     * Positive calls submitAfterCheck(false), which saves through saveAndSend with submit false;
     * every button then dismisses the dialog.
     */
    private class ConfirmClickListener implements DialogInterface.OnClickListener{

        @Override
        public void onClick(DialogInterface dialog, int which) {

            if(which == DialogInterface.BUTTON_POSITIVE)
            {
            	submitAfterCheck(false);
            }
            dialog.dismiss();
        }
    }

    /**
     * Handles replies from primarySender. A reply is skipped when equalsNonNull matches requestId
     * to draftMsgId but not to lastDraftMsgId; because finish and cancel-finish copy the new id
     * before sending, their replies pass. A passing reply opens the next behavior or, when none
     * opens, hides progress and refreshes the host.
     */
    @Override
    public final void onResult(MessageSender sender, String requestId, String parentId) {
    	WidgetEnvironment env = this.getHost();
    	//标记为完成,打开下一级页面
        if(StringUtil.equalsNonNull(draftMsgId, requestId) && !StringUtil.equalsNonNull(lastDraftMsgId,requestId))
        {
            return;
        }
        // 当打开下一级页面,返回true
        if(!this.tryOpenNextPage())
        {
            // 收起当前进度条
            this.dismissProgress();
            // 重新刷新当前页面
            WidgetHelper.notifyRefresh(env);
        }
    }
    /**
	 * 	请求回复消息
	 */
	private class RequestResultListener implements ResultListener2{

		/**
		 * Handles replies from meetingSender. A reply whose requestId matches sendMsgId but not
		 * newMeetingMsgId is skipped here, so saveAndSend replies do not navigate. Meeting replies
		 * and any other id go on to tryOpenNextPage, and the host refreshes when no next page
		 * opens.
		 */
		@Override
		public void onResult(MessageSender sender, String requestId, String parentId) {
			//标记为完成,打开下一级页面
	        if(StringUtil.equalsNonNull(sendMsgId, requestId)
	        		&& !StringUtil.equalsNonNull(newMeetingMsgId, requestId))
	        {
	            return;
	        }
	        // 当打开下一级页面,返回true
	        if(!tryOpenNextPage())
	        {
	            // 收起当前进度条
	            dismissProgress();
	            // 重新刷新当前页面
	            WidgetEnvironment env = getHost();
	            //返回之后刷新下届面
	            WidgetHelper.notifyRefresh(env);
	        }
		}
	}

    /**
     * Returns true only when it replaced the current page with the behavior named by
     * nextBehaviorId on the right button's node. It always hides progress and clears returnPending
     * first, and marks service_item_msg_id as read when that argument exists, even if no page then
     * opens.
     */
    final boolean tryOpenNextPage()
    {
        dismissProgress();
        returnPending = false;
        //获取host
        WidgetEnvironment host = this.getHost();
        Bundle extras = host.getArguments();
        if(extras != null)
        {
            String itemMsgId = extras.getString("service_item_msg_id");
            if(itemMsgId != null)
            {
                AppMsgManager mgr = AppMsgManager.getInstance(host.getContext().getApplicationContext());
                host.getBehaviorId();
                mgr.markSyncRead(UserInfo.getInstance().getUserId(), itemMsgId);
            }
        }
        // The node read is the tag on the right title button, set by bindButton for the types
        // bound there. A missing node, or an empty or absent nextBehaviorId, returns false.
        WidgetNode rightView = (WidgetNode) UiUtils.findTitleRightButton(this.getWidgetRootView()).getTag();
        if (rightView != null)
        {
            String nextBehaviorId = WidgetHelper.getStringProperty(rightView, "nextBehaviorId");
            if (!StringUtil.isEmpty(nextBehaviorId))
            {
                // 本次消息要打开的行为和跳转行为相同,终止跳转
                if (StringUtil.equalsNonNull(host.getFromAppBehavior(), nextBehaviorId))
                {
                    return false;
                }
                //验证本地是否有nextBehaviorId对应的记录
                if(BehaviorRecord.exists(host.getContext(),nextBehaviorId,UserInfo.getInstance().getUserId()))
                {
                    // Only a behavior with a local BehaviorRecord for the current user is opened.
                    // Inside a WindowFragment, the current entry is popped and a new
                    // WindowFragment with the same app id and arguments is added to content_frame
                    // and the back stack. Any other container replaces the page through
                    // openPageReplacingCurrent.
                    WidgetContainer container = host.getContainer();
                    boolean fragmentHost = (container.getType() == WidgetContainer.ContainerType.FRAGMENT)
                            && (container.getReferent() instanceof WindowFragment);
                    if (fragmentHost) {
                        //先去掉当前BackStack
                    	WidgetHelper.popHostBackStack(host);
                        // 顶替当前页面
                        WindowFragment fragment = WindowFragment.newInstance(host.getAppId(), null,nextBehaviorId, host.getArguments());

                        // The fragment manager comes from the container's referent, which is
                        // either a Fragment or a FragmentActivity, and is used to commit the new
                        // page.
                        WidgetContainer container1 = host.getContainer();
                        ContainerType type = container1.getType();
                        Object referent = container1.getReferent();
                        FragmentManager fragmentManager = null;
                        if(type == ContainerType.FRAGMENT){
                            fragmentManager = ((Fragment)referent).getFragmentManager();
                        }else if(type == ContainerType.ACTIVITY &&
                                referent instanceof FragmentActivity){
                            fragmentManager = ((FragmentActivity)referent).getSupportFragmentManager();
                        }
                        if(fragmentManager != null){
                            //重新添加BackStack
                            fragmentManager.beginTransaction()
                                    .add(R.id.content_frame, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                    else
                    {
                        WidgetHelper.openPageReplacingCurrent(host, host.getAppId(), null, nextBehaviorId, null);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the bar only when convertView is null. A reused view skips all parsing and just
     * becomes titleBarView, so the flags and title from the first pass stay as they were.
     */
    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup parent)
    {
        View view;
        if (convertView == null)
        {
            titleBarProperty = getProperty();
            // 查找switchButtons,决定标题栏布局
            WidgetNode switchButtons = null;
            // A switchButtons child anywhere among the children selects switch_title_bar; the
            // search stops at the first match.
            if (titleBarProperty.hasChildren())
            {
                for (WidgetNode child : titleBarProperty.getChildren())
                {
                    if ("switchButtons".equals(child.getType()))
                    {
                        switchButtons = child;
                        break;
                    }
                }
            }
            if (switchButtons != null)
            {
                view = inflater.inflate(R.layout.switch_title_bar, parent, false);
            }
            else
            {
                view = inflater.inflate(R.layout.title_bar, parent, false);
            }
            WidgetEnvironment host = getHost();
            Bundle extras = host.getArguments();
            // Arguments supply the title, the write-log flag, the parent message id, edit mode and
            // share mode; without arguments these keep their field defaults.
            if (extras != null)
            {
                titleText = extras.getString("caption_title");
                isWriteLog = extras.getBoolean("is_write_log", false);
                parentMsgId = extras.getString("parent_msg_id");
                editAppMsg = extras.getBoolean("edit_app_msg", false);
                shareMode = extras.getBoolean(ShareWidget.KEY_SHARE_MODE, false);
            }
            // The title falls back in order: caption_title argument, the property's title, the
            // local AppMsg summary for the host's msg id, then an empty string. For example, with
            // no argument and no property title, a stored message gives its summary.
            if (StringUtil.isEmpty(titleText))
            {
                titleText = WidgetHelper.getTitle(titleBarProperty);
            }
            if (titleBarProperty.hasKey("editTitle"))
            {
                editTitleText = titleBarProperty.getString("editTitle");
            }
            // 没有标题时取本地消息的标题
            if (StringUtil.isEmpty(titleText))
            {
                String msgId = host.getMsgId();
                AppMsg appMsg;
                if (!StringUtil.isEmpty(msgId))
                {
                    appMsg = AppMsg.findByMsgId(host.getContext(), host.getAppId(), msgId,
                            UserInfo.getInstance().getUserId());
                }
                else
                {
                    appMsg = null;
                }
                if (appMsg != null)
                {
                    titleText = appMsg.getSummary();
                }
            }
            if (titleText == null)
            {
                titleText = "";
            }
            // caption_title_before is joined in front of the resolved title. In edit mode the
            // title is replaced by the editTitle value, which stays null when the node had no
            // editTitle key.
            String titleBefore = extras != null ? extras.getString("caption_title_before") : null;
            if (titleBefore != null)
            {
                titleText = StringUtil.join(new String[]{titleBefore, titleText});
            }
            if (editAppMsg)
            {
                titleText = editTitleText;
            }
            UiUtils.setTitleTextOf(view, titleText);
            if (titleBarProperty.hasChildren())
            {
                for (WidgetNode child : titleBarProperty.getChildren())
                {
                    String type = child.getType();
                    // Children fall into three groups. Types in this first list get a bound button
                    // below, and types in the second list become child widgets on the right title
                    // button. Of the rest, pie and table buttons take the right button with their
                    // own background, switchButtons and the two footprints menu types become child
                    // widgets on the whole bar, and all others are ignored.
                    if (!"returnButton".equals(type) && !"addButton".equals(type) && !"rightButton".equals(type)
                            && !"finishButton".equals(type) && !"cancelFinishButton".equals(type)
                            && !"newMeetingBtn".equals(type) && !"createConfirm".equals(type)
                            && !"editableSubmitBtn".equals(type) && !"switchButton".equals(type)
                            && !"shuttleAddBtn".equals(type) && !"writeReportButton".equals(type)
                            && !"writeLogButton".equals(type) && !"historyReportButton".equals(type))
                    {
                        if (!"sumButton".equals(type) && !"popuMenu".equals(type) && !"configMeetingBtn".equals(type)
                                && !"editButton".equals(type) && !"createConfirm".equals(type)
                                && !"detailConfirm".equals(type) && !"addDetailButton".equals(type)
                                && !"directSubmissionButton".equals(type) && !"editFinishButton".equals(type)
                                && !"editSubmitButton".equals(type) && !"addGroupSMSButton".equals(type)
                                && !"approvalButton".equals(type) && !"reqCloseButton".equals(type)
                                && !"comfitCloseButton".equals(type) && !"signCloseButton".equals(type)
                                && !"inspectReqCloseButton".equals(type) && !"rightPostDataButton".equals(type)
                                && !"relateColleagueButton".equals(type) && !"submitBtn".equals(type)
                                && !"collectionButton".equals(type) && !"newCheckButton".equals(type)
                                && !"checkConfirmButton".equals(type) && !"dealBtn".equals(type)
                                && !"summarizingButton".equals(type) && !"stageSetting".equals(type)
                                && !"submitFoodButton".equals(type) && !"addMenuButton".equals(type)
                                && !"reportReplyButton".equals(type) && !"replySubmitButton".equals(type)
                                && !"nextButton".equals(type) && !"themeEventPopButton".equals(type)
                                && !"eventEDButton".equals(type) && !"newShareButton".equals(type)
                                && !"eventPopButton".equals(type) && !"unionAnalyzeButton".equals(type)
                                && !"analyzeButton".equals(type) && !"newCircleButton".equals(type)
                                && !"urlSubmitButton".equals(type) && !"reviewBtn".equals(type)
                                && !"newVkeButton".equals(type) && !"hrefButton".equals(type))
                        {
                            if ("showPieButton".equals(type))
                            {
                                Button button = UiUtils.findTitleRightButton(view);
                                button.setBackgroundResource(R.drawable.btn_pies);
                                bindButton(button, child);
                                continue;
                            }
                            if ("showTableButton".equals(type))
                            {
                                Button button = UiUtils.findTitleRightButton(view);
                                button.setBackgroundResource(R.drawable.btn_detail);
                                bindButton(button, child);
                                continue;
                            }
                            if ("switchButtons".equals(type))
                            {
                                addChildWithView(child, view);
                                continue;
                            }
                            if (!"footprintsMenuButton".equals(type) && !"footprintsMenuParentButton".equals(type))
                            {
                                continue;
                            }
                            addChildWithView(child, view);
                            continue;
                        }
                        addChildWithView(child, UiUtils.findTitleRightButton(view));
                        continue;
                    }
                    // 读取addButton的配置
                    if ("addButton".equals(type))
                    {
                        // Each key overrides its field only when present, so a missing key keeps
                        // the default of false or null; with several addButton nodes, the later
                        // one wins per key.
                        if (child.hasKey("submitUsers"))
                        {
                            needSubmitUsers = WidgetHelper.isTrueProperty(child, "submitUsers");
                        }
                        if (child.hasKey("addConfirm"))
                        {
                            addConfirmText = child.getString("addConfirm");
                        }
                        if (child.hasKey("modifyConfirm"))
                        {
                            modifyConfirmText = child.getString("modifyConfirm");
                        }
                        if (child.hasKey("isPlan"))
                        {
                            isPlan = WidgetHelper.isTrueProperty(child, "isPlan");
                        }
                        if (child.hasKey("isLog"))
                        {
                            isLog = WidgetHelper.isTrueProperty(child, "isLog");
                        }
                        if (child.hasKey("isReport"))
                        {
                            isReport = WidgetHelper.isTrueProperty(child, "isReport");
                        }
                        if (child.hasKey("isClassPicture"))
                        {
                            isClassPicture = WidgetHelper.isTrueProperty(child, "isClassPicture");
                        }
                        if (child.hasKey("isHavePlacard"))
                        {
                            needPlacard = WidgetHelper.isTrueProperty(child, "isHavePlacard");
                        }
                        if (child.hasKey("isReportEmpty"))
                        {
                            needReportNotEmpty = WidgetHelper.isTrueProperty(child, "isReportEmpty");
                        }
                        if (child.hasKey("hasInput"))
                        {
                            hasInputText = WidgetHelper.isTrueProperty(child, "hasInput");
                        }
                    }
                    else if ("writeLogButton".equals(type) && child.hasKey("isWriteLog"))
                    {
                        isWriteLog = WidgetHelper.isTrueProperty(child, "isWriteLog");
                    }
                    Button button;
                    if ("returnButton".equals(type))
                    {
                        // The left back control carries the node instead of a Button, so
                        // bindButton receives null and skips it.
                        returnPending = true;
                        UiUtils.setupTitleLeftBack(view, this).setTag(child);
                        // The back image is the shown control; onClick reads its tag.
                        view.findViewById(R.id.title_left_img_btn).setTag(child);
                        button = null;
                    }
                    else if ("createConfirm".equals(type))
                    {
                        // createConfirm uses the right button and also loads question_action and
                        // question_id for the result intent built on click.
                        button = UiUtils.findTitleRightButton(view);
                        if (extras != null)
                        {
                            if (extras.containsKey("question_action"))
                            {
                                questionAction = extras.getInt("question_action");
                            }
                            if (extras.containsKey("question_id"))
                            {
                                questionId = extras.getString("question_id");
                            }
                        }
                    }
                    else if (!"addButton".equals(type) && !"newMeetingBtn".equals(type))
                    {
                        // All other listed types share the right title button; when several are
                        // configured, each rebinding overwrites the previous tag and text.
                        button = UiUtils.findTitleRightButton(view);
                    }
                    else
                    {
                        // addButton and newMeetingBtn use an image button with the ok icon instead
                        // of the text button; its tag carries the node for the click handler.
                        UiUtils.setupTitleRightImageButton(view, this, R.drawable.ic_ok).setTag(child);
                        button = null;
                    }
                    bindButton(button, child);
                }
            }
        }
        else
        {
            view = convertView;
        }
        titleBarView = view;
        return view;
    }

    /**
     * Tells the two sheets apart by reference. Photo item 0 sends host message 1039 and item 1
     * submits. Paste item 0 leaves the page and starts IndexV2, and item 1 finishes with an empty
     * result. Any other index does nothing, and the method returns true in every case.
     */
    @Override
    public final boolean onDialogItemClick(OptionsDialogBuilder dialog, int which)
    {
        WidgetEnvironment host = getHost();
        // 照片选项
        if (dialog == photoOptionsSheet)
        {
            switch (which)
            {
                case 0:
                    host.sendMessage(this, 1039);
                    break;
                case 1:
                    submitCurrentMessage();
                    break;
                default:
                    break;
            }
        }
        // 分享成功后的选项
        if (dialog == pasteOptionsSheet)
        {
            switch (which)
            {
                case 0:
                {
                    // Before IndexV2 starts, progress is hidden and returnPending is cleared. A
                    // WindowFragment host pops its back stack, while other hosts go back.
                    dismissProgress();
                    returnPending = false;
                    Intent intent = new Intent(host.getContext(), IndexV2.class);
                    WidgetContainer container = host.getContainer();
                    boolean fragmentHost = (container.getType() == WidgetContainer.ContainerType.FRAGMENT)
                            && (container.getReferent() instanceof WindowFragment);
                    if (fragmentHost)
                    {
                        WidgetHelper.popHostBackStack(host);
                    }
                    else
                    {
                        WidgetHelper.goBack(host);
                    }
                    host.getContext().startActivity(intent);
                    break;
                }
                case 1:
                {
                    WidgetHelper.finishWithResult(host, new Intent());
                    break;
                }
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Resets per-start state. Both senders are destroyed and nulled so the next send creates new
     * ones, and the media URI map is dropped. The return, progress, tip and photo dialogs are
     * dismissed and nulled, so each is rebuilt on its next use.
     */
    @Override
    protected final void onStart() {
        super.onStart();
        if (this.primarySender != null)
        {
            this.primarySender.destroy();
            this.primarySender = null;
        }
        if (this.meetingSender != null)
        {
        	this.meetingSender.destroy();
        	this.meetingSender = null;
        }
        if(this.mediaUriMap != null)
        {
            this.mediaUriMap.clear();
            this.mediaUriMap = null;
        }
        AlertDialog dialog = this.returnDialog;
        if (dialog != null)
        {
            if (dialog.isShowing())
            {
                dialog.dismiss();
            }
            this.returnDialog = null;
        }
        ProgressDialog pd = this.progressDialog;
        if (pd != null)
        {
            if (pd.isShowing())
            {
                pd.dismiss();
            }
            this.progressDialog = null;
        }
        if(this.tipDialog != null)
        {
            if (this.tipDialog.isShowing())
            {
                this.tipDialog.dismiss();
            }
            this.tipDialog = null;
        }
        if(this.photoOptionsSheet != null){
        	this.photoOptionsSheet.release();
        	this.photoOptionsSheet = null;
        }
        if(this.photoOptionsDialog != null)
        {
        	if(this.photoOptionsDialog.isShowing())
        	{
        		this.photoOptionsDialog.dismiss();
        	}
        	this.photoOptionsDialog = null;
        }
    }


    @Override
    protected final boolean isValid() {
        return false;
    }

    /**
     * Child widgets report through numbered events. obj must be a non-null Integer for 1004 and
     * 1006 and a Boolean for 1042, while 1005 ignores a null title.
     */
    @Override
    protected final void onChildEvent(Widget src, int what, Object obj)
    {
        // 聊天
        if (1004 == what)
        {
            unreadCount = ((Integer) obj).intValue();
            this.refreshTitle();
        }// 连接 由连接发送的消息
        else if(1006 == what)
        {
            WidgetEnvironment env = this.getHost();
            Context context = env.getContext();
            WidgetContainer container = env.getContainer();
            boolean fragmentHost = (container.getType() == WidgetContainer.ContainerType.FRAGMENT)
                    && (container.getReferent() instanceof WindowFragment);

            // Connection events change the title only under a WindowFragment host. Values 0 and 1
            // mark offline and show titleText with the disconnected or connecting text through
            // refresh_title_connect_state, without the unread count. Values 2 and 100 mark online
            // and restore the unread-aware title; other values are ignored.
            if(fragmentHost)
            {
                int intObj = ((Integer) obj).intValue();
                switch (intObj) {
                    case 0:

                        this.online = false;
                        String title2 = context.getString(R.string.refresh_title_connect_state,
                                this.titleText, context.getString(R.string.disconnected));
                        UiUtils.setTitleTextOf(this.titleBarView, title2);
                        break;
                    case 1:

                        this.online = false;
                        String title1 = context.getString(R.string.refresh_title_connect_state,
                                this.titleText, context.getString(R.string.connecting));
                        UiUtils.setTitleTextOf(this.titleBarView, title1);

                        break;
                    case 2:
                    case 100:

                        this.online= true;
                        // 有unread时需要变更
                        if (this.unreadCount > 0)
                        {
                            String title = context.getString(R.string.refresh_title,this.titleText,this.unreadCount);
                            UiUtils.setTitleTextOf(this.titleBarView, title);
                        }
                        else
                        {
                            UiUtils.setTitleTextOf(this.titleBarView, this.titleText);
                        }
                        break;
                    default:
                        break;
                }
            }
        }// 其他html刷新动作
        else if (1005 == what)
        {
            if (obj != null)
            {
                // The new text replaces titleText and is redrawn with any unread count.
                this.titleText = (String) obj;
                this.refreshTitle();
            }
        }
        else if (1000 == what)
        {
            this.pageLoaded = true;
        }// 表单submit
        else if (1038 == what)
        {
            // 提交数据,首先确认右按钮
            WidgetNode properties = this.titleBarProperty;
            // Event 1038 replays an addButton press: the first addButton child is clicked as the
            // right title button and runs the full add checks. With no addButton, nothing happens.
            WidgetNode addButton = null;
            //查找addbutton
            if (properties.hasChildren())
            {
                for (WidgetNode child : properties.getChildren())
                {
                    if ("addButton".equals(child.getType()))
                    {
                        addButton = child;
                        break;
                    }
                }
            }
            if (addButton != null)
            {
                // 手工触发addbtn的提交行为
                this.onTitleButtonClick(R.id.title_right_btn,addButton);
            }
        }// 返回重新变更返回检测
        else if (1042 == what)
        {
            // Event 1042 lets a child turn the return confirmation on or off.
            this.returnPending = ((Boolean) obj).booleanValue();
        }
    }

    // 发送数据
    @Override
	protected final boolean submitData(WidgetState state, boolean isAdd) {
	    
	    // 设定父消息Id
	    MqttMessage messageContent = state.getMessageContent();
	    // Every submitted state gets the parent_msg_id argument, or null when it is absent; the
	    // method always returns true.
	    messageContent.setParentId(parentMsgId);
	    return true;
	}

    @Override
    public void onClick(View v)
    {
        // Routes every click to onTitleButtonClick with the view id and the node stored in its
        // tag.
        onTitleButtonClick(v.getId(), (WidgetNode) v.getTag());
    }

	@Override
	protected final boolean consumesBack() {
		boolean rc = false;
        // Back is consumed, with the confirm dialog shown, only when a return is pending and the
        // host is ready; otherwise false is returned.
        if (this.returnPending && this.getHost().isReady())
        {
            showReturnDialog();
            rc = true;
        }
        return rc;
	}
}
