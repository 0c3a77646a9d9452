/*
 * Base for screens that edit a message made of text plus a grid of media, voice, file and location
 * items, keyed by the app id and message id passed in the arguments. onViewCreated ties an
 * MFEditableMediaGrid to a MediaListAdapter and registers this fragment as the grid's listener,
 * callback and host. Picker, camera and file results then come back through onActivityResult and
 * are handed to the grid. Subclasses fill in existing content with bindMedia, check it with
 * validateInput and send it with submitData, which creates the MessageSender that onDestroyView
 * destroys.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.android.framework.util.UiUtil;
import cn.rallatra.mforce.logic.db.MsgFile;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.ProgressDialogFragment;
import cn.rallatra.mforce.utils.MessageSender;
import cn.rallatra.mforce.utils.ProgressDialogCallback;
import cn.rallatra.mforce.utils.ResultListener2;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.EditableMediaGridAdapter;
import cn.rallatra.mforce.widget.base.grid.EditableMediaViewFactory;
import cn.rallatra.mforce.widget.base.grid.GridDeleteClickListener;
import cn.rallatra.mforce.widget.base.grid.MFEditableMediaGrid;
import cn.rallatra.mforce.widget.base.grid.MediaActionListener;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.rallatra.mforce.widget.base.grid.MediaListAdapter;
import cn.rallatra.mforce.widget.base.grid.OnItemDeleteListener;
import cn.rallatra.mforce.widget.base.grid.ResultCallback;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.soldalix.mforce.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MediaEditFragment extends ProgressDialogFragment implements
        View.OnClickListener, ResultListener2, OnItemDeleteListener,
        ResultCallback, MediaActionListener,
        MemberGridListener {

    private EditText inputText;

    private MFEditableMediaGrid mediaGrid;

    private MediaListAdapter mediaAdapter;

    /**
     * The type 4 item seen in bindMedia; its description becomes the input text.
     */
    private MsgFile headerItem;

    private String msgId;

    private String appId;

    private boolean dirty;

    /**
     * Made by the first submitData and kept for later sends; onDestroyView destroys it and sets it
     * back to null.
     */
    private MessageSender transportHelper;

    /**
     * Writes the ids under the keys onCreate reads back, and returns the same bundle.
     */
    protected static Bundle putIds(Bundle intent,
            String appId, String msgId) {
        intent.putString("app_id", appId);
        intent.putString("msg_id", msgId);
        return intent;
    }

    /**
     * validateInput only checks the text when the input is visible, so subclasses that need text
     * call this.
     */
    protected final void showInput() {
        this.inputText.setVisibility(View.VISIBLE);
    }

    /**
     * Returns false for every tap, leaving the grid to handle it.
     */
    @Override
    public final boolean onMemberClick(MemberGridView view, int index, View v,
            Object data) {
        return false;
    }

    /**
     * Only the grid's delete button is handled. Its tag holds the item's view, and that view's
     * grid position gives the MediaItem removed from the adapter's list.
     */
    @Override
    public final void onItemDelete(View v) {
        switch (v.getId()) {
            case R.id.widget_grid_delete:
                Object tag = v.getTag();
                int pos = this.mediaGrid.getPositionForView((View) tag);
                MediaItem item = (MediaItem) this.mediaGrid
                        .getItemAtPosition(pos);
                if (item != null) {
                    List<MediaItem> mediaItems = this.mediaAdapter.getItems();
                    if (mediaItems != null && !mediaItems.isEmpty())
                        mediaItems.remove(item);
                }
                break;
        }
    }

    /**
     * The sender is created once, with a progress dialog callback and this fragment as its result
     * listener, and later calls reuse it.
     */
    protected final void submitData(MqttMessage data) {
        if (this.transportHelper == null) {
            ProgressDialogCallback progressCallback = new ProgressDialogCallback(
                    getActivity());
            this.transportHelper = new MessageSender(getActivity(),
                    progressCallback, this);
        }
        this.transportHelper.sendDirectly(data);
    }

    /**
     * Receives the send result; it is empty here so subclasses can override it.
     */
    @Override
    public void onResult(MessageSender helper, String result, String detail) {
    }

    /**
     * Passes the result data on to the grid's sendMedia.
     */
    @Override
    public final void onResult(Object data) {
        this.mediaGrid.sendMedia(data);
    }

    /**
     * Routes each item by type: 4 fills the input text and becomes headerItem, 1 and 7 go in as
     * media, 0 and 5 as voice, 3 and 6 as files, and 2 and 8 as locations. Other types are
     * skipped, and if two type 4 items appear, the last one wins. Each kind sets its own flag, so
     * after the loop the grid is told once per kind, while location items set no flag. For
     * example, one type 1 item and one type 3 item lead to addMedia, addFile, onItemsUpdated and
     * then onItemsChanged.
     */
    protected void bindMedia(ArrayList<MsgFile> mediaList) {
        if (mediaList != null && !mediaList.isEmpty()) {
            boolean mediaDirty = false;
            boolean fileDirty = false;
            boolean audioDirty = false;
            String text = null;
            Iterator<MsgFile> itemIterator = mediaList.iterator();
            while (itemIterator.hasNext()) {
                MsgFile item = itemIterator.next();
                int type = item.getType();
                String fileUri = item.getRemoteUri();
                String previewUri = item.getDesc();
                String name = item.getFileName();
                long size = item.getLength();
                String id = item.getAId();
                switch (type) {
                    case 4:
                        text = previewUri;
                        this.headerItem = item;
                        break;
                    case 1:
                    case 7:
                        this.mediaAdapter.addMedia(fileUri, size, name, id, previewUri);
                        mediaDirty = true;
                        break;

                    case 0:
                    case 5:

                        this.mediaAdapter.addVoice(fileUri, null, size, name, id, previewUri);
                        audioDirty = true;
                        break;
                    case 3:
                    case 6:
                        this.mediaAdapter.addFile(name, fileUri, id, previewUri);
                        fileDirty = true;
                        break;

                    case 2:
                    case 8:
                        this.mediaAdapter.addLocation(fileUri, size, name, id, previewUri);
                        break;

                }

            }
            // Leaves the input as it was when no type 4 item was present.
            if (text != null)
                this.inputText.setText(text);
            if (audioDirty)
                this.mediaGrid.clearRemoveFlag();
            if (fileDirty)
                this.mediaGrid.onItemsUpdated();
            if (mediaDirty)
                this.mediaGrid.onItemsChanged();
        }
    }

    protected final void showMediaGrid() {
        this.mediaGrid.setVisibility(View.VISIBLE);
    }

    protected final EditText getInputText() {
        return this.inputText;
    }

    protected final MediaListAdapter getMediaAdapter() {
        return this.mediaAdapter;
    }

    protected final String getAppId() {
        return this.appId;
    }

    protected final String getMsgId() {
        return this.msgId;
    }

    protected String getTitleText() {
        return "";
    }

    protected final MsgFile getHeaderItem() {
        return this.headerItem;
    }

    /**
     * Request code 0 matches the picker branch of onActivityResult.
     */
    @Override
    public final void onPickImageChosen() {
        this.mediaGrid.launchPickImage(0);
    }

    @Override
    public final void onTakePhotoChosen() {
        // Request code 1 matches the camera branch of onActivityResult.
        this.mediaGrid.launchCapture(1);
    }

    @Override
    public final void onImportFailed() {
    }

    /**
     * This fragment responds to the dismiss callback by opening the file chooser.
     */
    @Override
    public final void onDismiss() {
        this.mediaGrid.launchFileChooser();
    }

    /**
     * Only OK results reach the grid; other results are dropped, and the superclass is not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    this.mediaGrid.onPickerResult(resultCode, data);
                    break;
                case 1:
                    this.mediaGrid.onCameraResult(resultCode, data);
                    break;
                case 2:
                    this.mediaGrid.onFilePickResult(resultCode, data);
                    break;
            }
        }
    }

    /**
     * Back is ignored unless the fragment is attached and not being removed, and the soft keyboard
     * is hidden before leaving; the right button runs onConfirm.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_btn:
                if (isAdded() && !isRemoving()) {
                    UiUtil.hideSoftInput(getActivity(), getView());
                    getActivity().onBackPressed();
                }
                break;
            case R.id.title_right_btn:
                onConfirm();
        }
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void onConfirm() {
    }

    /**
     * Returns true when the visible parts hold content; otherwise it reports an error message
     * through onResult and returns false. With the input and grid both visible, either text or one
     * item is enough. With only the input visible the text must be non-empty, and with only the
     * grid visible it needs one item. With neither visible it passes, and before onViewCreated it
     * returns false without reporting.
     */
    protected final boolean validateInput() {
        boolean valid = false;
        EditText inputText = this.inputText;
        MFEditableMediaGrid mediaGrid = this.mediaGrid;
        MediaListAdapter mediaAdapter = this.mediaAdapter;
        if (inputText != null && mediaGrid != null && mediaAdapter != null) {
            boolean showInput = inputText.getVisibility() == View.VISIBLE;
            boolean showGrid = this.mediaGrid.getVisibility() == View.VISIBLE;
            boolean bothVisible = showInput && showGrid;
            String text = inputText.getText().toString();
            MediaItem[] items = mediaAdapter.getItemArray();

            String errMsg = getString(R.string.base_edit_content_err_empty_input);
            // A true value means the required content is missing.
            boolean complete = false;
            if (bothVisible) {
                complete = StringUtil.isEmpty(text)
                        && (items == null || items.length <= 0);
            } else {
                // When the text is empty, the input's hint replaces the default message if it has
                // one; for example, an empty field with the hint "Enter a title" reports "Enter a
                // title".
                if (showInput) {
                    complete = StringUtil.isEmpty(text);
                    if (complete) {
                        CharSequence hint = inputText.getHint();
                        if (hint != null && hint.length() > 0)
                            errMsg = hint.toString();
                    }
                } else {
                    if (showGrid)
                        complete = items == null || items.length <= 0;
                }
            }

            if (complete) {
                onResult(errMsg);
            } else
                valid = true;
        }
        return valid;
    }

    protected final void markSaved() {
        this.dirty = false;
    }

    /**
     * Missing keys leave appId and msgId null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle intent = getArguments();
        if (intent != null) {
            if (intent.containsKey("app_id"))
                this.appId = intent.getString("app_id");
            if (intent.containsKey("msg_id"))
                this.msgId = intent.getString("msg_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_media, container, false);
    }

    /**
     * Frees the adapter, clears the grid's selection and shuts the sender down, so a later view
     * starts with a new sender.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.mediaAdapter != null)
            this.mediaAdapter.release();

        if (this.mediaGrid != null) {
            this.mediaGrid.resetMediaSelection();
            this.mediaGrid.refreshMedia();
        }

        if (this.transportHelper != null) {
            this.transportHelper.destroy();
            this.transportHelper = null;
        }
    }

    /**
     * Clears the grid's media selection each time the fragment stops, not only when its view is
     * destroyed.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.mediaGrid.resetMediaSelection();
    }

    /**
     * The adapter is built before the delete listener, view factory and grid adapter, which all
     * take it. The grid holds at most 25 items and sends its listener, callback and host events to
     * this fragment.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        UiUtils.findTitleTextView(v).setText(getTitleText());
        UiUtils.setupTitleLeftBack(v, this).setText(R.string.cancel);
        UiUtils.setupTitleRightImageButton(v, this, R.drawable.ic_ok);
        this.inputText = ((EditText) v.findViewById(R.id.input_text));
        this.mediaGrid = ((MFEditableMediaGrid) v.findViewById(R.id.media_grid));
        this.mediaAdapter = new MediaListAdapter(getActivity());
        GridDeleteClickListener deleteListener = new GridDeleteClickListener(
                this.mediaGrid, this.mediaAdapter, false);

        deleteListener.setDeleteListener(this);
        this.mediaAdapter.setDeleteClickListener(deleteListener);
        this.mediaGrid.setExpanded(true);
        this.mediaGrid.setViewFactory(new EditableMediaViewFactory(this.mediaGrid,
                this.mediaAdapter));
        EditableMediaGridAdapter adapter = new EditableMediaGridAdapter(
                getActivity(), this.mediaGrid, this.mediaAdapter, this);
        adapter.setEditable(true);
        this.mediaGrid.setGridAdapter(adapter);
        this.mediaGrid.setUploader(this.mediaAdapter);
        this.mediaGrid.setMaxCount(25);
        this.mediaGrid.setListener(this);
        this.mediaGrid.setCallback(this);
        this.mediaGrid.setHost(this);
    }
}
