/*
 * Swing file-chooser filter that shows directories, plus files whose extension from
 * Utils.getExtension is tiff, tif, gif, jpeg, jpg or png.
 */
package unnamed;

import com.vellelia.myerp.printvo.Utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ImageFileFilter extends FileFilter {
	@Override
	public final boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}

		String extension;
		// A file with no extension is rejected, and equals makes the match case-sensitive on the
		// returned extension.
		if ((extension = Utils.getExtension(file)) != null) {
			if ((!extension.equals("tiff")) && (!extension.equals("tif")) && (!extension.equals("gif")) && (!extension.equals("jpeg"))
					&& (!extension.equals("jpg")) && (!extension.equals("png"))) {
				return false;
			}
			return true;
		}

		return false;
	}

	@Override
	public final String getDescription() {
		return "图片文件";
	}
}
