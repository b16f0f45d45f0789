package unnamed;

import com.vellelia.myerp.common.ui.JasperPrintUtil;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.save.JRPdfSaveContributor;

/**
 * The save format every report viewer offers: PDF, written through the project's JRPDFExporter
 * (JasperPrintUtil), which maps the Chinese fonts. A name without the .pdf extension gets it.
 */
public final class DefaultSaveContributor extends JRPdfSaveContributor {
	private static final String EXTENSION = ".pdf";

	public DefaultSaveContributor(Locale locale, ResourceBundle resourceBundle) {
		super(locale, resourceBundle);
	}

	@Override
	public final void save(JasperPrint jasperPrint, File file) throws JRException {
		if (!file.getName().toLowerCase().endsWith(EXTENSION)) {
			file = new File(file.getAbsolutePath() + EXTENSION);
		}
		JasperPrintUtil.printToPDF(jasperPrint, file.getAbsolutePath());
	}
}
