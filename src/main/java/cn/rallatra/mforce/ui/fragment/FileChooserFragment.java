/*
 * Browses the external storage root or /system as a list, either to pick a file or, when a file
 * name is given, to choose the directory to save it in. listDirectory fills FileListAdapter with
 * directories, then files, plus a parent entry below the roots. Tapping a directory pushes a
 * PathHistoryEntry with the current scroll position; isSelectable pops it to go back up and
 * restore that position. currentDir tracks the directory a save would target. Results leave
 * through finishWithResult with a file_path extra, and switching between the two root tabs clears
 * the history.
 */
package cn.rallatra.mforce.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.utils.ListableFragment;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.TimeFormatUtil;
import cn.rallatra.mforce.utils.UiUtils;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

public final class FileChooserFragment extends DualPanelFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, ListableFragment {

    /**
     * 1 selects a file and 2 saves; onCreate reads it from the arguments, with 1 as the default.
     */
    private int mode;

    private ListView fileList;

    private FileListAdapter adapter;

    private View emptyView;

    /**
     * True while the storage tab is active; the tab handlers act only when it changes.
     */
    private boolean onSdcard;

    private LinearLayout bottomBar;

    private Button confirmButton;

    private TextView systemTab, sdcardTab;

    private View backBar;

    /**
     * One entry per tapped directory, holding its path and the list scroll position at tap time.
     * Created once per instance, so it outlives view re-creation.
     */
    private Stack<PathHistoryEntry> history;

    private String sdcardPath;

    /**
     * Name of the file being saved, or null when picking. Non-null makes the right button save
     * with an overwrite check and makes file taps do nothing.
     */
    private String fileName;

    /**
     * Only 1 enables filtering; onCreate defaults it to -1.
     */
    private int filterType;

    /**
     * Directory a save would target. It is set on tapping a directory, moved up by isSelectable,
     * and starts at the storage root in mode 2.
     */
    private File currentDir;

    public static FileChooserFragment newInstance(int mode) {

        FileChooserFragment fragment = new FileChooserFragment();

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        fragment.setArguments(args);

        return fragment;
    }

