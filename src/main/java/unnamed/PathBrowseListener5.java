/*
 * Handles browsing for the fifth extra path. A blank directory choice, or one that
 * DesignerConfigUtil rejects for "change", leaves the applet unchanged. Otherwise the path field
 * is filled, and a blank name field gets additional_5.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PathBrowseListener5 implements ActionListener {
	private DesignerConfigApplet applet;

	PathBrowseListener5(DesignerConfigApplet app) {
		applet = app;
	}

	public final void actionPerformed(ActionEvent e) {

		String item = DesignerConfigApplet.chooseDirectory(applet);

		if (StringUtil.isBlankOrNull(item))
			return;

		if (!DesignerConfigUtil.validateConfigPath(item, "change"))
			return;

		applet.pathField5.setText(item);
		// An existing name is never overwritten.
		if (StringUtil.isBlankOrNull(applet.nameField5.getText())) {
			applet.nameField5.setText("additional_5");// ! fixed value
		}
	}
}
