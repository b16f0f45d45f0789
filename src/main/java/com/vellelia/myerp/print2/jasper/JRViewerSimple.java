/*
 * JasperReports viewer that drops the reload button, checks for printers before printing, and
 * offers Excel export only when the login settings enable it.
 */
package com.vellelia.myerp.print2.jasper;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JRViewer;

import unnamed.DefaultSaveContributor;
import unnamed.PrintViewerBundle;
import unnamed.PrinterUtil2;
import unnamed.ExcelSaveContributor;
import unnamed.ExcelRawSaveContributor;

public class JRViewerSimple extends JRViewer {
	/**
	 * One bundle is shared by every save contributor this viewer creates.
	 */
	private static ResourceBundle resourceBundle = new PrintViewerBundle();

	public JRViewerSimple(JasperPrint jrPrint) throws JRException {
		super(jrPrint);
		tlbToolBar.remove(btnReload);
		// JasperReports 3.6 asks no isPrintingAllowed before printing, so the print button asks it here.
		for (java.awt.event.ActionListener l : btnPrint.getActionListeners()) {
			btnPrint.removeActionListener(l);
			// Each original listener is replaced by a wrapper that calls it only when
			// isPrintingAllowed returns true.
			btnPrint.addActionListener(e -> { if (isPrintingAllowed()) l.actionPerformed(e); });
		}
	}

	protected boolean isPrintingAllowed() {
		// When PrinterUtil2 reports no printers, an error dialog is shown and printing is refused.
		if(PrinterUtil2.hasPrinters()){
			return true;
		}
		JOptionPaneEx.showMessageDialog(null, "系统没有安装打印机", "错误", JOptionPane.ERROR_MESSAGE);
		return false;
	}

	protected void initSaveContributors() {
		// When the Print/ExportExcel login setting converts to true, both Excel contributors are
		// added ahead of the default one.
		if (VariantConvertor.toBoolean(App
				.getLoginUIIni("Print", "ExportExcel"))) {
			saveContributors.add(new ExcelSaveContributor(getLocale(),
					resourceBundle));
			saveContributors.add(new ExcelRawSaveContributor(getLocale(),
					resourceBundle));
		}

		saveContributors.add(new DefaultSaveContributor(getLocale(),
				resourceBundle));
	}
}
