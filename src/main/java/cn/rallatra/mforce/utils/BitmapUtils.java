/*
 * Loads images from file paths as small, memory-limited bitmaps, optionally with rounded corners,
 * and writes re-encoded JPEG copies. Every loader first decodes only the bounds to pick an
 * inSampleSize, then decodes for real through decodeWithFallback, which falls back to
 * decodeFileLegacy on older platforms. The saving paths (compressAndSave, createThumbnail) end in
 * saveRotatedBitmap, which applies the source's stored orientation, writes JPEG and recycles the
 * bitmap. Intermediate bitmaps are recycled as soon as a replacement exists, so callers must not
 * reuse bitmaps they pass in.
 */
package cn.rallatra.mforce.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;

import cn.rallatra.android.framework.util.FileUtil;
import cn.rallatra.android.framework.util.StringUtil;

import com.nostra13.universalimageloader.b.j;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片操作类
 * 
 */
public final class BitmapUtils {

    /**
     * Thumbnail width in pixels, computed lazily from 75dp by the first loadBitmap call that needs
     * it and then shared by all later calls; -1 means not yet computed.
     */
    private static int thumbWidth = -1;

    public static Bitmap loadBitmap(Context context, String path, boolean shouldCrop) {
        if (StringUtil.isEmpty(path))// 图片路径为空返回null
            return null;
        Bitmap bitmap = null;
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        // 只读取图片的边沿,避免读出一个很大的图片出来,避免OOM
        BitmapFactory.decodeFile(path, opts);
        // Sample size is the source width divided by 200 and truncated, e.g. 1000px wide gives 5
        // (about 200px decoded) while anything under 400px gives 1; zero or negative results
        // become 1.
        int w = (int) (opts.outWidth / 200f);
        if (w <= 0)
            w = 1;
        opts.inSampleSize = w;
        opts.inJustDecodeBounds = false;// 不读边沿,真正的读图片
        bitmap = decodeWithFallback(path, opts);
        if (bitmap == null)
            return null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Narrow images (sample 1) keep their decoded size and get a 3px corner radius; sampled
        // images are scaled to thumbWidth first and get a 6px radius.
        if (w == 1) {
            if (shouldCrop) {
                bitmap = roundCorners(bitmap, bitmapWidth, bitmapHeight, 3);
            }
        }
        else {
            if (thumbWidth == -1)
                thumbWidth = NetworkUtils2.dipToPx(context, 75f);
            // Uniform scale keeps the aspect ratio, e.g. a 200px-wide decode with thumbWidth 150
            // scales by 0.75 on both axes.
            float wScale = thumbWidth / (float) bitmapWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(wScale, wScale);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
            // createBitmap may return the same instance, so the source is recycled only when a new
            // bitmap was made.
            if (scaledBitmap != bitmap) {
                recycleBitmap(bitmap);
            }
            bitmap = scaledBitmap;
            if (shouldCrop) {
                bitmap = roundCorners(bitmap, bitmap.getWidth(), bitmap.getHeight(), 6);
            }
        }
        return bitmap;
    }

    /**
     * Draws the bitmap into a new ARGB_4444 bitmap of width by height, masking it with a rounded
     * rectangle of radius pixels; the input bitmap is recycled and must not be used afterwards.
     */
    private static Bitmap roundCorners(Bitmap bitmap, int width, int height, int pixels) {
        if (bitmap == null)
            return null;
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_4444);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix();
        // The canvas matrix stretches the source rect onto the output size; loadBitmap passes the
        // bitmap's own size, so the scale there is 1.
        float scaleWidth = ((float) width) / bitmap.getWidth();

        float scaleHeight = ((float) height) / bitmap.getHeight();

        matrix.setScale(scaleWidth, scaleHeight);

