/*
 * Shows a swipeable gallery of image attachments, taken either from a content-provider query (IM
 * conversation or message attachments) or from a parcelable list passed in the fragment arguments.
 * onViewCreated binds the title bar, pager, page indicator and right-hand action button.
 * onActivityCreated then reads the arguments, builds the Image list, picks the starting page and
 * attaches an ImagePagerAdapter that reports clicks and load results back here. Page changes keep
 * the "n/total" indicator and the action button in step. The action button either copies the
 * current image into the download directory or returns its remote URI as a delete result.
 * onViewCreated must run before onActivityCreated, because the latter uses actionButton, titleBar
 * and galleryPager.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.loader.AttachmentItem;
import cn.rallatra.mforce.logic.db.AttaUri;
import cn.rallatra.mforce.logic.db.ImUris;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.ui.base.DualPanelFragment;
import cn.rallatra.mforce.ui.view.TitleBar;
import cn.rallatra.mforce.utils.NetworkUtils2;
import cn.rallatra.mforce.utils.SaveFileTask;
import cn.rallatra.mforce.utils.UiUtils;
import cn.rallatra.mforce.widget.base.grid.MediaItem;
import cn.soldalix.mforce.R;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class ViewImagesFragment extends DualPanelFragment implements
    ViewPager.OnPageChangeListener, View.OnClickListener,
    com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
  /**
   * Parcelable description of one image, so a whole list can travel in a Bundle under "images" and
   * be read back with getParcelableArrayList.
   */
  public static class Image implements Parcelable {
    /**
     * Used by the platform to rebuild Image objects when a parcelled list is read back.
     */
    public static final Parcelable.Creator<Image> CREATOR = new ImageParcelCreator();
    private String localUri;
    private String remoteUri;
    private String fileName;
    private long id;
    private int status;
    private String mimeType;
    private long length;
    private boolean saved;
    String path;

    public Image() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with saved carried as an int 1
     * or 0. Changing the order on one side only would shift every later field.
     */
    public Image(Parcel in) {
      localUri = in.readString();
      remoteUri = in.readString();
      fileName = in.readString();
      id = in.readLong();
      status = in.readInt();
      mimeType = in.readString();
      length = in.readLong();
      saved = in.readInt() == 1;
      path = in.readString();
    }
    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      out.writeString(localUri);
      out.writeString(remoteUri);
      out.writeString(fileName);
      out.writeLong(id);
      out.writeInt(status);
      out.writeString(mimeType);
      out.writeLong(length);
      out.writeInt(saved ? 1 : 0);
      out.writeString(path);
    }

    public Image(String remote, String fileName, long id) {
      this.remoteUri = remote;
      this.fileName = fileName;
      this.id = id;
    }

    public static Image fromLoaderItem(AttachmentItem newItem) {
      Image item = new Image();
      item.remoteUri = newItem.getRemoteUri();
      item.fileName = newItem.getFileName();
      item.mimeType = newItem.getMimeType();
      item.length = newItem.getLength();
      item.id = newItem.getId();
      return item;
    }

     /**
      * Copies MediaItem fields across as the assignments below show. The title is parsed as the
      * numeric id only when non-empty, so an empty title leaves id at 0 and a non-numeric one
      * throws NumberFormatException.
      */
     public static Image fromGridItem(MediaItem item) {
         Image image = new Image();
         image.remoteUri = item.getPath();
         image.localUri = item.getThumbnail();
         image.fileName = item.getSourceUrl();
         image.mimeType = item.getName();
         image.length = item.getSize();
         String id = item.getTitle();
         if (!StringUtil.isEmpty(id)) {
             image.id = Long.parseLong(id);
         }
         return image;
     }

    /**
     * An image stored at localUri (shown from there when the file exists), else loaded from
     * remoteUri; either may be null.
     */
    public static Image fromUris(String localUri, String remoteUri, String fileName, long id) {
      Image image = new Image(remoteUri, fileName, id);
      image.localUri = localUri;
      return image;
    }

    public final long getId() {
      return id;
    }

    public final void setId(long id) {
      this.id = id;
    }

    public final void setRemoteUri(String url) {
      remoteUri = url;
    }

    public final void setMimeType(String type) {
      mimeType = type;
    }

    public final int getStatus() {
      return status;
    }

    public final void setStatus(int status) {
      this.status = status;
    }

    public final String getLocalUri() {
      return localUri;
    }

    public final String getRemoteUri() {
      return remoteUri;
    }

    public final String getFileName() {
      return fileName;
    }

    public final void setFileName(String fileName) {
      this.fileName = fileName;
    }

    /**
     * The saved flag is only ever set to true here, and it survives parcelling through
     * writeToParcel.
     */
    public final void markSaved() {
      saved = true;
    }

    public final boolean isSaved() {
      return saved;
    }

    public final void setLength(long l) {
      length = l;
    }

    public final void setLocalUri(String uri) {
      localUri = uri;
    }

    final long getLength() {
      return length;
    }

    public final String getMimeType() {
      return mimeType;
    }

    public final void setPath(String path) {
      this.path = path;
    }
  }

  /**
   * Linear scan that returns the position of the first image whose id matches, or 0 for a null or
   * empty list. When no id matches, the loop runs to the end and returns images.size(): with 3
   * images and no match the result is 3.
   */
  private static int indexOfImage(ArrayList<Image> images, long id) {
    int index = 0;
    if (images == null || images.isEmpty()) {
      return index;
    }
    for (Image image : images) {
      if (image.getId() == id) {
        break;
      }
      index++;
    }
    return index;
  }

  static com.nostra13.universalimageloader.core.ImageLoader obtainImageLoader() {
    return MForceApp.getImageLoader();
  }

  /**
   * The column order is the index contract for loadImages: 0 remote, 1 local, 2 id, 3 fileName, 4
   * length, 5 the value stored as path. Reordering this array breaks that mapping.
   */
  protected static final String[] attachmentColumns = { "Attachment.remoteUri",
      "Attachment.localUri", "Attachment._id", "Attachment.fileName",
      "Attachment.length", "Attachment.hO" };

  /**
   * Returns the text after the last dot of the trimmed string. For example "a.b.jpg" gives "jpg"
   * and "img." gives an empty string. No dot, or a dot only at index 0 as in ".png", gives null.
   */
  private static String getFileExtension(String url) {
    if (url == null || url.length() <= 0) {
      return null;
    }
    String path = url.trim();
    int i = path.lastIndexOf('.');
    if (i > 0) {
      return path.substring(i + 1);
    } else {
      return null;
    }
  }

  /**
   * Returns null for a null or empty cursor, otherwise one Image per row. The finally block always
   * closes the cursor, so callers must not use it afterwards.
   */
  private static ArrayList<Image> loadImages(Cursor cursor) {
    ArrayList<Image> images = null;
    try {
      if (cursor != null && cursor.getCount() > 0) {
        images = new ArrayList<>();
        while (cursor.moveToNext()) {
          String remote = cursor.getString(0);
          String local = cursor.getString(1);
          long id = cursor.getLong(2);
          String fileName = cursor.getString(3);
          long length = cursor.getLong(4);
          String path = cursor.getString(5);
          Image image = Image.fromUris(local, remote, fileName, id);
          // The file name is stored as the mime type, so saveImage's
          // getFileExtension(getMimeType()) picks up the file name's extension.
          image.setMimeType(fileName);
          image.setLength(length);
          image.setPath(path);
          images.add(image);
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return images;
  }

  private TitleBar titleBar;
  private GalleryViewPager galleryPager;
  private TextView pageIndicator;
  private ArrayList<Image> images;
  private ImagePagerAdapter imageAdapter;

  /**
   * Selects where the images come from. It is read from the "type" argument and interpreted in
   * onActivityCreated.
   */
  private int sourceType = 0;

  // bit flags controlling the title bar visibility
  private int titleBarStrategy = 2;

  /**
   * When true, the right-hand button saves the current image, and onPageSelected shows it only for
   * images whose status is 0.
   */
  private boolean saveEnabled;

  /**
   * Only used when saving is off: the right-hand button then becomes a delete action that returns
   * a result.
   */
  private boolean deleteEnabled;

  /**
   * When true, a tap on an image leaves the screen through the activity's back handling.
   */
  private boolean exitOnClick;

  private Button actionButton;

  /**
   * Only true when requested and exactly one image is shown, so the first completed load ends the
   * screen.
   */
  private boolean finishOnDownload;

  public ViewImagesFragment() {
  }

  /**
   * Converts the zero-based position to one-based text, so position 0 of 5 images shows "1/5".
   * Nothing happens before images is set.
   */
  private void updateIndicator(int position) {
    if (images != null) {
      pageIndicator.setText(String.format("%d/%d", position + 1, images.size()));
    }
  }

  /**
   * The extension comes from the mime type, else from the source file name, else "png". The copy
   * goes to <downloadDir>/<current millis>.<ext>, so a mime type of "photo.JPG" saves as
   * "<millis>.JPG".
   */
  private void saveImage(File src, Image image) {
    String ext = getFileExtension(image.getMimeType());
    if (StringUtil.isEmpty(ext)) {
      ext = getFileExtension(src.getName());
    }
    if (StringUtil.isEmpty(ext)) {
      ext = "png";
    }
    // Passes true to SaveFileTask for files larger than 1024000 bytes.
    boolean silent = src.length() > 1024000;
    SaveFileTask task = new SaveFileTask(getActivity(), silent);
    task.runParallel(new String[] {
        src.getPath(),
        String.format("%s/%d.%s", MForceApp.getDownloadDir(),
            System.currentTimeMillis(), ext) });
  }

  /**
   * Moves the pager by delta images (-1 previous, 1 next), within the first and last image.
   */
  protected final void movePage(int delta) {
    if (galleryPager == null || images == null || images.isEmpty()) {
      return;
    }
    // Targets outside the list are ignored, so from page 0 a delta of -1 does nothing.
    int target = galleryPager.getCurrentItem() + delta;
    if (target >= 0 && target < images.size()) {
      galleryPager.setCurrentItem(target);
    }
  }

  /**
   * All behaviour is driven by the Bundle keys read in onActivityCreated.
   */
  public static ViewImagesFragment newInstance(Bundle params) {
    ViewImagesFragment fragment = new ViewImagesFragment();
    fragment.setArguments(params);
    return fragment;
  }

  /**
   * Requires onViewCreated to have bound titleBar.
   */
  final void hideTitleBar() {
    titleBar.setVisibility(View.GONE);
  }

  @Override
  public final void onLoadingStarted(String imageUri, View view) {
  }

  @Override
  public final void onLoadingComplete(String imageUri, View view,
      Bitmap loadedImage) {
        // Called by the image loader. With finishOnDownload set, the single image finishing its
        // load returns a null result.
        if (finishOnDownload) {
            finishWithResult(null);
        }
  }

  @Override
  public final void onLoadingFailed(String imageUri, View view,
      FailReason failReason) {
  }

  @Override
  public final void onLoadingCancelled(String imageUri, View view) {
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    int position = 0;
    Bundle arguments = getArguments();
    if (arguments != null) {
      sourceType = arguments.getInt("type", 0);
      // 1: IM conversation, 2: message attachments, otherwise images passed in the arguments
      if (1 == sourceType) {
        String contactId = arguments.getString("im_contact_id");
        String userId = UserInfo.getInstance().getUserId();

        // Selects attachments of type 0 belonging to this contact's IM messages of type 1 for the
        // current user, oldest first by remote timestamp.
        Cursor cursor = getActivity().getContentResolver()
            .query(ImUris.imAttachmentUri,
                attachmentColumns,
                "IMMsg.contactId=? AND IMMsg.type=? AND IMMsg.userId=? AND Attachment.type=?",
                new String[] { contactId, String.valueOf(1), userId,
                    String.valueOf(0) }, "IMMsg.remoteTimestamp ASC");

        images = loadImages(cursor);

        if (images != null && !images.isEmpty()) {
          // The current image is located by id. A missing "curr_id" defaults to 0.
          long id = arguments.getLong("curr_id", 0);
          position = indexOfImage(images, id);
        }
      }
      else if (2 != sourceType) {
        // The list and start index are taken as given. "curr_index" is not checked against the
        // list size here.
        images = arguments.getParcelableArrayList("images");
        position = arguments.getInt("curr_index", 0);
      } else {

        String messageId = arguments.getString("msg_id");
        String appId = arguments.getString("app_id");

        // Selects type 0 attachments of one message for this app and user, ordered by aId.
        Cursor cursor = getActivity()
            .getContentResolver()
            .query(AttaUri.uri,
                attachmentColumns,
                "msgId=? AND type=? AND appId=? AND userId=?",
                new String[] { messageId, String.valueOf(0),
                    appId, UserInfo.getInstance().getUserId() }, "aId ASC");
        images = loadImages(cursor);

        if (images != null && !images.isEmpty()) {
          long id = arguments.getLong("curr_id", 0);
          position = indexOfImage(images, id);
        }
      }

      // A missing key keeps the default of 2, which sets none of the bits tested below (1, 4 and
      // 8).
      titleBarStrategy = arguments.getInt("title_bar_strategy", 2);

      saveEnabled = arguments.getBoolean("save_enabled", false);
      exitOnClick = arguments.getBoolean("exit_on_click", false);
      deleteEnabled = arguments.getBoolean("deleted_enabled", false);

      // Combining the flag with a size of 1 means a multi-image gallery never finishes on a load.
      finishOnDownload = arguments.getBoolean("finish_on_download_ok", false)
          && (images != null && images.size() == 1);
    }
    // Also reached when there were no arguments, since images is then still null.
    if (images == null || images.isEmpty()) {
      closeSelf();
      return;
    }

    // With saving off, the save button is hidden. It comes back relabelled as delete only when
    // deletion is enabled.
    if (!saveEnabled) {
      actionButton.setVisibility(View.GONE);

      if (deleteEnabled) {
        actionButton.setText(R.string.delete);
        actionButton.setVisibility(View.VISIBLE);
      }
    }
    // leave when an image has a source but no local file and there is no connection
    boolean downloads = false;
    // The scan stops at the first image that has no existing local file but has a remote URI or a
    // file name to load from.
    for (Image image : images) {
      String local = image.getLocalUri();
      if ((StringUtil.isEmpty(local) || !new File(local).exists())
          && (image.getRemoteUri() != null || image.getFileName() != null)) {
        downloads = true;
        break;
      }
    }
    if (downloads && !NetworkUtils2.isConnected(getActivity())) {
      closeSelf();
      return;
    }
    // Bit 1 hides the title bar at once. Otherwise bit 4 posts ImagesReloadRunnable on the title
    // bar after 1000 ms.
    if ((titleBarStrategy & 1) != 0) {
      hideTitleBar();
    } else if ((titleBarStrategy & 4) != 0) {
      titleBar.postDelayed(new ImagesReloadRunnable(this), 1000);
    }

    // The adapter receives the same list as images, so pager positions index that list directly.
    imageAdapter = new ImagePagerAdapter(getActivity(), this, images, this);
    imageAdapter.setDisplayListener(this);
    galleryPager.setAdapter(imageAdapter);
    // The position is set before updateIndicator so the indicator matches the page first shown.
    galleryPager.setCurrentItem(position);
    updateIndicator(position);
  }

  @Override
  public void onClick(View v) {
    // Handles the back button, taps on an image view and the right-hand action button.
    switch (v.getId()) {
    case R.id.title_left_btn:
      getActivity().onBackPressed();
      break;
    case R.id.image:
      // Bit 8 of the strategy makes each image tap toggle the title bar's visibility.
      if ((titleBarStrategy & 8) != 0) {
        if (titleBar.getVisibility() == View.VISIBLE) {
          titleBar.setVisibility(View.GONE);
        } else {
          titleBar.setVisibility(View.VISIBLE);
        }
      }
      if (exitOnClick) {
        getActivity().onBackPressed();
      }
      break;
    case R.id.title_right_btn:
      if (saveEnabled) {
        if (!saveEnabled || images == null || images.isEmpty()) {
          break;
        }
        // The current pager item doubles as the index into images.
        Image image = images.get(galleryPager.getCurrentItem());
        if (image == null) {
          break;
        }
        // A local file that still exists is preferred. Only without one is the image loader's disk
        // cache tried.
        String path = image.getLocalUri();
        if (!StringUtil.isEmpty(path)) {
          File file = new File(path);
          if (file.exists()) {
            saveImage(file, image);
            break;
          }
        }
        String url = image.getRemoteUri();
        if (!StringUtil.isEmpty(url)) {
          // The cache is searched under the resolved URL. If nothing is cached, the tap saves
          // nothing.
          DiskCache cache = MForceApp.getImageLoader().getDiskCache();
          File file = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(ServerUrls.resolveUrl(url),
              cache);
          if (file == null || !file.exists()) {
            break;
          }
          saveImage(file, image);
        }
      } else if (deleteEnabled && deleteEnabled && images != null && !images.isEmpty()) {
        Image image = images.get(galleryPager.getCurrentItem());
        if (image == null) {
          break;
        }
        // The remote URI goes back to the caller under "imagePath" via finishWithResult.
        Intent data = new Intent();
        data.putExtra("imagePath", image.getRemoteUri());
        finishWithResult(data);
      }
    default:
      break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The layout must contain the title bar, the gallery pager and the title views that
    // onViewCreated looks up.
    return inflater.inflate(R.layout.view_images, container, false);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  @Override
  public void onPageScrolled(int position, float offset, int offsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int position) {
  }

  @Override
  public void onPageSelected(int position) {
    // The indicator updates on every page change. The button only toggles when saving is enabled,
    // shown for status 0 and hidden otherwise.
    updateIndicator(position);
    if (saveEnabled) {
      if (images.get(position).getStatus() != 0) {
        actionButton.setVisibility(View.GONE);
      } else {
        actionButton.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onViewCreated(View rootView, Bundle savedInstanceState) {
    super.onViewCreated(rootView, savedInstanceState);

    // All views are bound here because onActivityCreated and the click handlers use them without
    // null checks.
    titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
    Button backButton = UiUtils.setupTitleLeftBack(rootView, this);
    backButton.setText(R.string.back);

    galleryPager = (GalleryViewPager) rootView.findViewById(R.id.gallery);
    galleryPager.setOnPageChangeListener(this);
    // Keeps one neighbouring page on each side of the current one loaded.
    galleryPager.setOffscreenPageLimit(1);

    pageIndicator = UiUtils.findTitleTextView(rootView);

    actionButton = UiUtils.setTitleRightButton(rootView, this);
    // "Save" is the default label. onActivityCreated may hide the button or relabel it for delete.
    actionButton.setText(R.string.save);
  }

}
