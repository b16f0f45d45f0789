/*
 * Builds, previews and prints Jasper reports. The data-driven prePrint builds a JasperPrint
 * through the workshop factory using this object's PrintInfo. The other prePrint overloads show a
 * report in a screen-sized preview dialog, and print sends it to a printer on a new thread.
 * PrintInfo supplies the preferred printer and, when alerting is on, the message shown before
 * printing, while showDlg holds the default for showing the print dialog. Printing goes through
 * reflection, so a JasperPrintManager without the three-argument printReport still prints, with
 * the dialog forced on.
 */
package com.vellelia.myerp.print2.util;

import com.vellelia.myerp.billui.BillUIAppConfig;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JasperPrintUtil;
import com.vellelia.myerp.print2.PrinterUtil;
import com.vellelia.myerp.print2.jasper.JRViewerSimple;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.print.PrintService;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;

public class Print {

	private JasperPrint _jp = null;
	/**
	 * Default dialog flag for the print overloads that take no showPrinter; the four-argument
	 * print overwrites it with its own flag.
	 */
	private boolean showDlg = true;
	/**
	 * Passed to the workshop factory in the data-driven prePrint; the print and preview paths read
	 * its alert flag, prompt and preferred printer.
	 */
	private PrintInfo _printInfo = new PrintInfo();

	public Print() {
		// Copies the application's trial mode flag into the print info when the object is built.
		_printInfo.setProbation(BillUIAppConfig.TrialMode);
	}

	public PrintInfo getPrintInfo() {
		return _printInfo;
	}

	public void setShowDlg(boolean showDlg) {
		this.showDlg = showDlg;
	}

	/**
	 * Leaves PDF export entirely to JasperPrintUtil.
	 */
	public void printToPDF(JasperPrint jasperPrint, String exportFile) throws Throwable {
		JasperPrintUtil.printToPDF(jasperPrint, exportFile);
	}

	/**
	 * Uses the current showDlg and no named printer.
	 */
	public void print(final JasperPrint jp, final Component parent) {
		print(jp, parent, showDlg, "");
	}

	public void print(final JasperPrint jp, final Component parent, final String sPrinter) {
		print(jp, parent, showDlg, sPrinter);
	}

	public void print(final JasperPrint jp, final Component parent, final boolean showPrinter) {
		print(jp, parent, showPrinter, "");
	}

