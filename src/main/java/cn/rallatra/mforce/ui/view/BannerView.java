/*
 * Shows a rotating banner image with an optional preview text and an index bar, and hides itself
 * when banners are turned off or none can be shown. register() adds this view as a BannerManager
 * listener, runs refresh(), and subscribes a receiver to two app broadcasts. release() undoes
 * those subscriptions and frees the bitmap. refresh() decides whether the view is disabled and, if
 * not, calls updateBanner(). updateBanner() picks the current banner, shows it, and asks
 * BannerManager to fetch the next one. While auto rotation is on, each shown image schedules
 * another update after a fixed delay.
 */
package cn.rallatra.mforce.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.rallatra.android.framework.ui.view.IndexBar;
import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.BannerManager;
import cn.rallatra.mforce.logic.PreferenceUtils;
import cn.rallatra.mforce.logic.StatusListener;
import cn.rallatra.mforce.logic.UserInfo;
import cn.rallatra.mforce.logic.db.AppMsg;
import cn.rallatra.mforce.logic.db.BannerImage;
import cn.rallatra.mforce.logic.db.UserSetting;
import cn.rallatra.mforce.utils.BitmapUtils;
import cn.rallatra.mforce.widget.adapter.AdapterWidgetContainer;
import cn.rallatra.mforce.widget.adapter.WidgetHelper;
import cn.soldalix.mforce.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BannerView extends RelativeLayout implements View.OnClickListener,
        StatusListener {

    /**
     * Delay in milliseconds between two rotation steps, used with postDelayed.
     */
    private static final int ROTATE_INTERNAL = 8000;

    /**
     * Image view that keeps a fixed aspect ratio, set in init.
     */
    private ScaleFixedImageView bannerImage;

    private IndexBar indexBar;

    private TextView bannerText;

    /**
     * Holds the image id of the banner now shown or pending, not a file path, and is null until
     * the first banner is chosen; together with bannerId it marks where pickBanner resumes.
     */
    private String bannerPath;

    private long bannerId;

    /**
     * Weak reference to the last decoded bitmap, kept so it can be recycled once a newer bitmap
     * has replaced it on screen.
     */
    private WeakReference<Bitmap> bitmapRef;

    /**
     * Created lazily by removeBanner on its first use.
     */
    private BannerManager fileCache;

    private String userId;

    private BannerUpdateReceiver updateReceiver;

    private Fragment fragment;

    /**
     * Banner list set from outside through setBanners; when null or empty, updateBanner queries
     * the database instead.
     */
    private ArrayList<BannerImage> banners;

    private boolean autoRotate;

    /**
     * True while the user or the settings have turned the banner off; showBannerImage and
     * updateBanner do nothing while it is set.
     */
    private boolean disabled;

    /**
     * Set by release so that later refresh calls do nothing.
     */
    private boolean released;

    private Runnable rotateTask = new RotateRunnable(this);

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    // Returns the banner after the given one, wrapping around to the start of the list.
    private BannerImage pickBanner(ArrayList<BannerImage> images,
            String imageId, long id) {
        // The list is copied twice in a row so that the scan wraps around. With [A, B, C] and
        // current C, the scan runs A, B, C, A, B, C, and the A after C is tested next. A candidate
        // qualifies with local status 0 or 1, or with status 2 when its file exists. A status 2
        // entry whose file is gone is sent back for download and skipped. If the current entry is
        // absent or nothing qualifies, the first element is returned, so the list must be
        // non-empty.
        ArrayList<BannerImage> allImages = new ArrayList<BannerImage>(images);
        allImages.addAll(images);
        boolean foundNext = false;
        for (BannerImage image : allImages) {
            int status = image.getLocalStatus();
            String iid = image.getImageId();
            if (foundNext) {
                if (status == 0 || status == 1) {
                    return image;
                }
                if (status == 2) {
                    if (BannerManager.getBannerFile(iid).exists()) {
                        return image;
                    } else {
                        removeBanner(iid);
                    }
                }
            }
            if (StringUtil.equalsNonNull(iid, imageId) && id == image.getId()) {
                foundNext = true;
            }
        }
        return images.get(0);
    }

    private void init(Context context) {
        // An empty or missing user id becomes "" so that the database and preference calls always
        // receive a non-null user.
        userId = UserInfo.getInstance().getUserId();
        if (StringUtil.isEmpty(userId)) {
            userId = "";
        }
        inflate(context, R.layout.banner_item, this);
        bannerImage = (ScaleFixedImageView) findViewById(R.id.banner_image);
        bannerImage.setAspectRatio(0.515625F);
        bannerText = (TextView) findViewById(R.id.banner_txt);
        indexBar = (IndexBar) findViewById(R.id.index_bar);

        bannerImage.setOnClickListener(this);
        findViewById(R.id.delete).setOnClickListener(this);
        // The view stays hidden until showBannerImage has decoded a bitmap.
        setVisibility(GONE);
    }

    private void rememberBanner(BannerImage bannerImageObj) {
        bannerPath = bannerImageObj.getImageId();
        bannerId = bannerImageObj.getId();
    }

    /**
     * Records a new local status for the image through BannerImage.updateLocalStatus, then asks
     * the BannerManager to fetch the banner again. onBannerUpdated later reports when that fetch
     * is done.
     */
    private void removeBanner(String bannerImageId) {
        if (fileCache == null) {
            fileCache = new BannerManager(getContext());
        }
        if (userId != null) {
            BannerImage.updateLocalStatus(getContext(), bannerImageId,
                    1, 0, userId);
        }
        fileCache.requestBanner(bannerImageId);
    }

    private synchronized void showBannerImage(String imgPath) {
        if (disabled) {
            return;
        }
        // The first decode reads only the bounds, to pick a whole-number sample size. A 2160 px
        // wide image on a 1080 px screen decodes at half size. Because of integer division, a 1600
        // px image on the same screen still decodes at full size.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, opt);
        int width = opt.outWidth;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int scale = 1;
        if (width > 0) {
            if (width > screenWidth) {
                scale = width / screenWidth;
            }
        }
        opt.inSampleSize = scale;
        opt.inJustDecodeBounds = false;
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bm;
        try {
            bm = BitmapUtils.decodeWithFallback(imgPath, opt);
        } catch (OutOfMemoryError e) {
            // After running out of memory the method returns before rescheduling rotation, so
            // rotation pauses until something else calls updateBanner.
            System.gc();
            return;
        }
        if (bm != null) {
            Bitmap oldBitmap = null;
            if (bitmapRef != null) {
                oldBitmap = bitmapRef.get();
            }
            bitmapRef = new WeakReference<Bitmap>(bm);
            // The new bitmap goes on screen before the old one is recycled, so the view never
            // draws a recycled bitmap.
            bannerImage.setImageBitmap(bm);
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                oldBitmap.recycle();
            }
            setVisibility(VISIBLE);
        }
        if (autoRotate) {
            // Removing the pending task first keeps at most one rotation step queued.
            removeCallbacks(rotateTask);
            postDelayed(rotateTask, ROTATE_INTERNAL);
        }
    }

    final synchronized void refresh() {
        if (released) {
            return;
        }
        boolean shouldHide = false;
        // The view is hidden when the SD card is not mounted, or when no banner list was supplied
        // and the user setting "is_banner_disabled" is "1". A supplied list overrides that
        // setting.
        if (!FileUtil.isSdCardMounted()
                || (banners == null && "1"
                        .equals(UserSetting.queryValue(getContext(), userId,
                                "is_banner_disabled")))) {
            shouldHide = true;
        }
        disabled = shouldHide;
        if (!disabled) {
            updateBanner();
        } else {
            hide();
        }
    }

    private void recycleImage() {
        if (bannerImage != null) {
            Drawable drawable = bannerImage.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    // The image is detached before it is recycled, so the view no longer
                    // references a recycled bitmap.
                    bannerImage.setImageBitmap(null);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    private void hide() {
        recycleImage();
        setVisibility(GONE);
    }

    final void updateBanner() {
        if (disabled) {
            return;
        }
        ArrayList<BannerImage> images = banners;
        if (images == null || images.isEmpty()) {
            images = BannerImage.queryShowable(getContext(), userId,
                    String.valueOf(4));
        }
        if (images == null || images.isEmpty()) {
            hide();
            return;
        }
        BannerImage found = null;
        BannerImage preload = null;
        // With no current banner, the first status 2 entry whose file exists is shown. If there is
        // none, the first status 0 entry becomes the preload candidate. Otherwise pickBanner moves
        // on from the remembered banner.
        if (bannerPath == null) {
            for (BannerImage bi : images) {
                int localStatus = bi.getLocalStatus();
                if (localStatus == 2
                        && BannerManager.getBannerFile(bi.getImageId())
                                .exists()) {
                    found = bi;
                    break;
                }
            }
            if (found == null) {
                for (BannerImage bi : images) {
                    int localStatus = bi.getLocalStatus();
                    if (localStatus == 0) {
                        preload = bi;
                        break;
                    }
                }
            }
        } else {

            BannerImage bi = pickBanner(images, bannerPath, bannerId);
            if (bi != null) {
                int localStatus = bi.getLocalStatus();
                if (localStatus == 2) {
                    found = bi;
                } else {
                    preload = bi;
                }
            }
        }
        if (found != null) {
            String iid = found.getImageId();
            String aid = found.getAppId();
            String mid = found.getMessageId();
            String imgPath = BannerManager.getBannerFile(iid).getPath();
            showBannerImage(imgPath);
            String text = null;
            if (!StringUtil.isEmpty(mid) && !StringUtil.isEmpty(aid)) {
                text = AppMsg.getPreview(getContext(), aid, mid, userId);
            }
            if (!StringUtil.isEmpty(text)) {
                bannerText.setVisibility(VISIBLE);
                bannerText.setText(text);
            } else {
                bannerText.setVisibility(GONE);
            }
            // The index bar counts every showable banner, not only the downloaded ones.
            indexBar.setCount(images.size());
            int selectedIndex = images.indexOf(found);
            if (selectedIndex >= 0) {
                indexBar.setSelectedIndex(selectedIndex);
            }
            rememberBanner(found);
        } else if (preload != null) {
            if (preload.getLocalStatus() == 0) {
                removeBanner(preload.getImageId());
            }
            rememberBanner(preload);
        }
        // Prefetch step: the banner after the current one is requested when its status is 0, so it
        // is ready when rotation reaches it.
        if (found != null || preload != null) {
            BannerImage preloaded = pickBanner(
                    images,
                    found != null ? found.getImageId() : preload.getImageId(),
                    found != null ? found.getId() : preload.getId());
            if (preloaded != null
                    && preloaded.getLocalStatus() == 0) {
                removeBanner(preloaded.getImageId());
            }
        }
    }

    public final void register() {
        BannerManager.addListener(this);
        refresh();
        // refresh runs before the receiver is registered, so the first display does not wait for a
        // broadcast.
        updateReceiver = new BannerUpdateReceiver(this);
        MForceApp.addListener(updateReceiver, "cn.soldalix.mforce.action.BANNER_UPDATED");
        MForceApp
                .addListener(updateReceiver,
                        "cn.soldalix.mforce.action.SHOW_BANNER_IF_NOT_SHOWING");
    }

    @Override
    public final void onBannerUpdated(int type, String imageId) {
        // When a download completes (type 0), the matching entry in the supplied list is marked
        // status 2. It is taken out and put back at the same index, so the order is kept. The loop
        // breaks right after the change, so the list is not modified while iteration continues.
        if (type == 0 && banners != null) {
            int i = 0;
            for (BannerImage bi : banners) {
                if (bi.getImageId().equals(imageId)) {
                    banners.remove(bi);
                    bi.setLocalStatus(2);
                    banners.add(i, bi);
                    break;
                }
                i++;
            }
        }
        if (autoRotate && type == 0
                && StringUtil.equalsNonNull(imageId, bannerPath)) {
            // If the image that just arrived is the one rotation is waiting on, it is shown at
            // once. Any other update re-runs refresh on the view's thread.
            post(new ShowBannerRunnable(this));
        } else {
            post(new BannerRefreshRunnable(this));
        }
    }

    public final void setFragment(Fragment f) {
        fragment = f;
    }

    public final void setBanners(ArrayList<BannerImage> banners) {
        this.banners = banners;
    }

    public final void release() {
        released = true;
        if (updateReceiver != null) {
            MForceApp.removeListener(updateReceiver);
        }
        BannerManager.removeListener(this);
        recycleImage();
    }

    public final void startRotation() {
        autoRotate = true;
        removeCallbacks(rotateTask);
        // Without a current banner nothing is scheduled here; showBannerImage schedules the first
        // step once an image appears.
        if (bannerPath != null) {
            postDelayed(rotateTask, ROTATE_INTERNAL);
        }
    }

    public final void stopRotation() {
        autoRotate = false;
        removeCallbacks(rotateTask);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.delete:
            // The close button acts only while the banner is visible. It stores
            // "is_banner_disabled" as "1" for this user, which refresh reads later.
            if (getVisibility() == View.VISIBLE) {
                disabled = true;
                PreferenceUtils.checkAndRecord(getContext()
                        .getApplicationContext(),
                        "is_banner_disabled", "1", userId);
                hide();
            }
            break;
        case R.id.banner_image:
            BannerImage bannerImg = null;
            String imageId = bannerPath;
            if (!StringUtil.isEmpty(imageId)) {
                // A positive bannerId is used to find the row directly; otherwise the image id and
                // the user id are used.
                if (bannerId > 0) {
                    bannerImg = BannerImage
                            .findById(getContext(), bannerId);
                } else {
                    bannerImg = BannerImage.findByImageId(getContext(),
                            imageId, userId);
                }
            }
            if (bannerImg != null) {
                String blinkUrl = bannerImg.getBehaviorId();
                String appId = bannerImg.getAppId();
                String messageId = bannerImg.getMessageId();
                if (!StringUtil.isEmpty(blinkUrl)) {
                    if (fragment != null) {
                        WidgetHelper.handleBehaviorLink(
                                new AdapterWidgetContainer(fragment),
                                getContext(), appId, messageId, blinkUrl);
                    } else {
                        // Without a fragment, the context is cast to Activity, so the view must
                        // then be created from an Activity context.
                        WidgetHelper.handleBehaviorLink(
                                new AdapterWidgetContainer((Activity) getContext()),
                                getContext(), appId, messageId, blinkUrl);
                    }
                }
            }
            break;
        }
    }
}
