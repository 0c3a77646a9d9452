/*
 * Builds the answer options of a survey question: each option row has a numbered title, a text
 * field, a media grid for photos and files, and a delete arrow, with an add button as the
 * container's last child. loadView reads the question from the host arguments, and onPrepare may
 * replace its options with a saved answer; rebuildOptions then turns the options list into rows
 * and pairs each row with a new MediaListAdapter in optionGrids. Row i, options.get(i) and
 * optionGrids.get(i) are kept at the same position. Taps on a grid set currentIndex and launch a
 * camera, picture picker or file chooser; onActivityResult adds the chosen file to the row at
 * currentIndex, both in its adapter and in its option's media list. submitData reads the rows back
 * into new option messages on the answer.
 */
package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.logic.transport.data.AppMessage;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.FileChooser;
import cn.rallatra.mforce.ui.view.DialogHelper;
import cn.rallatra.mforce.ui.view.DialogItemListener;
import cn.rallatra.mforce.ui.view.OptionsDialogBuilder;
import cn.rallatra.mforce.utils.FileOpener;
import cn.rallatra.mforce.utils.FilePathUtil;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.widget.base.grid.GridDeleteClickListener;
import cn.rallatra.mforce.widget.base.grid.GridItemClickListener;
import cn.rallatra.mforce.widget.base.grid.MFMediaGrid;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.rallatra.mforce.widget.base.grid.MediaListAdapter;
import cn.rallatra.mforce.widget.base.grid.PlaceholderGridAdapter;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridListener;
import cn.rallatra.mforce.widget.common.membergrid.MemberGridView;
import cn.rallatra.mforce.widget.common.replyexplain.EditTextView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/***
 * Survey question options view.
 */
