/*
 * Form for creating or editing a meeting room's name and capacity. onActivityCreated reads the app
 * id and an optional room from the arguments; if a room is present it fills the fields and shows
 * the delete button. Confirm sends a "3001" (new) or "3002" (update) message carrying a fresh ref
 * id. DeleteRoomListener sends a "3002" with status "0". Both go through sendRequest's lazily
 * created MessageSender. onResult always finishes the screen, attaching a room only when the
 * reply's ref id matches the last save.
 */
package cn.rallatra.mforce.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.AppMsgManager;
import cn.rallatra.mforce.logic.transport.data.MeetingRoom;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.MaxWidthInputFilter;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

public final class MeetingRoomEditFragment extends DualPanelFragment implements
View.OnClickListener, ResultListener2 {

    /**
     * Package-visible so DeleteRoomListener can read them; both are set in onActivityCreated, and
     * a null room means a new room.
     */
    String appId;
    MeetingRoom room;

    private EditText personsCountEditText;
    private EditText nameEditText;
    private Button deleteRoomButton;
    
    // request Id
    private String requestId;

    // request helper
    private MessageSender requestHelper;
    
    // dialog
    private AlertDialog deleteDialog;

    /**
     * A null room is allowed and selects create mode; the room must be Serializable to travel in
     * the Bundle.
     */
    public static MeetingRoomEditFragment newInstance(String appId,
            MeetingRoom room) {
        Bundle arguments = new Bundle();
        arguments.putString("app_id", appId);
        arguments.putSerializable("meeting_room", room);

        MeetingRoomEditFragment fragment = new MeetingRoomEditFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    // 发送消息
    public void sendRequest(MqttMessage msg) {
        // The sender is created on the first send and reused. It reports through a progress dialog
        // and back to onResult, and onDestroyView destroys it.
        if (requestHelper == null) {
            requestHelper = new MessageSender(getActivity(),
                    new ProgressDialogCallback(getActivity()), this);
        }
        requestHelper.sendAndNotify(msg, true);
    }

    @Override
    public void onResult(MessageSender sender, String refId, String error) {
        // Every result finishes the screen and the error argument is not consulted. The room is
        // attached only when refId equals requestId.
        Intent data = new Intent();
        if (StringUtil.equalsNonNull(refId, requestId)) {
            MeetingRoom meetingRoom = new MeetingRoom();
            if (room != null) {
                meetingRoom.setId(room.getId());
            }
            // The name is read from the field at reply time and trimmed; the persons count is not
            // put in the result.
            meetingRoom.setName(nameEditText.getText().toString().trim());
            data.putExtra("meeting_room", meetingRoom);
        }
        finishWithResult(data);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onViewCreated has already run by now, so the edit texts and delete button exist when
        // filled here.
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // Arguments are assumed non-null, which holds when the fragment is built through
        // newInstance.
        appId = arguments.getString("app_id");
        room = (MeetingRoom) arguments
                .getSerializable("meeting_room");

        // 设置会议室的名字与容纳人数
        if (room != null) {
            this.nameEditText
                    .setText(room.getName() != null ? room.getName() : "");
            this.nameEditText.setSelection(this.nameEditText.length());
            this.personsCountEditText
                    .setText(String.valueOf(room.getPersonsCount()));
            deleteRoomButton.setVisibility(View.VISIBLE);
            deleteRoomButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn: {
            UiUtil.hideSoftInput(getActivity(), getView());
            getActivity().onBackPressed();
            break;
        }
        case R.id.title_right_btn: {
            String name = nameEditText.getText().toString();
            if (StringUtil.isEmpty(name)) {
                showShortToast(R.string.new_meeting_room_err_empty_name);
                return;
            }

            // 最大人数
            String personsCount = personsCountEditText.getText().toString();
            // An empty count defaults to "0". The length filter caps input at six characters, so a
            // digit string is at most 999999, well within int range.
            if (StringUtil.isEmpty(personsCount)) {
                personsCount = "0";
            }

            UiUtil.hideSoftInput(getActivity(), getView());

            MqttMessage msg = new MqttMessage();
            msg.setAppId(appId);

            // 新建
            msg.setType("3001");

            MeetingRoom meetingRoom = new MeetingRoom();

            if (room != null) {
                // 更新
                msg.setType("3002");
                meetingRoom.setId(room.getId());
            }
            meetingRoom.setName(name);
            meetingRoom.setPersonsCount(Integer.parseInt(personsCount));

            // A fresh ref id per save lets onResult tell this reply apart from others.
            requestId = AppMsgManager.randomId();
            msg.setRefId(requestId);
            msg.setContent(meetingRoom.toJson());

            NetworkUtils2.prepareMessage(msg);
            // 发送消息
            sendRequest(msg);
            break;
        }
        case R.id.delete_room: {
            UiUtil.hideSoftInput(getActivity(), getView());
            // Built once and reused; the positive button runs DeleteRoomListener against this
            // fragment.
            if (deleteDialog == null) {
                deleteDialog = UiUtils.createDialog(getActivity());
                deleteDialog.setMessage(getString(R.string.new_meeting_room_delete_room_alert));
                deleteDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                deleteDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.confirm), new DeleteRoomListener(this));
            }
            deleteDialog.show();
            break;
        }
        default:
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_meeting_room, container, false);
    }

    @Override
    public void onDestroyView() {
    	super.onDestroyView();
        // Sender and dialog are torn down with the view and nulled, so a recreated view builds new
        // ones.
        if (requestHelper != null) {
            requestHelper.destroy();
            requestHelper = null;
        }
        if (deleteDialog != null) {
            if (deleteDialog.isShowing()) {
                deleteDialog.dismiss();
            }
            deleteDialog = null;
        }
    }
    
    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        // Title
        UiUtils.setTextViewRes(root, R.string.new_meeting_room_title);
        UiUtils.setupTitleLeftBack(root, this).setText(R.string.cancel);
        UiUtils.setupTitleRightImageButton(root, this, R.drawable.ic_ok);

        nameEditText = (EditText) root.findViewById(R.id.name);
        nameEditText.setFilters(new InputFilter[] { new MaxWidthInputFilter(getActivity(), (byte) 0) });
        personsCountEditText = (EditText) root.findViewById(R.id.persons_count);
        // Count input is numeric, at most six characters, and passes through NumberInputFilter.
        personsCountEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        personsCountEditText
                .setFilters(new InputFilter[] { new InputFilter.LengthFilter(6),
                		new NumberInputFilter() });
        deleteRoomButton = (Button) root.findViewById(R.id.delete_room);
    }
}
