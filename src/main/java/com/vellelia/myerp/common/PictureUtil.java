package com.vellelia.myerp.common;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Pictures scaled to a width, keeping the aspect ratio. A picture no wider than the width is kept
 * at its size.
 */
public class PictureUtil {
	/**
	 * The path of the copy for a width: "a/pic.jpg" with 200 gives "a/pic_200.jpg".
	 */
	public static String getFilePathChangedWidth(String filePath, int width) {
		int dot = filePath.lastIndexOf('.');
		int sep = Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'));
		if (dot <= sep) {
			return filePath + "_" + width;
		}
		return filePath.substring(0, dot) + "_" + width + filePath.substring(dot);
	}

	/**
	 * Writes the scaled copy beside the picture unless it is already there; a missing picture is
	 * left alone.
	 */
	public static void copyImage(String filePath, int width) throws IOException {
		File src = new File(filePath);
		if (!src.isFile()) {
			return;
		}
		File des = new File(getFilePathChangedWidth(filePath, width));
		if (des.exists()) {
			return;
		}
		BufferedImage image = ImageIO.read(src);
		if (image == null) {
			return;
		}
		String format = formatOf(filePath);
		ImageIO.write(scale(image, width, format), format, des);
	}

	/**
	 * The picture scaled to the width, encoded in its own format; null when the file is not a
	 * picture.
	 */
	public static byte[] readImage(String filePath, int width) throws IOException {
		BufferedImage image = ImageIO.read(new File(filePath));
		if (image == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String format = formatOf(filePath);
		ImageIO.write(scale(image, width, format), format, out);
		return out.toByteArray();
	}

	private static String formatOf(String filePath) {
		int dot = filePath.lastIndexOf('.');
		String ext = dot < 0 ? "" : filePath.substring(dot + 1).toLowerCase();
		if (ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
			return ext;
		}
		return "jpg";
	}

	private static BufferedImage scale(BufferedImage image, int width, String format) {
		if (width <= 0 || image.getWidth() <= width) {
			return image;
		}
		int height = Math.max(1, (int) ((long) image.getHeight() * width / image.getWidth()));
		// JPEG has no alpha channel.
		int type = !format.equals("jpg") && image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB
				: BufferedImage.TYPE_INT_RGB;
		BufferedImage result = new BufferedImage(width, height, type);
		Graphics2D g = result.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		return result;
	}
}