	/**
	 * Returns at once, because printer lookup and printing run on a new thread where failures are
	 * only printed as stack traces. The empty-fill alert is shown first, on the calling thread,
	 * and blocks until it is dismissed. Storing showPrinter into showDlg makes later calls without
	 * a flag reuse it.
	 */
	public void print(final JasperPrint jp, final Component parent, final boolean showPrinter, final String sPrinter) {
		this._jp = jp;
		if (this._printInfo.isAlertFillEmpty())
			JOptionPane.showMessageDialog(parent, this._printInfo.getPromptMsgBeforePrint());
		this.showDlg = showPrinter;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				PrintService ps = null;
				// A named printer wins; if it is not found and no dialog will be shown, the system
				// default is used. With no name and no dialog, the preferred printer is tried and
				// then the default. With a dialog, only the preferred printer is tried, so ps
				// stays null when it is absent.
				if (!StringUtil.isBlankOrNull(sPrinter)) {
					ps = PrinterUtil.getPrinterByName(sPrinter);
					if (ps == null && showPrinter == false) {
						ps = PrinterUtil.getDefalutPrintService();
					}
				}
				else if (!showPrinter) {
					String preferredPrinter = Print.this._printInfo.getPreferredPrinter();
					if (preferredPrinter != null && !preferredPrinter.isEmpty()) {
						ps = PrinterUtil.getPrinterByName(preferredPrinter);
					}
					if (ps == null) {
						ps = PrinterUtil.getDefalutPrintService();
					}
				}
				else {
					String preferredPrinter = Print.this._printInfo.getPreferredPrinter();
					if (preferredPrinter != null && !preferredPrinter.isEmpty()) {
						ps = PrinterUtil.getPrinterByName(preferredPrinter);
					}
				}
				try {
					// First tries the three-argument printReport with the chosen service, which
					// may be null.
					RttiUtil.invoke("net.sf.jasperreports.engine.JasperPrintManager", "printReport", new Class[] { JasperPrint.class, boolean.class, PrintService.class }, new Object[] { jp, Boolean.valueOf(showPrinter), ps });
				}
				catch (NoSuchMethodException e) {
					try {
						RttiUtil.invoke("net.sf.jasperreports.engine.JasperPrintManager", "printReport", new Class[] { JasperPrint.class, boolean.class }, new Object[] { jp, Boolean.valueOf(true) });
					}
					catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
				catch (java.lang.NoSuchMethodError e) {
					try {
						RttiUtil.invoke("net.sf.jasperreports.engine.JasperPrintManager", "printReport", new Class[] { JasperPrint.class, boolean.class }, new Object[] { jp, Boolean.valueOf(true) });
					}
					catch (Throwable ex) {
						ex.printStackTrace();
					}
				}
				catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * Passes this object's PrintInfo to the factory along with the data source, image resolver,
	 * template, definition file, print control and operation OID.
	 */
	public JasperPrint prePrint(Env env, IReportDataSource ds, IFileResolver imgSource, PrintTable dt, String defFileName, IPrintControl printControl, String msOperationOID) throws Throwable {
		JasperPrint jp = WorkShopFactory.instanse.getProduction(env, dt, defFileName, ds, imgSource, _printInfo, printControl, msOperationOID);
		return jp;
	}

	/**
	 * The dialog is owned by formParent when it is given, otherwise by the Frame enclosing owner,
	 * which is null if there is none. It is as wide as the screen and 20 pixels shorter. When
	 * prefPrinter names a printer that is found, the viewer is set to use it and to keep its print
	 * dialog.
	 */
	public void prePrint(JasperPrint jp, final Component owner, final JDialog formParent, String prefPrinter, boolean parentIsModal) throws Throwable {
		Dimension screenRect = Toolkit.getDefaultToolkit().getScreenSize();
		Frame mainFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, owner);
		JDialog dlg = null;
		if (formParent == null) {
			dlg = new JDialog(mainFrame) {

				private static final long serialVersionUID = 1L;

				@Override
				public void dispose() {
					// Clearing the content after disposal means the dialog no longer holds the
					// viewer or its report.
					super.dispose();
					this.getContentPane().removeAll();
				}
			};
		}
		else {
			dlg = new JDialog(formParent) {

				private static final long serialVersionUID = 1L;

				@Override
				public void dispose() {
					super.dispose();
					this.getContentPane().removeAll();
				}

			};
		}

		dlg.setBounds(0, 0, screenRect.width, (screenRect.height - 20));
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JRViewerSimple reportviewer = new JRViewerSimple(jp);
		reportviewer.setPreferredSize(screenRect);

		PrintService ps = null;
		if (prefPrinter != null && !prefPrinter.isEmpty()) {
			ps = PrinterUtil.getPrinterByName(prefPrinter);
			if (ps != null) {
				try {
					// Called by reflection, so a viewer lacking these setters only logs the
					// failure and the preview still opens.
					RttiUtil.invokeInstance(reportviewer, "setPreferredPrintService", new Class[] { javax.print.PrintService.class }, new Object[] { ps });
					RttiUtil.invokeInstance(reportviewer, "setWithPrintDialog", new Class[] { boolean.class }, new Object[] { Boolean.valueOf(true) });
				}
				catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
		}
		// Unlike the reflective calls above, a failure here is not caught and leaves prePrint
		// before the dialog is shown.
		if (this._printInfo.isAlertFillEmpty())
			RttiUtil.invokeInstance(reportviewer, "setPromptMsgBeforePrint", new Class[] { String.class }, new Object[] { this._printInfo.getPromptMsgBeforePrint() });
		reportviewer.setVisible(true);

		dlg.add(reportviewer);

		// Modality must be set before setVisible, which blocks for a modal dialog until it closes.
		if (parentIsModal) {
			dlg.setModal(true);
		}
		else {
			dlg.setModal(false);
		}
		dlg.setVisible(true);
	}

	/**
	 * Report Preview
	 * 
	 * @param fileName
	 *            未使用
	 * @param jp
	 *            Java Reports JasperPrint 对象
	 * @param owner
	 *            用于查找父窗口 Frame 的组件
	 * @throws Throwable
	 */
	public void prePrint(String fileName, JasperPrint jp, Component owner) throws Throwable {

		Dimension screenRect = Toolkit.getDefaultToolkit().getScreenSize();
		Frame mainFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, owner);
		JDialog dlg = new JDialog(mainFrame) {

			private static final long serialVersionUID = 1L;

			@Override
			public void dispose() {
				super.dispose();
				this.getContentPane().removeAll();
			}

		};

		// 160 pixels narrower and 40 shorter than the screen; unlike the other preview, this one
		// is always modeless and sets no printer or prompt.
		dlg.setBounds(0, 0, screenRect.width - 160, screenRect.height - 40);
		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JRViewerSimple reportviewer = new JRViewerSimple(jp);
		reportviewer.setPreferredSize(screenRect);

		reportviewer.setVisible(true);

		dlg.add(reportviewer);

		dlg.setModal(false);
		dlg.setVisible(true);
	}

}