        canvas.setMatrix(matrix);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The opaque rounded rectangle becomes the mask: with SRC_IN the next draw keeps source
        // pixels only where this shape was painted, leaving the corners transparent.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        recycleBitmap(bitmap);
        return output;
    }

    /**
     * Unlike loadBitmap, the sample size comes from the longer side, e.g. 600x1600 gives 1600/200
     * = 8, and the result uses RGB_565, so it has no alpha and no corner rounding.
     */
    public static Bitmap loadSampledBitmap(String path) {
        if (StringUtil.isEmpty(path)) { // 图片路径为空返回null
            return null;
        }
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        // 只读取图片的边界,避免读出一个很大的图片出来,避免OOM
        BitmapFactory.decodeFile(path, opts);
        float mWidth = opts.outWidth;
        float mHeight = opts.outHeight;
        int sampledSize = (int) ((mHeight > mWidth ? mHeight : mWidth) / 200f);
        opts.inSampleSize = sampledSize > 0 ? sampledSize : 1;
        opts.inJustDecodeBounds = false;// 不读边沿,真正的读图片
        opts.inPurgeable = true;
        opts.inPreferredConfig = Config.RGB_565;
        opts.inInputShareable = true;
        return decodeWithFallback(path, opts);
    }

    /**
     * Returns null only when both the platform decoder and decodeFileLegacy fail; on
     * ICE_CREAM_SANDWICH and later the fallback always returns null.
     */
    public static Bitmap decodeWithFallback(String path, Options opts) {
        Bitmap bitmap = null;
        bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null) {
            bitmap = decodeFileLegacy(path);
        }
        return bitmap;
    }

    /**
     * Silently does nothing when destPath is empty, names an existing non-file, or bitmap is null;
     * otherwise the file is created or overwritten.
     */
    private static void saveRotatedBitmap(Context context, String destPath, Bitmap bitmap, String srcPath) {
        if (StringUtil.isEmpty(destPath)) {
            return;
        }
        File file = new File(destPath);
        if (file.exists() && !file.isFile()) {
            return;
        }
        if (bitmap == null) {
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // A result of -1 means the orientation was not found by the first lookup, so the EXIF data
        // of the source file is read instead.
        int orientation = ImageUtils.queryMediaOrientation(context, srcPath);
        if (orientation == -1) {
            // 取别的方法去拿orientation
            orientation = ImageUtils.readExifOrientation(srcPath);
        }
        // Only the 90, 180 and 270 degree orientations are applied; any other value writes the
        // bitmap unrotated.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            Matrix matrix = new Matrix();
            matrix.postRotate(180);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            Matrix matrix = new Matrix();
            matrix.postRotate(270);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // Quality 50 is fixed, so output is always a fairly lossy JPEG regardless of the
            // caller.
            bitmap.compress(CompressFormat.JPEG, 50, os);
            os.flush();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            FileUtil.closeQuietly(os);
            // Runs even when writing fails, so the bitmap passed in (or its rotated copy) is
            // always recycled here.
            recycleBitmap(bitmap);
        }
    }

    /**
     * Decodes src so its longer side is roughly 960px or more and saves it, rotated, as JPEG into
     * dst; nothing is written when either path is empty or decoding fails.
     */
    public static void compressAndSave(Context context, String src, String dst) {
        if (StringUtil.isEmpty(dst))
            return;
        if (StringUtil.isEmpty(src))
            return;

        Bitmap bitmap = null;
        if (!StringUtil.isEmpty(src)) {
            Options opts = new Options();
            opts.inJustDecodeBounds = true;
            // 只读取图片的边沿,避免读出一个很大的图片出来,避免OOM
            BitmapFactory.decodeFile(src, opts);
            float mWidth = opts.outWidth;
            float mHeight = opts.outHeight;
            int sampledSize = 1;
            // The sample is the longer side divided by 960 and truncated, e.g. 4000x3000 gives
            // 4000/960 = 4, and images up to 960px on both sides keep sample 1.
            if (mHeight >= mWidth && mHeight > 960)
                sampledSize = (int) (mHeight / 960);
            else if (mHeight < mWidth && mWidth > 960)
                sampledSize = (int) (mWidth / 960);

            opts.inSampleSize = sampledSize > 0 ? sampledSize : 1;
            opts.inJustDecodeBounds = false;// 不读边沿,真正的读图片
            bitmap = decodeWithFallback(src, opts);
            if (bitmap == null)
                bitmap = null;
        }
        saveRotatedBitmap(context, dst, bitmap, src);
    }

    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Decodes through the image loader's helpers, but only below ICE_CREAM_SANDWICH and only for
     * an existing readable file; any read failure or out-of-memory error yields null.
     */
    private static Bitmap decodeFileLegacy(String path) {
        Bitmap bitmap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return bitmap;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            return bitmap;
        }
        InputStream is = null;
        try {
            try {
                is = new FileInputStream(file);
                byte[] header = new byte[13];
                int headerSize = is.read(header);
                // At least 13 header bytes must have been read and accepted by j.b before the
                // whole file is buffered in memory and passed to j.a.
                if (headerSize > 12 && j.b(header)) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    baos.write(header, 0, headerSize);
                    byte[] buffer = new byte[1024];
                    int i;
                    while ((i = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, i);
                    }
                    byte[] b = baos.toByteArray();
                    bitmap = j.a(b);
                }
            }
            catch (IOException e) {
                // 读取失败,返回null
            }
            catch (OutOfMemoryError e) {
                // The out-of-memory error is swallowed after requesting a collection, so the
                // caller just sees null.
                System.gc();
            }
        }
        finally {
            FileUtil.closeQuietly(is);
        }
        return bitmap;
    }

    /**
     * Always returns dstPath, even when the source could not be decoded and nothing was written.
     */
    public static String createThumbnail(Context context, String srcPath, String dstPath) {
        Bitmap bitmap = null;
        if (!StringUtil.isEmpty(srcPath)) {
            // The full-size image is decoded without sampling, so large sources are fully loaded
            // before cropping or scaling.
            Bitmap b = BitmapFactory.decodeFile(srcPath);
            if (b == null)
                b = decodeFileLegacy(srcPath);
            if (b != null) {
                int w = b.getWidth();
                int h = b.getHeight();
                Bitmap scaledMap = null;
                // h / w is integer division, so this branch needs h at least three times w; e.g.
                // 100x400 gives 4, and the crop is the centered 88x200 region starting at x = 50 -
                // 44 = 6, y = 200 - 100 = 100.
                if (h > w && h / w > 2.27) { // 长图
                    int scaledWidth = w;
                    int scaledHeight = h;
                    int sX = 0, sY = 0;

                    if (h >= 200) {
                        scaledHeight = 200;
                        sY = h / 2 - 100;
                    }

                    if (w >= 88) {
                        sX = w / 2 - 44;
                        scaledWidth = 88;
                    }

                    scaledMap = Bitmap.createBitmap(b, sX, sY, scaledWidth, scaledHeight);
                }
                else if (h < w && w / h > 2.27) { // 横向长图

                    int scaledWidth = w;
                    int scaledHeight = h;
                    int sX = 0, sY = 0;

                    if (h >= 88) {
                        scaledHeight = 88;
                        sY = h / 2 - 44;

                    }

                    if (w >= 200) {
                        sX = w / 2 - 100;
                        scaledWidth = 200;
                    }

                    scaledMap = Bitmap.createBitmap(b, sX, sY, scaledWidth, scaledHeight);
                }

                else {
                    int scaledWidth = w, scaledHeight = h;

                    // Large images shrink so the longer side is 200 (400x300 becomes 200x150);
                    // small ones grow so the shorter side is 88 (60x100 becomes 88x146); a size
                    // like 150x100 matches no case and stays unchanged.
                    if (w >= h && w >= 200) { // 以200像素为标准缩放
                        scaledWidth = 200;
                        scaledHeight = h * 200 / w;
                    }
                    else if (h > w && h >= 200) { // 以200像素为标准缩放
                        scaledHeight = 200;
                        scaledWidth = w * 200 / h;
                    }
                    else if (w <= h && w <= 88) { // 以88像素为标准缩放
                        scaledWidth = 88;
                        scaledHeight = h * 88 / w;
                    }
                    else if (h < w && h <= 88) { // 以88像素为标准缩放
                        scaledHeight = 88;
                        scaledWidth = w * 88 / h;
                    }
                    Matrix matrix = new Matrix();
                    float wScale = (float) scaledWidth / w;
                    float hScale = (float) scaledHeight / h;
                    // Guards against a zero or negative scale, which would otherwise make
                    // createBitmap fail.
                    if (wScale <= 0)
                        wScale = 1.0f;
                    if (hScale <= 0)
                        hScale = 1.0f;

                    matrix.postScale(wScale, hScale);
                    scaledMap = Bitmap.createBitmap(b, 0, 0, w, h, matrix, true);
                }
                if (scaledMap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The cropped or scaled result is encoded to JPEG in memory and decoded again,
                    // with an inSampleSize from its longer side divided by 200.
                    scaledMap.compress(CompressFormat.JPEG, 100, stream);
                    ByteArrayInputStream bais = new ByteArrayInputStream(stream.toByteArray());
                    Options opts = new Options();
                    opts.inJustDecodeBounds = true;
                    // 只读取图片的边沿,避免读出一个很大的图片出来,避免OOM
                    BitmapFactory.decodeStream(bais, null, opts);

                    int outWidth = opts.outWidth;
                    int outHeight = opts.outHeight;
                    int sampledSize = 1;
                    if (outHeight >= outWidth && outHeight > 200)
                        sampledSize = outHeight / 200;
                    else if (outHeight < outWidth && outWidth > 200)
                        sampledSize = outWidth / 200;
                    opts.inSampleSize = sampledSize > 0 ? sampledSize : 1;
                    opts.inJustDecodeBounds = false;// 不读边沿,真正的读图片
                    opts.inPurgeable = true;
                    opts.inPreferredConfig = Config.RGB_565;
                    opts.inInputShareable = true;
                    // A fresh stream is needed because the bounds pass above already consumed
                    // bais.
                    bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(stream.toByteArray()), null, opts);
                }
            }
        }
        saveRotatedBitmap(context, dstPath, bitmap, srcPath);
        return dstPath;
    }

}