public class SurveyOptionsView extends Widget implements View.OnClickListener,
                DialogItemListener, MemberGridListener {
    /**
     * Options data.
     */
    private List<MqttMessage> options;

    /**
     * The container that holding options.
     */
    private LinearLayout optionContainer;

    /**
     * Media adapters, one adapter for one option.
     */
    private List<MediaListAdapter> optionGrids;

    /**
     * Whether this view is visible or not.
     */
    private boolean visible = true;

    /**
     * Index of current active grid.
     */
    private int currentIndex;

    /**
     * Layout parameters of the add option button.
     */
    private LinearLayout.LayoutParams itemLayoutParams;

    /**
     * Picture picker dialog.
     */
    private Dialog pickerDialog;

    /**
     * Dialog builder.
     */
    private OptionsDialogBuilder optionsDialogBuilder;

    /**
     * Intent used to pick a picture.
     */
    private Intent pendingIntent;

    /**
     * Whether this question is editable or not.
     */
    private boolean editable;

    /***
     * Add new media to current grid.
     */
    private void addMediaFromFile(Context context, String path) {
        // The picked file is imported first, and the grid and option then use the imported path;
        // an empty result ends the method, so neither the grid nor the option changes.
        String resultPath = ImageUtils.importImage(context, path);
        if (StringUtil.isEmpty(resultPath)) {
            return;
        }

        // The grid entry takes the size from the imported file but the name from the file the user
        // picked.
        File file = new File(resultPath);
        String uri = file.getPath();
        File originalFile = new File(path);
        // currentIndex was set by updateCurrentIndex before the picker was launched, so the result
        // goes to the row the user tapped.
        if (optionGrids != null && optionGrids.size() >= currentIndex) {
            MediaListAdapter adapter = optionGrids.get(currentIndex);
            // The option's media list is changed only when the adapter accepts the photo, so the
            // grid and the option do not drift apart.
            if (adapter.addPhoto(uri,
                ImageDisplay.thumbUrl(uri), file.length(), originalFile.getName(), null, null)) {
                if (optionContainer != null && optionContainer.getChildCount() >= currentIndex) {
                    View child = optionContainer.getChildAt(currentIndex);
                    if (child != null) {
                        MqttMessage item = options.get(currentIndex);
                        if (item != null) {
                            List<AppMessage.Media> media = item.getMedias();
                            // An option without a media list gets a new one, which is stored back
                            // on the option through setMedias below.
                            if (media == null) {
                                media = new ArrayList<AppMessage.Media>();
                            }
                            MFMediaGrid grid = (MFMediaGrid) child.findViewById(R.id.widget_grid);
                            grid.notifyPhotoAdded();

                            // Only the type and the URI are stored here; submitData later builds
                            // the full media entries from the adapter items, not from this list.
                            AppMessage.Media photo = new AppMessage.Media();
                            photo.setType("photo");
                            photo.setFileUri(uri);
                            media.add(photo);
                            options.get(currentIndex).setMedias(media);
                        }
                    }
                }
            }
        }
    }

    /**
     * Update the grid's action flags according to the media count limits.
     */
    private static void updateGridFlags(MediaListAdapter adapter, MFMediaGrid grid) {
        // Counts the items of type 0, 2 and 3 into the total and into separate photo, video and
        // audio counts; items of any other type, such as files, count toward no limit.
        List<MediaItem> items = adapter.getItems();
        int photoCount = 0;
        int videoCount = 0;
        int audioCount = 0;
        int total = 0;
        if (items != null) {
            for (MediaItem item : items) {
                int type = item.getType();
                if (type == 0 || type == 3 || type == 2) {
                    total++;
                    if (type == 0) {
                        photoCount++;
                    } else if (type == 2) {
                        videoCount++;
                    } else if (type == 3) {
                        audioCount++;
                    }
                }
            }
        }

        // Starts from the grid's current flags and only adds bits. For example, a grid with max
        // count 9 that already holds 9 counted items gets bit 64; a per-type maximum of 0 or less
        // skips that type's check.
        int flag = grid.getActionFlags();
        if (total >= grid.getMaxCount()) {
            flag = MFMediaGrid.combineFlags(flag, 64);
        }

        if (grid.getMaxPhotoCount() > 0 && photoCount >= grid.getMaxPhotoCount()) {
            flag = MFMediaGrid.combineFlags(flag, 128);
        }

        if (grid.getMaxVideoCount() > 0 && videoCount >= grid.getMaxVideoCount()) {
            flag = MFMediaGrid.combineFlags(flag, 256);
        }

        if (grid.getMaxAudioCount() > 0 && audioCount >= grid.getMaxAudioCount()) {
            flag = MFMediaGrid.combineFlags(flag, 512);
        }

        // Bit 2 is set on every call, whatever the counts.
        if ((flag & 2) == 0) {
            flag = flag | 2;
        }
        grid.setActionFlags(flag);
    }

    /**
     * Update the current active index
     */
    private void updateCurrentIndex(View grandChild) {
        // sourceView is an item view inside a grid, so its parent is the grid itself. The grid is
        // matched to a row by identity, and if no row matches, currentIndex keeps its old value.
        WidgetHelper.clearCurrentFocus(grandChild);

        MFMediaGrid source = (MFMediaGrid) grandChild.getParent();
        int currentChildCount = optionContainer.getChildCount();
        for (int i = 0; i < currentChildCount; ++i) {
            View current = optionContainer.getChildAt(i);
            if (current != null) {
                MFMediaGrid currentGrid = (MFMediaGrid) current.findViewById(R.id.widget_grid);
                if (source == currentGrid) {
                    currentIndex = i;
                }
            }
        }
    }

    /**
     * Store the text of each option row into its option.
     */
    private void syncOptionTexts() {
        // The last child is the add button, so it is left out; the options size also bounds the
        // loop.
        int rows = optionContainer.getChildCount() - 1;
        // Callers run this before changing the options list, because rebuildOptions refills the
        // text fields from the option contents, and text typed but not yet stored would otherwise
        // be lost.
        for (int i = 0; i < rows && i < options.size(); ++i) {
            EditTextView et = (EditTextView) optionContainer.getChildAt(i).findViewById(R.id.widget_input_text);
            options.get(i).setContent(et.getEditText().getText().toString());
        }
    }

    /**
     * Rebuild the option views. Removes the trailing add button, updates or adds the option views
     * and appends the add button again.
     */
    private void rebuildOptions() {
        WidgetEnvironment env = getHost();
        Context context = env.getContext();
        // The adapters are always recreated and refilled from each option's media, so the earlier
        // adapters are dropped.
        optionGrids = new ArrayList<MediaListAdapter>();
        // A question with no options starts with three empty ones.
        if (options == null || options.isEmpty()) {
            options = new ArrayList<MqttMessage>();
            for (int i = 0; i < 3; ++i) {
                MqttMessage item = new MqttMessage();
                options.add(item);
            }
        }

        if (optionContainer != null) {
            int count = options.size();
            int currentChildCount = optionContainer.getChildCount();
            // Removing the trailing add button first lets child i line up with option i; existing
            // rows are reused by position, and missing rows are inflated.
            if (currentChildCount > 0) {
                optionContainer.removeViewAt(currentChildCount - 1);
            }

            // Update the existed view.
            LayoutInflater inflater = env.getInflater();
            for (int i = 0; i < count; ++i) {
                // Row titles are numbered from 1, so i = 0 gives option 1.
                String tip = context.getString(R.string.widget_survey_list_option_title, i + 1);
                View child = optionContainer.getChildAt(i);
                if (child == null) {
                    child = inflater.inflate(R.layout.widget_multi_survey, optionContainer, false);
                    optionContainer.addView(child);
                }
                TextView textView = (TextView) child.findViewById(R.id.tip);
                textView.setText(tip);
                EditTextView et = (EditTextView) child.findViewById(R.id.widget_input_text);
                // Every row uses the same view ids, so the field does not save its own state; its
                // text comes from the options list instead.
                et.setSaveEnabled(false);

                ImageView arrow = (ImageView) child.findViewById(R.id.widget_form_item_arrow);
                MFMediaGrid grid = (MFMediaGrid) child.findViewById(R.id.widget_grid);
                MediaListAdapter adapter = new MediaListAdapter(context);

                arrow.setOnClickListener(this);
                GridDeleteClickListener listener = new GridDeleteClickListener(grid, adapter, !WidgetHelper.isEditingAppMsg(env));
                adapter.setDeleteListener(listener);
                grid.setPlaceholderAdapter(new PlaceholderGridAdapter());
                grid.setActionsEnabled(true);
                GridItemClickListener gridListener = new GridItemClickListener(context, grid, adapter, this);
                grid.setItemClickListener(gridListener);
                grid.setMediaAdapter(adapter);
                // Each grid starts from flags 17; updateGridFlags later adds the limit bits for
                // media already present.
                grid.setActionFlags(17);

                final ImageView line = (ImageView) child.findViewById(R.id.line);
                // The separator line is shown only under the last option row.
                if (i == count - 1) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }

                // The first two rows never show the delete arrow, so at least two options stay in
                // place.
                if (i >= 0 && i <= 1) {
                    arrow.setVisibility(View.GONE);
                }

                String value = options.get(i).getContent();
                List<AppMessage.Media> media = options.get(i).getMedias();
                // Saved media are put back into the new adapter: "photo" entries through addPhoto
                // and "file" entries through addFile, and entries of other types or with an empty
                // URI are ignored. The limit flags are recomputed only when a photo or a file was
                // seen.
                if (media != null && !media.isEmpty()) {
                    boolean hasFile = false;
                    boolean hasPhoto = false;
                    for (AppMessage.Media m : media) {
                        if (m == null) {
                            continue;
                        }

                        String uri = m.getFileUri();
                        String type = m.getType();
                        if (!StringUtil.isEmpty(uri)) {
                            File file = new File(uri);
                            uri = file.getPath();
                            if ("photo".equals(type)) {
                                if (adapter.addPhoto(uri,
                                    ImageDisplay.thumbUrl(uri), file.length(), file.getName(), null, null)) {
                                    grid.notifyPhotoAdded();
                                }
                                hasPhoto = true;
                            } else if ("file".equals(type)) {
                                hasFile = true;
                                if (adapter.addFile(file.getName(), uri, null, null)) {
                                    grid.notifyFileAdded();
                                }
                            }
                        }
                    }

                    if (hasFile || hasPhoto) {
                        updateGridFlags(adapter, grid);
                    }
                }

                // An empty option shows a numbered hint, for example "option 2" for i = 1, instead
                // of setting any text.
                if (StringUtil.isEmpty(value)) {
                    et.setHint(context.getString(R.string.widget_survey_list_option_hint, i + 1));
                } else {
                    et.getEditText().setText(value);
                }

                // Adapters are appended in row order, which is why later code can use
                // optionGrids.get(i) for child i.
                optionGrids.add(adapter);
            }
        }

        // Add a new button for adding new option.
        WidgetEnvironment env2 = getHost();
        Context context2 = env2.getContext();
        Button newBtn = (Button) env2.getInflater().inflate(R.layout.btn_normal, optionContainer, false);
        newBtn.setBackgroundResource(R.drawable.btn_blue);
        newBtn.setText(R.string.widget_survey_list_new_option);
        newBtn.setOnClickListener(this);

        // The button's layout parameters are built once from dimension resources and reused on
        // later rebuilds.
        if (itemLayoutParams == null) {
            itemLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            itemLayoutParams.topMargin = context2
                    .getResources().getDimensionPixelSize(R.dimen.button_group_space_full_height);
            itemLayoutParams.leftMargin = context2
                    .getResources().getDimensionPixelSize(R.dimen.button_group_space_left);
            itemLayoutParams.rightMargin = context2
                    .getResources().getDimensionPixelSize(R.dimen.button_group_space_right);
        }

        optionContainer.addView(newBtn, itemLayoutParams);
    }

    /**
     * Show the options dialog.
     */
    private synchronized void showOptionsDialog() {
        // Get or build the dialog.
        if (pickerDialog == null) {
            // The dialog is built once and cached. If the helper returns no builder, nothing is
            // shown, and a later call tries again.
            WidgetEnvironment env = getHost();
            OptionsDialogBuilder builder = WidgetHelper.createOptionsDialog(env, this, true);
            if (builder == null) {
                return;
            }

            optionsDialogBuilder = builder;
            Context context = env.getContext();
            Resources res = context.getResources();
            builder.setTitle(res.getString(R.string.widget_options_dialog_title));
            // The items come from the picture array; positions 0 and 1 are handled in
            // onDialogItemClick.
            builder.addItems(res.getStringArray(R.array.get_picture));
            DialogHelper.update(builder);
            pickerDialog = builder.getDialog();
            pickerDialog.setCanceledOnTouchOutside(true);
        }

        // Show the dialog.
        if (!pickerDialog.isShowing()) {
            pickerDialog.show();
        }
    }

    //
    // Methods from Widget
    //
    @Override
    protected final boolean handleBack() {
        // Returns true only for an editable question in which at least one option has non-empty
        // text or at least one media entry; otherwise it returns false.
        if (editable && options != null && !options.isEmpty()) {
            for (MqttMessage option : options) {
                String value = option.getContent();
                List<AppMessage.Media> media = option.getMedias();
                if (!StringUtil.isEmpty(value) || (media != null && !media.isEmpty())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected final View loadView(View view, LayoutInflater inflater, ViewGroup container) {
        // The view is built only once; a view passed back in is returned unchanged.
        if (view == null) {
            Bundle args = getHost().getArguments();
            if (args != null && args.containsKey("question_data")) {
                MqttMessage question = MqttMessage.parse(args.getString("question_data"));
                options = question.getChildren();
                // The visibility flag is compared to "false" ignoring case, and any other value
                // keeps the view visible.
                if ("false".equalsIgnoreCase(question.getVisibleFlag())) {
                    visible = false;
                }
            }

            view = inflater.inflate(R.layout.widget_view_list_with_title, container, false);
            // optionContainer must be set before rebuildOptions, which adds the rows to it.
            optionContainer = (LinearLayout) view.findViewById(R.id.widget_container);

            rebuildOptions();
            if (!visible) {
                view.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // The adapters are cleared, and the cached dialog is released and dismissed, so the next
        // showOptionsDialog builds a new one.
        if (optionGrids != null) {
            optionGrids.clear();
        }

        DialogHelper.release(optionsDialogBuilder);
        optionsDialogBuilder = null;
        if (pickerDialog != null) {
            pickerDialog.dismiss();
            pickerDialog = null;
        }
    }

    /**
     * Set the visibility of the container.
     */
    public final void setContainerVisibility(int visibility) {
        // Shows or hides the whole widget root, not only the option rows.
        final View v = getWidgetRootView();
        v.setVisibility(visibility);
    }

    @Override
    protected final void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (reqCode) {
            // Codes 3002 and 3003 are the ones onDialogItemClick uses for the picker and the
            // camera; pendingIntent from that call helps resolve the file path.
            case 3002:
            case 3003:
                WidgetEnvironment env = getHost();
                final Context context = env.getContext();
                String path = FilePathUtil.getFilePath(context, pendingIntent, data);
                if (StringUtil.isEmpty(path) || !new File(path).exists()) {
                    WidgetHelper.showMessageRes(env, R.string.widget_action_failed);
                    break;
                }
                addMediaFromFile(context, path);
                // The camera file is deleted after the import, because the grid and the option
                // point to the imported path.
                if (reqCode == 3003) {
                    FileUtil.deleteFile(path);
                }
                break;

            case 3021:
                // 3021 comes from the file chooser started in onMemberClick, and the chosen path
                // is read from the "file_path" extra.
                String filePath = data.getStringExtra("file_path");

                // Images from the file chooser go through the same import as picked pictures.
                // Other files are added as files and stored in the option with type "file".
                if (NetworkUtils2.isImageFile(filePath)) {
                    addMediaFromFile(getHost().getContext(), filePath);
                    break;
                }

                if (optionGrids != null && optionGrids.size() >= currentIndex) {
                    MediaListAdapter adapter = optionGrids.get(currentIndex);
                    // Non-image files are added with no explicit name and stored in the option
                    // with type "file", which is the type rebuildOptions reloads through addFile.
                    if (adapter.addFile(null, filePath, null, null)) {
                        if (optionContainer != null && optionContainer.getChildCount() >= currentIndex) {
                            View child = optionContainer.getChildAt(currentIndex);
                            if (child != null) {
                                MqttMessage item = options.get(currentIndex);
                                if (item != null) {
                                    List<AppMessage.Media> media = item.getMedias();
                                    if (media == null) {
                                        media = new ArrayList<AppMessage.Media>();
                                    }
                                    MFMediaGrid grid = (MFMediaGrid) child.findViewById(R.id.widget_grid);
                                    grid.notifyFileAdded();

                                    AppMessage.Media photo = new AppMessage.Media();
                                    photo.setType("file");
                                    photo.setFileUri(filePath);
                                    media.add(photo);
                                    options.get(currentIndex).setMedias(media);
                                }
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected final void onPrepare(WidgetState state) {
        // A saved answer replaces the question's options only when it has at least one child;
        // otherwise the options from loadView stay.
        MqttMessage answer = state.getMessageContent();
        if (answer != null) {
            List<MqttMessage> saved = answer.getChildren();
            if (saved != null && !saved.isEmpty()) {
                options = saved;
                rebuildOptions();
            }
        }
    }

    //
    // Methods from DialogItemListener
    //
    @Override
    public final boolean onDialogItemClick(OptionsDialogBuilder dialog, int position) {
        switch (position) {
            case 0:
                // The intent is kept in pendingIntent, so onActivityResult can use it to find the
                // file path.
                pendingIntent = ImageUtils.createCameraIntent(null);
                WidgetHelper.startIntentForResult(getHost(), pendingIntent, 3003);
                return true;

            case 1:
                pendingIntent = ImageUtils.createImagePickerIntent();
                WidgetHelper.startIntentForResult(getHost(), pendingIntent, 3002);
                return true;

            default:
                break;
        }

        // Positions other than 0 and 1 are left unhandled, and the method returns false.
        return false;
    }

    //
    // Methods from MemberGridListener
    //
    @Override
    public final boolean onMemberClick(MemberGridView gridView, int actionId, View sourceView,
            Object item) {
        WidgetEnvironment env = getHost();
        Context context = env.getContext();
        MediaItem mi = (MediaItem) item;
        // Action 0 opens the picture dialog only when the network is available. Both action 0 and
        // action 4 record the tapped row in currentIndex before any result can come back.
        if (actionId == 0 && NetworkUtils2.isAvailable(context)) {
            showOptionsDialog();
            updateCurrentIndex(sourceView);
        } else if (actionId == 4) {
            updateCurrentIndex(sourceView);
            WidgetHelper.startIntentForResult(env, FileChooser.createIntent(context), 3021);
        } else if (actionId == 9) {
            // An empty id is passed as 0; any other id is parsed as a long.
            String idStr = mi.getId();
            FileOpener.openFile(env, mi.getFileUri(), mi.getThumbUri(), mi.getFileName(), mi.getSize(),
                StringUtil.isEmpty(idStr) ? 0 : Long.parseLong(idStr), 3017);
            return true;
        }

        // Only action 9 reports the click as handled.
        return false;
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean validate) {
        // Without an answer message nothing is submitted, and the method returns false.
        MqttMessage answer = state.getMessageContent();
        if (answer == null) {
            return false;
        }

        if (editable) {
            int currentChildCount = optionContainer.getChildCount();
            List<MqttMessage> ret = new ArrayList<MqttMessage>();
            // Loops over the rows and skips the trailing add button; each row uses the adapter at
            // the same index.
            for (int i = 0; i < currentChildCount - 1; ++i) {
                View child = optionContainer.getChildAt(i);
                EditTextView et = (EditTextView) child.findViewById(R.id.widget_input_text);
                MediaListAdapter adapter = optionGrids.get(i);
                List<MediaItem> items = adapter.getItems();

                MqttMessage option = new MqttMessage();
                List<AppMessage.Media> media = new ArrayList<AppMessage.Media>();

                String text = et.getEditText().getText().toString();
                if (items != null && !items.isEmpty()) {
                    for (MediaItem item : items) {
                        AppMessage.Media m = new AppMessage.Media();
                        m.setFileUri(item.getFileUri());
                        m.setFileName(item.getFileName());
                        m.setSize(item.getSize());
                        m.setType(MultiMediaWidget.mediaTypeName(item.getType()));
                        String id = item.getId();
                        // Items without an id get a random UUID, so each submitted media entry has
                        // an id.
                        if (StringUtil.isEmpty(id)) {
                            id = UUID.randomUUID().toString();
                        }
                        m.setId(id);
                        media.add(m);
                    }
                }

                // An empty row blocks submission only when validating, the view is visible and the
                // property requires a value, and then only for the first two rows, each with its
                // own message; other empty rows are dropped.
                if (validate && media.isEmpty() && StringUtil.isEmpty(text) && visible
                        && WidgetHelper.isNotNullEnabled(getProperty())) {
                    if (i == 0) {
                        WidgetHelper.showMessageRes(getHost(), R.string.widget_question_limit);
                    } else if (i == 1) {
                        WidgetHelper.showMessageRes(getHost(), R.string.widget_multi_media_empty);
                    }
                    if (i == 0 || i == 1) {
                        return false;
                    }
                }

                // A row with no media stores null instead of an empty list.
                if (media.isEmpty()) {
                    media = null;
                }

                option.setContent(text);
                option.setMedias(media);
                // Only rows with text or media are kept. For example, three rows whose third is
                // blank yield two children.
                if (!StringUtil.isEmpty(text) || (media != null && !media.isEmpty())) {
                    ret.add(option);
                }
            }

            answer.setChildren(ret);
        } else {
            // A read-only question clears its children only when validating; otherwise the answer
            // is left as it is.
            if (!editable && validate) {
                answer.setChildren((List<MqttMessage>) null);
            }
        }

        return true;
    }

    @Override
    protected final boolean isModal() {
        return true;
    }

    //
    // Methods from OnClickListener
    //
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_normal:
                // At most six options can exist. Texts are synced before the new empty option is
                // added, so the rebuild keeps what the user typed.
                if (options != null && options.size() < 6) {
                    syncOptionTexts();
                    MqttMessage option = new MqttMessage();
                    options.add(option);
                    rebuildOptions();
                } else {
                    WidgetHelper.showMessageRes(getHost(), R.string.widget_survey_list_count_over_limit);
                }
                break;

            case R.id.widget_form_item_arrow:
                ImageView source = (ImageView) view;
                int currentChildCount = optionContainer.getChildCount();
                // The row is found by comparing the clicked arrow with each row's arrow by
                // identity.
                for (int i = 0; i < currentChildCount; ++i) {
                    View current = optionContainer.getChildAt(i);
                    if (current != null) {
                        ImageView currentArror = (ImageView) current.findViewById(R.id.widget_form_item_arrow);
                        if (source == currentArror) {
                            currentIndex = i;
                        }
                    }
                }

                if (options != null && options.size() > currentIndex) {
                    syncOptionTexts();
                    // The option and its row are removed together before the rebuild, which
                    // renumbers the remaining titles and hints.
                    options.remove(currentIndex);
                    optionContainer.removeViewAt(currentIndex);
                    rebuildOptions();
                }
                break;

            default:
                break;
        }
    }

    //
    // Other methods
    //

    /**
     * Set whether this view is editable or not.
     */
    public final void setEditable(boolean flag) {
        // The flag decides whether handleBack reports unsaved content and whether submitData
        // collects the rows or clears the children.
        editable = flag;
    }
}
