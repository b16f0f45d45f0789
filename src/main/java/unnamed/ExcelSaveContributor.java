package unnamed;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRXlsExporterParameter;
import net.sf.jasperreports.view.JRSaveContributor;

/**
 * Saves the report as one Excel sheet through XlsGridExporter (A4, no margins, empty rows and
 * columns removed). A name without the .xls extension gets it.
 */
public final class ExcelSaveContributor extends JRSaveContributor {
	private static final String EXTENSION = ".xls";

	public ExcelSaveContributor(Locale locale, ResourceBundle resourceBundle) {
		super(locale, resourceBundle);
	}

	@Override
	public final boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(EXTENSION);
	}

	@Override
	public final String getDescription() {
		return getBundleString("file.desc.xls.single.sheet");
	}

	@Override
	public final void save(JasperPrint jasperPrint, File file) throws JRException {
		exportXls(jasperPrint, file, false);
	}

	/** Writes the report with XlsGridExporter, one sheet or one sheet per page. */
	static void exportXls(JasperPrint jasperPrint, File file, boolean onePagePerSheet) throws JRException {
		if (!file.getName().toLowerCase().endsWith(EXTENSION)) {
			file = new File(file.getAbsolutePath() + EXTENSION);
		}

		XlsGridExporter exporter = new XlsGridExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE, file);
		exporter.setParameter(JRXlsExporterParameter.IS_ONE_PAGE_PER_SHEET, Boolean.valueOf(onePagePerSheet));
		exporter.exportReport();
	}
}
