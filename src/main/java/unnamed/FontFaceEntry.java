package unnamed;

import com.vellelia.myerp.print2.jasper.fonts.FontFace;
import com.vellelia.myerp.print2.jasper.fonts.FontFamily;

/**
 * A font found by name among the font extensions: its family, the matching face (null when the
 * family name itself matched) and the style code (0 normal, 1 bold, 2 italic, 3 bold-italic).
 */
public final class FontFaceEntry {
	public final FontFamily family;
	public final FontFace face;
	public final int style;

	public FontFaceEntry(FontFamily family, FontFace face, int style) {
		this.family = family;
		this.face = face;
		this.style = style;
	}
}
