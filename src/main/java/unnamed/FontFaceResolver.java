/*
 * Looks up a font by name among the font families registered as extensions, and returns the family
 * with the matched face and a style code. Families are scanned in registry order and the first
 * match wins. Within a family, the family name is tried first, then the normal, bold, italic and
 * bold-italic face names. Null is returned when nothing matches.
 */
package unnamed;

import com.vellelia.myerp.print2.jasper.fonts.FontFace;
import com.vellelia.myerp.print2.jasper.fonts.FontFamily;

import java.util.Locale;

import net.sf.jasperreports.engine.util.JRFontUtil;
import net.sf.jasperreports.extensions.ExtensionsEnvironment;

import org.apache.commons.logging.LogFactory;

public final class FontFaceResolver
    extends JRFontUtil
{
    public static FontFaceEntry findFont(final String fontName, final Locale locale) {
        for (final FontFamily fontFamily : (java.util.List<FontFamily>) ExtensionsEnvironment.getExtensionsRegistry().getExtensions(FontFamily.class)) {
            // A null locale lets every family be checked; otherwise families that do not support
            // the locale are skipped.
            if (locale != null && !fontFamily.supportsLocale(locale)) {
                continue;
            }
            // fontName must not be null, since equals is called on it. A match on the family name
            // carries no face and code 0.
            if (fontName.equals(fontFamily.getName())) {
                return new FontFaceEntry(fontFamily, null, 0);
            }
            final FontFace normalFace = fontFamily.getNormalFace();
            if (normalFace != null && fontName.equals(normalFace.getName())) {
                return new FontFaceEntry(fontFamily, normalFace, 0);
            }
            final FontFace boldFace = fontFamily.getBoldFace();
            if (boldFace != null && fontName.equals(boldFace.getName())) {
                // Face matches carry codes 0, 1, 2 and 3 for normal, bold, italic and bold-italic.
                // For example, a name equal to the bold face's name gives code 1.
                return new FontFaceEntry(fontFamily, boldFace, 1);
            }
            final FontFace italicFace = fontFamily.getItalicFace();
            if (italicFace != null && fontName.equals(italicFace.getName())) {
                return new FontFaceEntry(fontFamily, italicFace, 2);
            }
            final FontFace boldItalicFace = fontFamily.getBoldItalicFace();
            if (boldItalicFace != null && fontName.equals(boldItalicFace.getName())) {
                return new FontFaceEntry(fontFamily, boldItalicFace, 3);
            }
        }
        return null;
    }
    
    static {
        LogFactory.getLog(FontFaceResolver.class);
        new InheritableHashSetLocal();
    }
}
