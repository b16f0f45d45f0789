package unnamed;

import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.view.save.JRPdfSaveContributor;

/**
 * The save format every report viewer offers: PDF.
 */
public final class DefaultSaveContributor extends JRPdfSaveContributor {
	public DefaultSaveContributor(Locale locale, ResourceBundle resourceBundle) {
		super(locale, resourceBundle);
	}
}
