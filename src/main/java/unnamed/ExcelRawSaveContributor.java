package unnamed;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRSaveContributor;

/**
 * Saves the report as an Excel file with one sheet per report page, through XlsGridExporter.
 */
public final class ExcelRawSaveContributor extends JRSaveContributor {
	public ExcelRawSaveContributor(Locale locale, ResourceBundle resourceBundle) {
		super(locale, resourceBundle);
	}

	@Override
	public final boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".xls");
	}

	@Override
	public final String getDescription() {
		return getBundleString("file.desc.xls.multiple.sheets");
	}

	@Override
	public final void save(JasperPrint jasperPrint, File file) throws JRException {
		ExcelSaveContributor.exportXls(jasperPrint, file, true);
	}
}
