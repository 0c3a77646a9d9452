package cn.rallatra.mforce.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.loader.ImageBucketLoader;
import cn.rallatra.mforce.logic.message.PhotoSelection;
import cn.rallatra.mforce.logic.message.PhotoSelector;
import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.utils.FilePathUtil;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.widget.base.grid.PhotoGridView;
import cn.rallatra.mforce.widget.core.Widget;
import cn.rallatra.mforce.widget.core.WidgetEnvironment;
import cn.rallatra.mforce.widget.core.WidgetState;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoSelectorWidget extends Widget implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * webp is listed only on API 14 and up. Older devices get jpg, jpeg and png.
     */
    private static String[] getSupportedExtensions() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? new String [] {"jpg", "jpeg", "png", "webp"}
                : new String [] {"jpg", "jpeg", "png"};
    }

    /**
     * Rows for the folder list, rebuilt on each load with the All entry inserted at index 0.
     */
    private ArrayList<PhotoFolder> folders;

    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    private PhotoGridView photoGrid;
    private TextView folderNameView;
    private LinearLayout folderListView;
    private PhotoCountAdapter folderAdapter;
    private ListView folderList;

    /**
     * Photo lists from the loader, keyed as the loader supplies them. onItemClick reads this map
     * to rebuild or filter the grid.
     */
    private HashMap<String, ArrayList<PhotoSelection>> photosByFolder;

    private ImageBucketLoader photoLoader;

    /**
     * Paths of selected photos, null until the first selection, and capped at 9 by the click
     * handlers.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Full list last given to the grid by onLoadFinished, used to append a camera photo.
     */
    private ArrayList<PhotoSelection> allPhotos;

    /**
     * Camera intent from the last take_photo click. It is needed to resolve the photo path when
     * the result arrives.
     */
    private Intent cameraIntent;

    @Override
    protected final void addChildView(View parent, Widget view) {
    }

    @Override
    protected final View loadView(View convertView, LayoutInflater inflater, ViewGroup container) {
        // Builds the view once, and a recycled view is returned as is.
        if (convertView == null) {
            convertView =  inflater.inflate(R.layout.photo_selector, container, false);

            WidgetEnvironment host = getHost();

            Bundle args = host.getArguments();
            // Preselected photos arrive as a serialized PhotoSelection, and their URIs seed
            // selectedPaths. Event 1032 is sent whenever the key is present, even if the value is
            // empty or does not parse.
            if (args != null && args.containsKey("select_photos")) {
                String photos = args.getString("select_photos");

                if (!StringUtil.isEmpty(photos)) {
                    PhotoSelection photoSelection = PhotoSelection.parse(photos);
                    if (photoSelection != null) {
                        ArrayList<PhotoSelector> photoSelectors = photoSelection.getPhotoSelectors();
                        if (photoSelectors != null && !photoSelectors.isEmpty()) {
                            selectedPaths = new ArrayList<String>();
                            for (PhotoSelector photoSelector : photoSelectors) {
                                selectedPaths.add(photoSelector.getUri());
                            }

                        }
                    }
                }

                host.sendMessage(this, 1032);
            }

            photoGrid = (PhotoGridView)convertView.findViewById(R.id.widget_grid);
            convertView.findViewById(R.id.tip_view).setOnClickListener(this);
            folderNameView = (TextView)convertView.findViewById(R.id.widget_tip);
            folderNameView.setOnClickListener(this);

            folderListView = (LinearLayout) convertView.findViewById(R.id.select_dire_view);
            folderListView.setOnClickListener(this);
            folderList = (ListView) convertView.findViewById(R.id.widget_list);
            folderList.setOnItemClickListener(this);

            Context context = getHost().getContext();
            folderAdapter = new PhotoCountAdapter(context);
            folderList.setAdapter(folderAdapter);

            // Starts the photo loader. Results come back to this widget through onCreateLoader and
            // onLoadFinished.
            WidgetHelper.initLoader(host, 20031, this);

            // Slide-in moves the folder panel up from one full height below into place over 300
            // ms. Slide-out does the reverse.
            slideInAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f
            );
            slideInAnimation.setDuration(300);

            slideOutAnimation = new TranslateAnimation(
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                    TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f
            );
            slideOutAnimation.setDuration(300);

       }

        return convertView;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera result: the path is resolved from the stored camera intent and the result
                // data. A missing or nonexistent file shows a failure message and changes nothing.
                case 3002: {
                    WidgetEnvironment host = getHost();
                    String path = FilePathUtil.getFilePath(host.getContext(), cameraIntent, data);
                    if (StringUtil.isEmpty(path) || !new File(path).exists()) {
                        WidgetHelper.showMessageRes(host, R.string.widget_action_failed);
                        return;
                    }

                    if (selectedPaths == null) {
                        selectedPaths = new ArrayList<String>();
                    }

                    // The 9-photo cap is checked before the camera is launched and is not checked
                    // again here.
                    selectedPaths.add(path);
                    final File file = new File(path);
                    // The new photo is appended to the grid list only when that list holds more
                    // than its leading entry. The count is reported either way.
                    if (allPhotos != null && allPhotos.size() > 1 && file.exists()) {
                        final PhotoSelection photoSelection = new PhotoSelection();
                        photoSelection.setLocalUri(file.getPath());
                        photoSelection.setFileName(file.getName());
                        if (selectedPaths != null && selectedPaths.contains(file.getPath())) {
                            photoSelection.setSelectType(1);
                        }else{
                            photoSelection.setSelectType(0);
                        }
                        photoSelection.setType(3);
                        allPhotos.add(photoSelection);
                        photoGrid.refresh();
                    }

                    host.sendMessage(this, 1031,
                            host.getContext().getString(R.string.widget_photo_select_count,
                            (selectedPaths == null ? 0 : selectedPaths.size()), 9));
                    break;
                }
            }
        }
    }

    @Override
    protected final boolean submitData(WidgetState state, boolean strict) {
        if (selectedPaths != null) {
            MqttMessage message = state.getMessageContent();

            PhotoSelection photoSelection = new PhotoSelection();
            ArrayList<PhotoSelector> photos = new ArrayList<PhotoSelector>();

            for (String path : selectedPaths) {
                PhotoSelector photo = new PhotoSelector();
                photo.setUri(path);
                photos.add(photo);
            }

            photoSelection.setPhotoSelectors(photos);

            message.setExtension(photoSelection.toJsonString());
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        WidgetEnvironment host = getHost();
        switch (view.getId()){
            // A photo cell carries its CheckBox as a keyed tag and its PhotoSelection as the plain
            // tag. Select type 1 means selected. A tap toggles the selection, updating
            // selectedPaths, the box and the type.
            case R.id.photo_select_view:
                CheckBox checkBox = (CheckBox)view.getTag(R.id.widget_photo);
                PhotoSelection photoSelection = (PhotoSelection)view.getTag();
                String path = photoSelection.getLocalUri();

                if(selectedPaths == null){
                    selectedPaths = new ArrayList<String>();
                }

                int type = photoSelection.getSelectType();

                if(type == 1){

                    if(selectedPaths.contains(path)){
                        selectedPaths.remove(path);
                    }

                    checkBox.setChecked(false);

                    type = 0;

                }else if(type == 0){

                    // At 9 selections a further pick shows the limit tip and leaves the type and
                    // count untouched.
                    if(9 == selectedPaths.size()){

                       WidgetHelper.showMessage(host, host.getContext().getString(
                               R.string.widget_photo_max_select_tip, 9));
                        break;
                    }

                    if(!selectedPaths.contains(path)){
                        selectedPaths.add(path);
                    }

                    checkBox.setChecked(true);

                    type = 1;

                }

                photoSelection.setSelectType(type);

                host.sendMessage(this, 1031,
                        host.getContext().getString(R.string.widget_photo_select_count,
                        (selectedPaths == null ? 0 : selectedPaths.size()), 9));
                break;

            case R.id.take_photo: {
                if (selectedPaths != null && 9 == selectedPaths.size()) {
                    WidgetHelper.showMessage(host, host.getContext().getString(
                            R.string.widget_photo_max_select_tip, 9));
                    break;
                }
                // The intent is kept in cameraIntent so onActivityResult can find the saved file
                // under request code 3002.
                cameraIntent = ImageUtils.createPngCameraIntent(null);
                WidgetHelper.startIntentForResult(getHost(), cameraIntent, 3002);
                break;
            }

            // The folder name header toggles the folder panel, animating it in or out.
            case R.id.widget_tip:
                 if(folderListView.getVisibility() == View.VISIBLE){

                    folderListView.startAnimation(slideOutAnimation);
                    folderListView.setVisibility(View.GONE);
                }else{
                    folderListView.startAnimation(slideInAnimation);
                    folderListView.setVisibility(View.VISIBLE);
                }
                break;

            // Tapping the panel's backdrop only closes it.
            case R.id.select_dire_view:

                if(folderListView.getVisibility() == View.VISIBLE){

                    folderListView.startAnimation(slideOutAnimation);
                    folderListView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public Loader<HashMap<String, ArrayList<PhotoSelection>>> onCreateLoader(int id, Bundle args) {
        Loader loader;

        switch (id) {
            case 20031: {
                if (photoLoader == null) {
                    photoLoader = new ImageBucketLoader(getHost().getContext());
                } else {
                     photoLoader.onContentChanged();
                }
                loader = photoLoader;
                break;
            }

            default:
                loader = null;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        HashMap<String, ArrayList<PhotoSelection>> photoMap = (HashMap<String, ArrayList<PhotoSelection>>) data;
        WidgetEnvironment host = getHost();

        photosByFolder = photoMap;

        ArrayList<PhotoSelection> photoList = new ArrayList<PhotoSelection>();

        final PhotoSelection photoSelection = new PhotoSelection();
        photoSelection.setType(1);
        photoList.add(photoSelection);

        if (folders == null) {
            folders = new ArrayList<PhotoFolder>();
        }else{
            folders.clear();
        }

        List<File> imageFiles = (List<File>) FileUtil.listFilesWithExtensions(
                MForceApp.getEventDir().getPath(), getSupportedExtensions());
        Collections.sort(imageFiles, new FileModifiedComparator());

        if (imageFiles != null && !imageFiles.isEmpty()) {
            for(File file : imageFiles){
                if (file.exists()) {
                    PhotoSelection ps = new PhotoSelection();
                    ps.setLocalUri(file.getPath());
                    ps.setFileName(file.getName());
                    if (selectedPaths != null && selectedPaths.contains(file.getPath())) {
                        ps.setSelectType(1);
                    } else {
                        ps.setSelectType(0);
                    }
                    ps.setType(3);

                    photoList.add(ps);
                }
            }
        }

       // count sums only folder photos. Two folders of 5 and 3 photos give an All count of 8,
       // whatever the event directory holds.
       int count = 0;
       if (photoMap != null && !photoMap.isEmpty()) {
            for (Map.Entry<String, ArrayList<PhotoSelection>> entry : photoMap.entrySet()) {
                ArrayList<PhotoSelection> item =  entry.getValue();
                if (item != null && !item.isEmpty()) {
                    if (selectedPaths != null && !selectedPaths.isEmpty()) {
                        for (PhotoSelection ph : item ) {
                            if (selectedPaths.contains(ph.getLocalUri())) {
                                ph.setSelectType(1);
                            }
                            photoList.add(ph);
                        }
                    } else {
                        photoList.addAll(item);
                    }

                    // Each non-empty folder becomes a row named after its first photo's file name
                    // and path, carrying its list and size.
                    PhotoSelection random = item.get(0);
                    PhotoFolder folder = new PhotoFolder(this);
                    folder.setName(random.getFileName());
                    folder.setPath(random.getLocalUri());
                    folder.setPhotos(item);
                    folder.setCount(item.size());
                    count = count + item.size();

                    folders.add(folder);
                }
            }

            photoGrid.setPhotos(photoList, this);

            allPhotos = photoList;
        }else{
            folders.clear();
            photoGrid.setPhotos(null, this);
        }

        // The All row is inserted at index 0 so it heads the list, and the folder adapter then
        // gets the whole list.
        PhotoFolder folderAll = new PhotoFolder(this);
        folderAll.setName(host.getContext().getString(R.string.widget_photo_all));
        folderAll.setCount(count);
        folders.add(0, folderAll);

        folderAdapter.setItems(folders);
        folderAdapter.notifyDataSetChanged();

        host.sendMessage(this, 1031,
                host.getContext().getString(R.string.widget_photo_select_count,
                (selectedPaths == null ? 0 : selectedPaths.size()), 9));
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View myself, int pos, long id) {
        PhotoFolder photoFolder = (PhotoFolder) adapterView.getItemAtPosition(pos);

        if(pos == 0){
            ArrayList<PhotoSelection> photoList = new ArrayList<PhotoSelection>();

            PhotoSelection photoSelection = new PhotoSelection();
            photoSelection.setType(1);
            photoList.add(photoSelection);

            if (folders == null) {
                folders = new ArrayList<PhotoFolder>();
            }

            List<File> imageFiles = (List<File>) FileUtil.listFilesWithExtensions(
                    MForceApp.getEventDir().getPath(), getSupportedExtensions());
            Collections.sort(imageFiles, new FileModifiedComparator());

            if(imageFiles != null && !imageFiles.isEmpty()){
                for(File file: imageFiles){
                    if(file.exists()){
                        PhotoSelection ps = new PhotoSelection();
                        ps.setLocalUri(file.getPath());
                        ps.setFileName(file.getName());
                        if (selectedPaths != null && selectedPaths.contains(file.getPath())) {
                            ps.setSelectType(1);
                        } else {
                            ps.setSelectType(0);
                        }
                        ps.setType(3);

                        photoList.add(ps);
                    }
                }
            }

            if (photosByFolder != null && !photosByFolder.isEmpty()) {
                for (Map.Entry<String, ArrayList<PhotoSelection>> entry : photosByFolder.entrySet()) {
                    ArrayList<PhotoSelection> item =  entry.getValue();
                    if (item != null && !item.isEmpty()) {
                        photoList.addAll(item);
                    }
                }

                photoGrid.setPhotos(photoList, this);
            } else {
                folders.clear();
                photoGrid.setPhotos(null, this);
             }

        }else{
            if (photoFolder != null) {
                String name = photoFolder.getName();
                if (photosByFolder != null && photosByFolder.containsKey(name)) {
                    photoGrid.setPhotos(photosByFolder.get(name), this);
                }
            }
        }

        // The panel is closed after any choice. The header shows the chosen row's name, or an
        // empty string when it has none.
        if(folderListView.getVisibility() == View.VISIBLE){

            folderListView.startAnimation(slideOutAnimation);
            folderListView.setVisibility(View.GONE);
        }

        if (photoFolder != null) {
            folderNameView.setText(photoFolder.getName() != null ? photoFolder.getName() : "");
        }
    }
}
