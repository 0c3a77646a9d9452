/*
 * Shows a local image through a shared BitmapCache and falls back to the default picture drawable
 * when nothing can be decoded. setCache must run first: with no cache or a null path, both loaders
 * return at once and leave the current image in place. loadImage keys the cache by the thumbnail
 * path and creates the thumbnail file if it is missing. tryLoadImage keys the cache by the
 * original path and ignores thumbnail files. On a miss, both decode from the original path and
 * store the result.
 */
package cn.rallatra.mforce.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.rallatra.mforce.utils.BitmapCache;
import cn.rallatra.mforce.utils.ImagePathResolver;
import cn.rallatra.mforce.utils.ImageUtils;
import cn.rallatra.mforce.utils.ThumbnailDecoder;
import cn.soldalix.mforce.R;

import java.io.File;

public class ImageViewCache extends ImageView {
	
	private Context context;
	private BitmapCache cache;
	
	public ImageViewCache(Context context) {
		super(context);
		this.context = context;
	}
	
	public ImageViewCache(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ImageViewCache(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public final void setCache(BitmapCache cache) {
		this.cache = cache;
	}
	
	public final void loadImage(String localPath) {
		
		if (null == cache || null == localPath) {
			return;
		}
		File originFile = new File(localPath);
		if (originFile.exists()) {
			// 判断本地文件的缩略图是否存在？
			String thumbnailPath = ImageUtils.getThumbnailPath(localPath);
			File thumbnailFile = new File(thumbnailPath);
			if (!thumbnailFile.exists()) {
				// 创建缩略图
				thumbnailPath = ImagePathResolver.createThumbnail(context, localPath);
				thumbnailFile = new File(thumbnailPath);
			}
			if (thumbnailFile.exists()) {
				// 判断缩略图缓冲区是否存在？
				Bitmap bitmap = cache.getBitmap(thumbnailPath);
				if (null != bitmap) {
					setImageBitmap(bitmap);
					return;
				} else {
					// 创建缓冲区
					bitmap = ThumbnailDecoder.decode(context, localPath);
					if (null != bitmap) {
						cache.putBitmap(thumbnailPath, bitmap);
						setImageBitmap(bitmap);
						return;
					}
				}
			}
		}
		// 显示默认图标
		setImageResource(R.drawable.picture);
	}
	
	public final boolean tryLoadImage(String localPath) {
		
		if (null == cache || null == localPath)
			return false;
		File originFile = new File(localPath);
		if (originFile.exists()) {
			// 判断缩略图缓冲区是否存在？
			Bitmap bitmap = cache.getBitmap(localPath);
			if (null != bitmap) {
				setImageBitmap(bitmap);
				return true;
			}
			bitmap = ThumbnailDecoder.decode(context, localPath);
			if (null != bitmap) {
				cache.putBitmap(localPath, bitmap);
				setImageBitmap(bitmap);
				return true;
			}
		}
		// 显示默认图标
		setImageResource(R.drawable.picture);
		// false covers both a missing file and a failed decode. The early return above also gives
		// false but leaves the image unchanged.
		return false;
	}
}