    public static FileChooserFragment newInstance(int mode, int filterType) {

        FileChooserFragment fragment = new FileChooserFragment();

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("file_filter_type", filterType);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Builds on the mode-only instance and adds the file name and length to its arguments bundle.
     */
    public static FileChooserFragment newInstance(int mode, String fileName,
            long fileLength) {

        FileChooserFragment fragment = newInstance(mode);

        Bundle args = fragment.getArguments();
        args.putString("file_name", fileName);
        args.putLong("file_length", fileLength);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Does nothing for a path that does not exist. It empties the list when the directory cannot
     * be listed, i.e. when listFiles returns null.
     */
    private void listDirectory(String directory) {

        File root = new File(directory);
        if (root.exists()) {

            File[] files = root.listFiles();
            if (files == null) {
                adapter.setItems((List<FileItem>) null);
                adapter.notifyDataSetChanged();
                return;
            }

            List<FileItem> dirs = new ArrayList<FileItem>();
            List<FileItem> fils = new ArrayList<FileItem>();

            // An exception part-way keeps the entries gathered so far, and the list is still shown
            // with them.
            try {
                for (File inFile : files) {
                    long timeMillis = inFile.lastModified();
                    // Hidden entries are skipped for both directories and files.
                    if (inFile.isDirectory() && !inFile.isHidden()) {
                        // type 0: directory
                        dirs.add(new FileItem(TimeFormatUtil
                                .formatDateTimeMillis(timeMillis), inFile
                                .getName(), inFile.getAbsolutePath(),
                                0));
                    } else if (!inFile.isDirectory() && !inFile.isHidden()) {

                        // filter type 1 skips the files matched by the filter
                        if (filterType == 1) {

                            if (NetworkUtils2.isFilteredFile(inFile.getPath())) {
                                continue;
                            }

                        }
                        // type 2: file
                        fils.add(new FileItem(TimeFormatUtil
                                .formatDateTimeMillis(timeMillis)
                                + "\t"
                                + NetworkUtils2.formatFileSize(inFile.length()),
                                inFile.getName(), inFile.getAbsolutePath(),
                                2));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each group is sorted on its own by FileItem's natural order. Files are then
            // appended, so every directory comes first.
            Collections.sort(dirs);
            Collections.sort(fils);

            dirs.addAll(fils);

            // The parent entry goes at index 0 unless the directory is named like the storage root
            // or "system", or has no parent. E.g. /system/app gets an entry leading to /system,
            // but /system itself gets none.
            if (!root.getName().equalsIgnoreCase(
                    Environment.getExternalStorageDirectory().getName())) {
                if (!root.getName().equalsIgnoreCase("system")) {
                    if (root.getParentFile() != null) {
                        // type 1: return to parent directory
                        dirs.add(0, new FileItem("",
                                getString(R.string.file_return, root.getName()),
                                root.getParent(), 1));
                    }
                }
            }

            String tmpPath = root.getPath();

            // The back bar is hidden at the storage root and at /system, and always shown when
            // saving a named file.
            if ((sdcardPath != null && sdcardPath.equals(tmpPath))
                    || "/system".equals(tmpPath)) {

                backBar.setVisibility(View.GONE);

            } else {

                backBar.setVisibility(View.VISIBLE);
            }

            if (fileName != null) {

                backBar.setVisibility(View.VISIBLE);
            }

            adapter.setItems(dirs);
            adapter.notifyDataSetChanged();
            // Scrolls back to the top for the new listing.
            fileList.setSelectionAfterHeaderView();
        }

    }

    /**
     * Wraps the path in the file_path extra; both ConfirmSelectListener and the direct save branch
     * end here.
     */
    void finishWithPath(String filePath) {

        Intent data = new Intent();
        data.putExtra("file_path", filePath);
        finishWithResult(data);
    }

    private void updateTabs() {
        if (onSdcard) {
            systemTab.setSelected(false);
            sdcardTab.setSelected(true);
        } else {
            systemTab.setSelected(true);
            sdcardTab.setSelected(false);
        }
    }

    /**
     * Null in picking mode until a directory is tapped; mode 2 starts it at the storage root.
     */
    public final String getSelectedPath() {
        return currentDir != null ? currentDir.getAbsolutePath() : null;
    }

    /**
     * Steps back one directory. It returns true after listing the parent of the popped entry and
     * restoring the saved scroll position. It returns false when history is empty, or when the
     * popped path is named like a root or has no parent; that last case also sets the result to
     * cancelled. E.g. after tapping storage/a and then storage/a/b, one call lists storage/a
     * scrolled as it was when b was tapped.
     */
    @Override
    public final boolean isSelectable() {

        if (!history.isEmpty()) {

            PathHistoryEntry entry = history.pop();
            if (entry != null) {

                long now = SystemClock.uptimeMillis();
                // cancel previous touch event
                fileList.dispatchTouchEvent(MotionEvent.obtain(now, now,
                        MotionEvent.ACTION_CANCEL, 0, 0, 0));

                currentDir = new File(entry.getPath());

                if (currentDir.getName().equals(
                        Environment.getExternalStorageDirectory().getName())
                        || currentDir.getName().equals("system")
                        || currentDir.getParentFile() == null) {
                    getActivity().setResult(Activity.RESULT_CANCELED);
                } else {

                    String path = currentDir.getParent();
                    listDirectory(path);
                    // currentDir moves to the parent, so a save targets the directory now shown.
                    currentDir = new File(path);

                    fileList.setSelectionFromTop(entry.getPosition(),
                            entry.getOffset());

                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Without mounted external storage nothing is listed and the empty view shows; sdcardPath
        // stays null, so the storage tab lists nothing either.
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            sdcardPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            // mode 2: save
            if (mode == 2) {
                currentDir = new File(sdcardPath);
            }
            listDirectory(sdcardPath);
        }
    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {

        case R.id.title_left_btn:
            this.getActivity().onBackPressed();
            break;

        case R.id.title_right_btn:

            // When saving, a name already present in the current listing asks for confirmation
            // first. The confirm button finishes with the same path as the direct branch.
            if (fileName != null) {
                if (adapter.containsName(fileName)) {

                    AlertDialog dialog = UiUtils
                            .createDialog(getActivity());
                    dialog.setTitle(R.string.tip);
                    dialog.setMessage(getString(R.string.file_tip));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                            getString(R.string.cancel),
                            (DialogInterface.OnClickListener) null);
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.ok), new ConfirmSelectListener(
                                    this));
                    dialog.show();
                } else {
                    finishWithPath(getSelectedPath());
                }
            } else {
                // Without a file name the button just finishes the activity.
                getActivity().finish();
            }

            break;

        case R.id.system:

            if (onSdcard) {

                onSdcard = false;

                updateTabs();

                // History is cleared on a tab switch, so going back never crosses into the other
                // root.
                history.clear();
                listDirectory("/system");
            }

            break;

        case R.id.sdcard:

            if (!onSdcard) {

                onSdcard = true;

                updateTabs();

                history.clear();
                if (sdcardPath != null) {
                    listDirectory(sdcardPath);
                }
            }

            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Arguments are required here; every newInstance variant sets them.
        this.mode = args.getInt("mode", 1);

        this.fileName = args.getString("file_name");
        this.filterType = args.getInt("file_filter_type", -1);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.file_chooser, container, false);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
            int position, long id) {

        // No header views are added to this list, so the position indexes the adapter directly.
        FileItem entry = adapter.getEntry(position);

        switch (entry.getType()) {

        // directory
        case 0:

            currentDir = new File(entry.getPath());
            // Net effect of this arithmetic: delta is 0, the count difference is 0 and the header
            // terms cancel. The saved position is the first visible position, raised to 1 when
            // that is 0. E.g. first visible 0 saves position 1 with the top of child 1; first
            // visible 5 saves position 5 with the top of child 0.
            int delta = 0, pos1 = fileList.getFirstVisiblePosition(), dataCount = adapter
                    .getCount();
            if (pos1 == 0) {
                pos1++;
            }
            pos1 += (dataCount - adapter.getCount());
            pos1 -= fileList.getHeaderViewsCount();
            pos1 += fileList.getHeaderViewsCount();
            View child = fileList.getFirstVisiblePosition() == 0 ? fileList
                    .getChildAt(1) : fileList.getChildAt(0);

            history.push(new PathHistoryEntry(pos1 + delta,
                    child != null ? child.getTop() : 0, entry.getPath()));

            listDirectory(entry.getPath());
            break;

        // return to parent directory
        case 1:
            // The parent entry behaves like back: it pops the last history entry.
            isSelectable();
            break;

        default:

            // File taps return a result only when picking; in save mode they do nothing.
            if (fileName == null) {

                File file = new File(entry.getPath());
                // files of 30 MB or more are rejected
                if (file.length() >= 31457280L) {

                    AlertDialog dialog = UiUtils
                            .createDialog(getActivity());
                    dialog.setTitle(R.string.tip);
                    dialog.setMessage(getString(R.string.file_max_tip));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                            getString(R.string.ok),
                            (DialogInterface.OnClickListener) null);
                    dialog.show();
                } else {

                    Intent data = new Intent();
                    data.putExtra("file_path", entry.getPath());
                    finishWithResult(data);
                }
            }

            break;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        UiUtils.setTextViewRes(view, R.string.file_choose_title);

        this.confirmButton = UiUtils.setTitleRightButton(view, this);
        this.backBar = UiUtils.setTitleLeftBackImage(view, this);

        fileList = (ListView) view.findViewById(R.id.list);

        fileList.setOnItemClickListener(this);

        adapter = new FileListAdapter(getActivity());
        fileList.setAdapter(adapter);

        bottomBar = (LinearLayout) view.findViewById(R.id.choose_bottom);

        systemTab = (TextView) view.findViewById(R.id.system);
        systemTab.setOnClickListener(this);
        sdcardTab = (TextView) view.findViewById(R.id.sdcard);
        sdcardTab.setOnClickListener(this);

        // Each new view starts on the storage tab.
        onSdcard = true;
        updateTabs();

        // Kept across view re-creation, so the back navigation history survives.
        if (history == null) {
            history = new Stack<PathHistoryEntry>();
        }

        // The empty view is found and labelled on first creation; later creations reattach the
        // kept reference.
        if (emptyView == null) {

            emptyView = view.findViewById(R.id.content).findViewById(
                    R.id.empty_item);
            fileList.setEmptyView(emptyView);

            TextView textView = (TextView) emptyView
                    .findViewById(R.id.empty_text);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.empty_list);

        } else {

            if (fileList.getEmptyView() != emptyView) {
                fileList.setEmptyView(emptyView);
            }
        }

        // mode 1: select
        if (mode == 1) {
            confirmButton.setText(R.string.cancel);
            backBar.setVisibility(View.GONE);
        } else {
            confirmButton.setText(R.string.save);
            bottomBar.setVisibility(View.GONE);
        }
    }
}
