/*
 * Adapts JRPDFExporter to the iText FontMapper interface. An AWT font is mapped to a PDF base font
 * by passing its attribute map and the default locale to the exporter, and the reverse direction
 * yields null.
 */
package unnamed;

import com.vellelia.myerp.print2.jasper.JRPDFExporter;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontMapper;

import java.awt.Font;
import java.util.Locale;

public final class JRPDFFontMapper implements FontMapper {
	
	private JRPDFExporter exporter;
	
	public JRPDFFontMapper(JRPDFExporter jrpdfe) {
		this.exporter = jrpdfe;
	}

	public final BaseFont awtToPdf(Font font) {
		return exporter.getFont(font.getAttributes(), Locale.getDefault()).getBaseFont();
	}

	public final Font pdfToAwt(BaseFont font, int size) {		
		return  null;
	}
	
}
