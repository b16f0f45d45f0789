package unnamed;

import com.vellelia.myerp.printvo.Utils;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ImageFileFilter extends FileFilter {
	/**
	 * Directories always pass so the chooser can browse. Files pass only when getExtension returns
	 * one of the six names listed; null is rejected.
	 */
	@Override
	public final boolean accept(File paramFile) {
		if (paramFile.isDirectory()) {
			return true;
		}

		String str;
		if ((str = Utils.getExtension(paramFile)) != null) {
			if ((!str.equals("tiff")) && (!str.equals("tif")) && (!str.equals("gif")) && (!str.equals("jpeg"))
					&& (!str.equals("jpg")) && (!str.equals("png"))) {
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
