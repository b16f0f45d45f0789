package com.vellelia.myerp.designer;

import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Resolves a string key to an image; loading may throw IOException.
 */
public interface IImageBroker {

	/**
	 * 加载图片对象
	 * @param key
	 * @return
	 * @throws IOException
	 */
	BufferedImage loadBufferedImage(String key) throws IOException;
}
