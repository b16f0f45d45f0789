/*
 * Loads images from the classpath, trying the class-relative path, then the system class loader,
 * and then the same path once more with a leading slash.
 */
package unnamed;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

public class ResourceImageLoader {
	private static URL resolveUrl(String imagePath) {
		URL ret;
		if ((ret = ResourceImageLoader.class.getResource(imagePath)) == null) {
			ret = ClassLoader.getSystemResource(imagePath);
		}

		if (ret == null && !imagePath.startsWith("/")) {
			ret = resolveUrl("/" + imagePath);
		}

		return ret;
	}

	public static Image loadImage(String imagePath) {
		try {
			URL imgUrl;
			// Any NullPointerException here, such as one from a path that resolved to no URL, is
			// rethrown with the path in its message.
			Image image = Toolkit.getDefaultToolkit().createImage(imgUrl = resolveUrl(imagePath));
			return image;
		} catch (NullPointerException ex) {
			throw new NullPointerException("Unable to locate image: " + imagePath);
		}
	}
}
