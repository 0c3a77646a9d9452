/*
 * Builds intents for picking, capturing and cropping images, and imports a picture as a compressed
 * copy plus a thumbnail. New file names come from the current time in milliseconds plus an
 * extension, placed in the image directory or, for PNG camera shots, the event directory.
 * importImage ties the pieces together: it creates a new path, compresses the source into it, then
 * writes a thumbnail named after that file.
 */
package cn.rallatra.mforce.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import cn.rallatra.android.framework.util.StringUtil;
import cn.rallatra.mforce.MForceApp;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

public final class ImageUtils {
    private static final String EXTENSION_PNG = "png";

    /**
     * Looks up the MediaStore row whose DATA column equals the given path. It returns the
     * orientation of the first row, or -1 when the cursor is null or empty. The cursor is closed
     * in finally, even on return or exception.
     */
    public static int queryMediaOrientation(Context context, String fileUrl) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { "orientation" }, MediaStore.Images.Media.DATA + "=?",
                    new String[] { fileUrl }, null);
            
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            } else {
                return -1;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    
    /**
     * The chooser has a null title and wraps a GET_CONTENT request for any image type.
     */
    public static Intent createImagePickerIntent() {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.setType("image/*");

        return Intent.createChooser(getContentIntent, null);
    }
    
    /**
     * Builds the request for the CropImage activity. outputX and outputY are added only when both
     * are positive, so passing 0 for either leaves them out. A null outputFile is replaced by a
     * new time-named file in the image directory.
     */
    public static Intent createCropIntent(Context context, Uri imageUri, int aspectX, int aspectY,
            int outputX, int outputY, File outputFile) {
        Intent intent = new Intent(context, CropImage.class);
        intent.setDataAndType(imageUri, "image/*");
        intent.putExtra("crop", "true");
        
        if (outputX > 0 && outputY > 0) {
            intent.putExtra("outputX", outputX);
            intent.putExtra("outputY", outputY);
        }
        
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        intent.putExtra("return-data", false);
        // Only the path part of the URI is passed, so the URI is expected to point at a local
        // file.
        intent.putExtra("image-path", imageUri.getPath());
        if (outputFile == null) {
            outputFile = new File(createImageFilePath(null));
        }
        intent.putExtra("output", Uri.fromFile(outputFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        
        return intent;
    }
    
    /**
     * Crop ratio 64:33 with no fixed output size, since 0 fails the positive check in
     * createCropIntent.
     */
    public static Intent createDefaultCropIntent(Context context, Uri imageUri, File outputFile) {
        return createCropIntent(context, imageUri, 64, 33, 0, 0, outputFile);
    }
    
    /**
     * A null or empty path is replaced by a generated one such as "<imageDir>/<millis>.png". The
     * camera writes to that file through EXTRA_OUTPUT.
     */
    public static Intent createCameraIntent(String outputFilePath) {
        String path = StringUtil.isEmpty(outputFilePath) ?
                createImageFilePath(null) : outputFilePath;
        
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(path));
        
        return imageCaptureIntent;
    }
    
    public static Intent createPngCameraIntent(String outputFilePath) {
        String path;
        
        if (StringUtil.isEmpty(outputFilePath)) {
            // Generated name in the event directory, e.g. "<eventDir>/<millis>.png".
            path = String.format("%s/%d.%s",
                    MForceApp.getEventDir().getPath(),
                    System.currentTimeMillis(),
                    EXTENSION_PNG);
        } else {
            path = outputFilePath;
        }
        
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, toFileUri(path));
        
        return imageCaptureIntent;
    }
    
    public static String importImage(Context context, String sourceImagePath) {
        // The extension is the text after the last dot: "/sdcard/a.jpg" gives "jpg". Without a dot
        // (lastDot -1), or with a dot only at index 0, it is null and createImageFilePath uses
        // png.
        int lastDot = sourceImagePath.lastIndexOf('.');
        String extension = lastDot > 0 ?
                sourceImagePath.substring(lastDot + 1) : null;
        String imagePath = createImageFilePath(extension);
        
        BitmapUtils.compressAndSave(context, sourceImagePath, imagePath);
        
        createImageCopy(context, imagePath);
        
        // Returns the new compressed file's path, not the thumbnail's.
        return imagePath;
    }
    
    /**
     * Returns the raw EXIF orientation number. It returns -1 when the tag is absent or empty, or
     * when reading or parsing throws.
     */
    public static int readExifOrientation(String imagePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            
            String orientationValue = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            
            if (orientationValue != null && orientationValue.length() > 0) {
                return Integer.parseInt(orientationValue);
            }
        } catch (Exception e) {
            // ignore
        }
        
        return -1;
    }
    
    public static String createImageCopy(Context context, String originImagePath) {
        // The name keeps its leading slash: "/x/y/123.png" gives "/123.png". A path without any
        // '/' makes substring(-1) throw.
        String fileName = originImagePath.substring(originImagePath.lastIndexOf('/'));
        
        File transparentPngFile = new File(
                MForceApp.getImageFilesDir().getPath(),
                fileName);
        String previewImageFilePath = ImageDisplay.thumbUrl(transparentPngFile.getPath());
        
        BitmapUtils.createThumbnail(context, originImagePath,
                previewImageFilePath);
        
        return previewImageFilePath;
    }
    
    /**
     * Shows a local picture, decoded at a reduced size; nothing is shown when it cannot be read.
     */
    public static void displayImage(android.widget.ImageView imageView, String imagePath) {
        android.graphics.Bitmap bitmap = BitmapUtils.loadSampledBitmap(imagePath);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Where the thumbnail of a local picture is kept: next to it, named "<path>.thumb".
     */
    public static String getThumbnailPath(String localPath) {
        return ImageDisplay.thumbUrl(localPath);
    }

    private static Uri toFileUri(String path) {
        return Uri.fromFile(new File(path));
    }
    
    /**
     * Two calls within the same millisecond with the same extension produce the same path.
     */
    private static String createImageFilePath(String extension) {
        return String.format("%s/%d.%s",
                MForceApp.getImageFilesDir().getPath(),
                System.currentTimeMillis(),
                extension == null ? EXTENSION_PNG : extension);
    }
}
