/*
 * Loads image resources stored beside this class and keeps eight report-toolbar icons in a static
 * map. init reads each base name plus ".png" through loadImage and stores the result under the
 * bare name. getImage then looks icons up by that name, so it returns null until init has run.
 */
package com.vellelia.myerp.BIReportApp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class BIReportImageBroker {

	/**
	 * 由资源文件读取BufferedImage
	 * @param fileName    图片资源的位置，相对类所在路径
	 */
	public static BufferedImage loadBufferedImage(String fileName) throws IOException {
		// A name without a leading slash is resolved relative to this class's package.
		// ImageIO.read returns null when no installed reader recognizes the data.
		InputStream is = BIReportImageBroker.class.getResourceAsStream(fileName);
		return ImageIO.read(is);
	}

	/**
	 * 由资源文件读取ImageIcon
	 */
	public static ImageIcon loadImage(String filename) throws IOException {
		InputStream is = BIReportImageBroker.class.getResourceAsStream(filename);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		int b;

		try {
			if (is != null) {
				// Copies the stream one byte at a time. read returns -1 at end of stream, which
				// ends the loop and builds the icon from all the bytes gathered.
				for (;;) {
					b = is.read();
					if (b < 0) {
						return new ImageIcon(os.toByteArray());
					}

					os.write(b);
				}
			} else {
				return null;
			}
		} catch (IOException ex) {
			return null;
		} finally {
			if (is != null) {
				is.close();
			}

			if (os != null) {
				os.close();
			}
		}
	}

	public static void init() {
		String[] images = { "delete_report", "delete_report_disable", "modify_report", "modify_report_disable",
				"new_report", "new_report_disable", "save_report", "save_report_disable" };
		ImageIcon icon;
		int length = images.length;

		for (int i = 0; i < length; i++) {
			try {
				icon = loadImage(images[i] + ".png");
				// A missing resource makes loadImage return null, and that null is still stored,
				// so getImage gives null for that key.
				IMAGES.put(images[i], icon);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static ImageIcon getImage(String key) {
		return IMAGES.get(key);
	}

	private static TreeMap<String, ImageIcon> IMAGES = new TreeMap<String, ImageIcon>();

}
