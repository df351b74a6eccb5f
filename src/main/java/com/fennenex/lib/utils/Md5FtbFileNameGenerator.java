package com.fennenex.lib.utils;

import com.fennenex.tools.FileUtils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names a cached image file by the lower-case hex MD5 of its URL without the image extension
 * (.png, .jpg or .gif): UpdateCacheService names a file by the URL without one and fetches it with
 * each of them, so the image loader finds that file for the URL it shows.
 */
public class Md5FtbFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return FileUtils.md5(imageUri.replaceFirst("\\.(png|jpg|gif)$", ""));
	}
}
