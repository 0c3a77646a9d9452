/*
 * Shows the meeting rooms of one app, fetched with a type 3007 message and filled in when the
 * reply reaches onResult. The all-meeting argument picks one of two modes. One is a selectable
 * single-choice list with an action header and an add footer, where a tap returns the room to the
 * caller and a long press opens an edit dialog. The other is a read-only list framed by padding
 * views. Adding and editing run in other activities, whose results either return a room or reload
 * the list.
 */
package cn.rallatra.mforce.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.AddressSchedule;
import cn.rallatra.mforce.logic.transport.data.MeetingRoom;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.GsonHolder;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.soldalix.mforce.R;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class MeetingRoomListFragment extends DualPanelFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        DialogItemListener, ResultListener2 {

    /**
     * Argument keys, also used by the click listeners to start another copy of this list.
     */
    static final String KEY_APP_ID = "appId";
    static final String KEY_ALL_MEETING = "all_meeting";
    /**
     * Keys used both for the incoming preselected room and for the result returned to the caller.
     */
    private static final String KEY_ROOM_ID = "room_id";
    private static final String KEY_ROOM_NAME = "room_name";

    private ListView listView;
    private View headerView;
    private View footerView;
    private View topPaddingView;
    private View bottomPaddingView;

    private MeetingRoomAdapter adapter;
    /**
     * Package-visible so the click listeners can pass it on to the screens they start.
     */
    String appId;
    private boolean allMeeting;

    /**
     * Latest reply's rooms; null until a reply arrives, or after content fails to parse and no
     * schedules follow.
     */
    private List<MeetingRoom> rooms;

    private OptionsDialogBuilder optionsDialogBuilder;
    private Dialog dialog;

    private MessageSender loader;

    /**
     * Room last long-pressed, read when the dialog's edit item is picked.
     */
    private MeetingRoom selectedRoom;

    /**
     * Preselected room, matched by id or name against the loaded list to set the checked row.
     */
    private String roomId;
    private String roomName;

    /**
     * Puts every value in the arguments bundle so it survives fragment re-creation; onCreate reads
     * them back.
     */
    public static MeetingRoomListFragment newInstance(String appId, boolean allMeeting, String roomId, String roomName) {
        MeetingRoomListFragment fragment = new MeetingRoomListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_APP_ID, appId);
        args.putBoolean(KEY_ALL_MEETING, allMeeting);
        args.putString(KEY_ROOM_ID, roomId);
        args.putString(KEY_ROOM_NAME, roomName);
        fragment.setArguments(args);
        return fragment;
    }

    public MeetingRoomListFragment() {
    }

    /**
     * Builds the dialog once and reuses it on later long presses; if the helper returns no
     * builder, nothing is shown. Item clicks come back to onDialogItemClick, which compares
     * builders to recognise this dialog.
     */
    private synchronized void showOptionsDialog() {
        if (dialog == null) {
            OptionsDialogBuilder optionsDialogBuilder = DialogHelper.create(getActivity(), this, true);
            if (optionsDialogBuilder == null) {
                return;
            }
            this.optionsDialogBuilder = optionsDialogBuilder;
            
            Resources res = getActivity().getResources();
            optionsDialogBuilder.setTitle(res.getString(R.string.widget_options_dialog_title));
            String[] items = res.getStringArray(R.array.widget_meeting_room_list_edit);
            optionsDialogBuilder.addItems(items);
            DialogHelper.update(optionsDialogBuilder);
            dialog = optionsDialogBuilder.getDialog();
            dialog.setCanceledOnTouchOutside(true);
        }
        // A long press while the dialog is already open does not show it again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void returnRoomResult(String roomId, String roomName) {
        Intent result = new Intent();
        result.putExtra(KEY_ROOM_ID, roomId);
        result.putExtra(KEY_ROOM_NAME, roomName);
        finishWithResult(result);
    }

    private void loadRooms() {
        MqttMessage message = new MqttMessage();
        message.setAppId(appId);
        message.setType("3007");
        NetworkUtils2.fillCommonParams(message);
        // Only the all-meeting mode marks the request's sender as All.
        if (allMeeting) {
            message.setFromUserId("All");
        }
        // One sender, with a progress dialog and this fragment as listener, is kept for the view's
        // lifetime and destroyed in onDestroyView.
        if (loader == null) {
            loader = new MessageSender(getActivity(), new ProgressDialogCallback(getActivity()), this);
        }
        loader.sendAndNotify(message, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTextViewRes(view, R.string.meeting_room_list_title);
        TextView button = UiUtils.setupTitleLeftBack(view, this);
        button.setText(R.string.back);

        listView = (ListView) view.findViewById(R.id.list);
        LayoutInflater inflater = getLayoutInflater(savedInstanceState);
        // Click and long-click listeners are only set in the all-meeting mode, so the read-only
        // list ignores taps.
        if (allMeeting) {
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(this);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            headerView = inflater.inflate(R.layout.list_button_item, listView, false);
            TextView key = (TextView) headerView.findViewById(R.id.key);
            key.setText(R.string.meeting_room_list_action_view_using);
            headerView.findViewById(R.id.item).setOnClickListener(new ViewUsingClickListener(this));

            footerView = inflater.inflate(R.layout.list_button_item, listView, false);
            // Top padding starts at zero; onResult adds page padding once rooms arrive, spacing
            // the footer from the last row.
            footerView.setPadding(footerView.getPaddingLeft(), 0, footerView.getPaddingRight(), footerView.getPaddingBottom());
            key = (TextView) footerView.findViewById(R.id.key);
            key.setText(R.string.meeting_room_list_action_add);
            footerView.findViewById(R.id.item).setOnClickListener(new AddRoomClickListener(this));
        } else {
            topPaddingView = inflater.inflate(R.layout.top_padding_for_listview, listView, false);
            bottomPaddingView = inflater.inflate(R.layout.bottom_padding_for_listview, listView, false);
        }

        // Each mode adds one non-selectable header and one footer, so positions from list
        // callbacks are offset by the header count.
        if (headerView != null) {
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            listView.addHeaderView(headerView, null, false);
        } else if (topPaddingView != null) {
            listView.addHeaderView(topPaddingView, null, false);
        }
        if (footerView != null) {
            footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            listView.addFooterView(footerView, null, false);
        } else if (bottomPaddingView != null) {
            listView.addFooterView(bottomPaddingView, null, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        appId = args.getString(KEY_APP_ID);
        // A missing flag means the all-meeting mode.
        allMeeting = args.getBoolean(KEY_ALL_MEETING, true);
        roomId = args.getString(KEY_ROOM_ID);
        roomName = args.getString(KEY_ROOM_NAME);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here because it needs listView from onViewCreated and allMeeting from onCreate;
        // the load starts only after the adapter is attached, so the reply has an adapter to fill.
        adapter = new MeetingRoomAdapter(getActivity(), allMeeting);
        listView.setAdapter(adapter);
        loadRooms();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pref_list_view, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sender, dialog and builder are dropped here and rebuilt lazily if the view is created
        // again.
        if (loader != null) {
            loader.destroy();
            loader = null;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (optionsDialogBuilder != null) {
            optionsDialogBuilder.release();
            optionsDialogBuilder = null;
        }

        // Any exception from clearing is swallowed so teardown continues.
        if (rooms != null) {
            try {
                rooms.clear();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onResult(MessageSender messageSender, String reqId, String messageBody) {
        // The do-while(true) is only a block to leave with break; every path breaks during the
        // first pass.
        MqttMessage message = MqttMessage.parse(messageBody);

        do {
            if (message == null) {
                break;
            }
            // A nested recipients message, when present, replaces the outer one as the source of
            // content and schedules.
            MqttMessage child = WidgetHelper.getRecipients(message);
            if (child != null) {
                message = child;
            }
            String content = message.getContent();
            // Empty content keeps the previous rooms; JSON that fails to parse sets rooms to null
            // before the schedule step.
            if (!StringUtil.isEmpty(content)) {
                Gson gson = GsonHolder.getGsonExcludeStatic();
                Type type = new MeetingRoomListTypeToken(this).getType();
                try {
                    rooms = gson.fromJson(content, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    rooms = null;
                }
            }

            // Address schedules, when present, replace any parsed rooms. Each becomes a room named
            // by its address, with its start and end stored as create and last-modify times, which
            // the adapter shows as the time range. Two schedules give two rows, whatever the
            // content held.
            List<AddressSchedule> list = message.getAddressDates();
            if (list != null && !list.isEmpty()) {
                if (rooms == null) {
                    rooms = new ArrayList<MeetingRoom>();
                } else {
                    rooms.clear();
                }
                for (AddressSchedule schedule : list) {
                    MeetingRoom room = new MeetingRoom();
                    room.setName(schedule.getAddress());
                    room.setCreateTime(schedule.getStartTime());
                    room.setLastModifyTime(schedule.getEndTime());
                    rooms.add(room);
                }
            }

            adapter.setItems(rooms);
            adapter.notifyDataSetChanged();

            // Gives the add footer top spacing once at least one room is listed.
            if (rooms != null && !rooms.isEmpty() && footerView != null) {
                int padding = getResources().getDimensionPixelSize(R.dimen.page_padding_top);
                footerView.setPadding(footerView.getPaddingLeft(), padding,
                        footerView.getPaddingRight(), footerView.getPaddingBottom());
            }

            // Only the selectable mode with a non-empty list looks for a preselected row.
            if (!allMeeting || rooms == null || rooms.isEmpty()) {
                break;
            }

            // Check the room that was passed in as the current selection.
            int headerCount = listView.getHeaderViewsCount();
            int i = 0;
            for (MeetingRoom room : rooms) {
                if (StringUtil.equalsNonNull(roomId, room.getId())
                        || StringUtil.equalsNonNull(roomName, room.getName())) {
                    // List positions count the header, so with one header the first room sits at
                    // position 1. The first room whose id or name matches is checked, then the
                    // search stops.
                    int pos = headerCount + i;
                    listView.setItemChecked(pos, true);
                    break;
                }
                i++;
            }
            break;
        } while (true);
    }

    @Override
    public boolean onDialogItemClick(OptionsDialogBuilder optionsDialogBuilder, int index) {
        // Handles only the edit item at index 0 of this fragment's own dialog. It opens the editor
        // for the long-pressed room under request code 1, so a saved edit reloads the list;
        // returning true marks the click consumed.
        if (optionsDialogBuilder == this.optionsDialogBuilder) {
            switch (index) {
                case 0:
                    if (selectedRoom != null) {
                        Intent intent = EditMeetingRoom.createIntentWithRoom(getActivity(),
                                appId, selectedRoom);
                        startActivityForResult(intent, 1);
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows give a negative data position and are ignored; getItemAtPosition still takes
        // the raw list position, headers included.
        int dataPosition = position;
        if (parent instanceof ListView) {
            dataPosition -= ((ListView) parent).getHeaderViewsCount();
        }
        if (dataPosition < 0) {
            return;
        }
        MeetingRoom room = (MeetingRoom) parent.getItemAtPosition(position);
        if (room != null) {
            // A tap ends this screen with the room's id and name as the result.
            returnRoomResult(room.getId(), room.getName());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int dataPosition = position;
        if (parent instanceof ListView) {
            dataPosition -= ((ListView) parent).getHeaderViewsCount();
        }
        if (dataPosition < 0) {
            return false;
        }
        // Returning true only when the dialog is shown keeps the long press from also counting as
        // a click.
        MeetingRoom room = (MeetingRoom) parent.getItemAtPosition(position);
        if (room != null) {
            selectedRoom = room;
            showOptionsDialog();
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the add-room editor: if this fragment has a target request code of zero or
        // more, the new room from the meeting_room extra is returned at once. Request 1 is an edit
        // and reloads the list. Other codes and non-OK results go to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0: {
                    do {
                        int requestCode2 = getTargetRequestCode();
                        if (requestCode2 < 0) {
                            break;
                        }

                        MeetingRoom room = (MeetingRoom) data.getSerializableExtra("meeting_room");
                        returnRoomResult(room.getId(), room.getName());
                    } while (false);
                    break;
                }
                case 1:
                    loadRooms();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
