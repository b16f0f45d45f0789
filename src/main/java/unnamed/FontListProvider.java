package unnamed;

import java.awt.GraphicsEnvironment;

/**
 * Font names installed on this machine and the font sizes offered by the font choosers.
 */
public final class FontListProvider {

	private static final Integer[] FONT_SIZES = { 5, 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };

	public FontListProvider() {
	}

	public static String[] getFontNames() {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
	}

	public static Integer[] getFontSizes() {
		return FONT_SIZES.clone();
	}
}
