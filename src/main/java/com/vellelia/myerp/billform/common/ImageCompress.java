/*
 * Compresses an image source to fit a maximum width and height. The work is delegated to an
 * IImageCompress that is found lazily and shared by all instances. The lookup tries the factory
 * first, then reflective creation of a named implementation class.
 */
package com.vellelia.myerp.billform.common;

import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IImageCompress;

public class ImageCompress {
	private String source = null;
	private int maxWidth = 0;
	private int maxHeight = 0;
	// 用于取在extra部署的图像压缩类
	private static IImageCompress compressor = null;

	public ImageCompress(String src, int maxwidth, int maxheight) {
		source = src;
		maxWidth = maxwidth;
		maxHeight = maxheight;
	}

	// 取在extra部署的图像压缩类
	private static IImageCompress getCompressor() {
		if (compressor == null) {
			compressor = Factories.createImageCompress(null);
			if (compressor == null)
				try {
					compressor = (IImageCompress) RttiUtil
							.instance("com.vellelia.myerp.billform.common.ImageCompressImpl");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			// If both lookups fail, this call throws. compressor stays null, so every later call
			// repeats the lookup.
			if (compressor == null)
				throw new RuntimeException("compressImp取不到，请检查yigo-extra的布署。");
		}
		return compressor;
	}

	public byte[] doCompress() {
		return getCompressor().doCompress(source, maxWidth, maxHeight);
	}

}
