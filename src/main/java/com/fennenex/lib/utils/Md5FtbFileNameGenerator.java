package com.fennenex.lib.utils;

import com.fennenex.tools.FileUtils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names a cached image file by the lower-case hex MD5 of its URL, so the image loader and
 * UpdateCacheService find the same file for the same URL.
 */
public class Md5FtbFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return FileUtils.md5(imageUri);
	}
}
