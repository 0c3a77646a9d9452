/*
 * Turns tags of the form {/i_digits} in a text into inline thumbnails. A first pass puts each tag
 * on its own line. A second pass covers each tag with an ImageTagSpan, showing the cached
 * thumbnail or a placeholder, plus an ImageTagClickSpan. Thumbnails are looked up in the image
 * loader's disk cache. A missing one is shown as a placeholder and queued for preload with the
 * caller's listener. Text with no tag is returned unchanged.
 */
package cn.rallatra.mforce.widget.common.span;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import cn.rallatra.mforce.MForceApp;
import cn.rallatra.mforce.logic.transport.ServerUrls;
import cn.rallatra.mforce.utils.AppLogger;
import cn.rallatra.mforce.utils.ImageDisplay;
import cn.soldalix.mforce.R;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ImageTagSpan extends ImageSpan {

    /**
     * Matches {/i_ followed by one or more digits and a closing brace, ignoring case. The digits
     * become the image id.
     */
    private static final Pattern IMAGE_TAG_PATTERN = Pattern.compile("\\{/i_[0-9]+\\}",
            Pattern.CASE_INSENSITIVE);

    /**
     * Baseline alignment puts the bottom of the bordered image on the text baseline.
     */
    private ImageTagSpan(Drawable d) {
        super(d, ImageSpan.ALIGN_BASELINE);
    }

    public static CharSequence replaceImageTags(Context context, CharSequence text,
            com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
        Matcher m = IMAGE_TAG_PATTERN.matcher(text);
        if (m.find()) {
            String old = String.valueOf(text);
            int start = 0;
            int end = 0;
            // totalin counts the newlines already inserted, which shifts offsets found in the
            // unmodified text to their place in the builder. For "ab{/i_1}cd", a newline goes in
            // at 2; the tag end 8 then maps to 9, giving "ab\n{/i_1}\ncd".
            int totalin = 0;
            StringBuilder sb = null;
            // put every image tag on a line of its own
            do {
                start = m.start();
                // start != end skips the leading newline when a tag directly follows the previous
                // one, because that tag's trailing newline was just inserted there.
                if (start > 0 && start != end) {
                    if (!"\n".equals(old.substring(start - 1, start))) {
                        if (sb == null) {
                            sb = new StringBuilder(old);
                        }
                        sb.insert(start + totalin, "\n");
                        ++totalin;
                    }
                }
                end = m.end();
                // A trailing newline is added only when at least two characters follow the tag,
                // since end must be below length - 1.
                if (end < text.length() - 1) {
                    if (!"\n".equals(old.substring(end, end + 1))) {
                        if (sb == null) {
                            sb = new StringBuilder(old);
                        }
                        sb.insert(end + totalin, "\n");
                        ++totalin;
                    }
                }
            } while (m.find());

            if (sb != null) {
                text = sb.toString();
            }
            // The matcher is rebuilt because the inserted newlines moved every tag's offsets.
            m = IMAGE_TAG_PATTERN.matcher(text);

            ArrayList<String> imageUrls = new ArrayList<String>();
            // A Spannable input keeps its spans and receives the new ones; anything else is copied
            // into a SpannableStringBuilder. After newline insertion the text is a plain String,
            // so any earlier spans are dropped.
            Spannable builder = text instanceof Spannable
                    ? (Spannable) text : new SpannableStringBuilder(text);
            String indexUrl;
            int indexStart, indexEnd;
            Drawable d = null;
            File cache = null;
            ImageTagSpan imageTagSpan = null;
            while (m.find()) {
                indexUrl = m.group();
            	d = null;
                indexStart = m.start();
                indexEnd = m.end();

                // Takes the characters between the underscore and the last closing brace, so
                // {/i_42} yields 42.
                indexUrl = indexUrl.substring(indexUrl.indexOf("_") + 1, indexUrl.lastIndexOf("}"));
                // Every id is added before its click span is made, and all click spans share this
                // one list.
                imageUrls.add(indexUrl);

                // The cache is keyed by the thumbnail URL built from the id, not by the id itself.
                cache = com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(ServerUrls.getThumbnailUrl(indexUrl),
                        MForceApp.getImageDiskCache());
                if (cache != null && cache.exists()) {
                    d = Drawable.createFromPath(cache.getPath());
                } else {
                    d = context.getResources().getDrawable(R.drawable.picture);
                    ImageDisplay.preloadPicture(indexUrl, listener);
                    AppLogger.logWarning("ImageTagSpan", String.format("getThumbImage:%s", indexUrl));
                }

                // d is null when the cached file does not decode; in that case only the click span
                // is set on the tag.
                if (d != null) {
                    LayerDrawable bg = new LayerDrawable(new Drawable[]{
                            context.getResources().getDrawable(R.drawable.bg_bordered_image), d});

                    imageTagSpan = new ImageTagSpan(bg);

                    // Sizes are in dp. If the longer side is 200 or more, it is capped at 200;
                    // otherwise a shorter side at or below 88 is raised to 88. The other side is
                    // scaled by integer division each time. For example, 400x100 becomes 200x50,
                    // and 50x40 becomes 110x88.
                    int w = d.getIntrinsicWidth();
                    int h = d.getIntrinsicHeight();

                    if (w >= h && w >= 200) {
                        h = h * 200 / w;
                        w = 200;
                    } else if (w < h && h >= 200) {
                        w = w * 200 / h;
                        h = 200;
                    } else if (w <= h && w <= 88) {
                        h = h * 88 / w;
                        w = 88;
                    } else if (w > h && h <= 88) {
                        w = w * 88 / h;
                        h = 88;
                    }

                    // The dp sizes are converted to pixels for the current display density.
                    w = dpToPx(context, w);
                    h = dpToPx(context, h);
                    final Rect boundsBox = new Rect(0, 0, w, h);
                    bg.setBounds(boundsBox);

                    // set the image bound
                    final Rect bounds = new Rect(boundsBox);
                    // The thumbnail sits inside the background, inset by the border size on every
                    // side, so the frame shows around it.
                    final int inset = context.getResources().getDimensionPixelSize(
                            R.dimen.bordered_image_border);
                    bounds.set(inset, inset, bounds.right - inset,
                            bounds.bottom - inset);
                    d.setBounds(bounds);
                    // Both spans cover exactly the tag characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps
                    // text typed at either edge out of the span.
                    builder.setSpan(imageTagSpan, indexStart, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                builder.setSpan(new ImageTagClickSpan(context, imageUrls, indexUrl), indexStart, indexEnd,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            text = builder;
        }

        return text;
    }

    /**
     * Scales by display density and truncates toward zero. For example, 88 dp at density 1.5 gives
     * 132 px.
     */
    private static int dpToPx(Context context, float value) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

}
