// Replacement of Universal-Image-Loader (com.nostra13.universalimageloader): the unlimited disk cache that keeps each image in one file of a directory, named by the file name generator.
package com.nostra13.universalimageloader.cache.disc.impl;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UnlimitedDiskCache implements DiskCache {

	private static final String TEMP_SUFFIX = ".tmp";

	private final File cacheDir;
	private final HashCodeFileNameGenerator fileNameGenerator;

	public UnlimitedDiskCache(File cacheDir, HashCodeFileNameGenerator fileNameGenerator) {
		this.cacheDir = cacheDir;
		this.fileNameGenerator = fileNameGenerator;
	}

	@Override
	public File get(String imageUri) {
		return new File(cacheDir, fileNameGenerator.generate(imageUri));
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream) throws IOException {
		File target = get(imageUri);
		File parent = target.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		// Written to a temporary file first, so a broken download never shows as a cached image.
		File temp = new File(target.getPath() + TEMP_SUFFIX);
		boolean written = false;
		OutputStream os = new BufferedOutputStream(new FileOutputStream(temp), 32 * 1024);
		try {
			byte[] buffer = new byte[32 * 1024];
			int count;
			while ((count = imageStream.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			written = true;
		} finally {
			try {
				os.close();
			} finally {
				imageStream.close();
				if (written && !temp.renameTo(target)) {
					written = false;
				}
				if (!written) {
					temp.delete();
				}
			}
		}
		return written;
	}

	@Override
	public boolean remove(String imageUri) {
		return get(imageUri).delete();
	}
}
