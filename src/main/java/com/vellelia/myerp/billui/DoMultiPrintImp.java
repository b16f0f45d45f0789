/*
 * Runs printing for a bill viewer: it can open a print design dialog, print at once, or show a
 * preview. The option setters only store flags in fields, and those flags reach a print only when
 * a later printImmi or printPreview copies them into that print's PrintInfo, so the setters must
 * run first. Both print paths fill a JasperPrint through prePrint with the print control given to
 * the constructor. Under web middleware the JasperPrint is then written to a file and registered
 * as an attachment; otherwise it goes to the desktop print or preview of the Print object.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.common.ui.JasperPrintUtil;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.print2.util.IDoPrint;
import com.vellelia.myerp.print2.util.IPrintControl;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.print2.util.Print;
import com.vellelia.myerp.print2.util.PrintInfo;
import com.vellelia.myerp.printvo.IPrintDataBindingInfo;
import com.vellelia.myerp.printvo.JPrintDesignDialog;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Frame;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;

import unnamed.PrinterUtil2;

@SuppressWarnings("deprecation")
public class DoMultiPrintImp implements IDoPrint { 
	private BillViewer viewer = null;
	private IPrintControl printControl = null;
	private PrintInfo printInfo = null;
	/**
	 * Copied into each new PrintInfo by printImmi and printPreview. Both of them set the alert
	 * flag to false whatever alertFillEmpty holds.
	 */
	private boolean fillEmptyPrint = false;
	private boolean invisibleAsEmpty = false;
	private boolean alertFillEmpty = false;
	/**
	 * Read only by the desktop branch of printImmi, where it is passed to Print.setShowDlg.
	 */
	private boolean showDlg = true;
	
	public DoMultiPrintImp(BillViewer viewer,IPrintControl printControl) {
		this.viewer = viewer;
		this.printControl = printControl;
	}
	
	@Override
	public boolean printDesign(String title, javax.swing.JComponent component, JDialog dlg, IFileResolver iFileResolver, IPrintDataBindingInfo pdbInfo) {
		// SwingUtilities.getAncestorOfClass returns null when component is not inside a Frame, so
		// the designer may get a null owner.
		Frame parent = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);

		JPrintDesignDialog printDesignDlg = null;
		if (dlg == null) {
			printDesignDlg = new JPrintDesignDialog(parent, title, iFileResolver, pdbInfo);
		} else {
			printDesignDlg = new JPrintDesignDialog(dlg, title, iFileResolver, pdbInfo);
		}
		printDesignDlg.setVisible(true);

		return printDesignDlg.isSaved();
	}

	@Override
	public void printImmi(Env context, IReportDataSource bkDataSource, PrintTable printTable, String printName, javax.swing.JComponent component, IFileResolver iFileResolver, boolean showDlg) throws Throwable {		
		// Web middleware writes the print to a file and so needs no local printer. On the desktop
		// with no printer installed, an error dialog is shown and no data is filled.
		if (App.isWebMid() || PrinterUtil2.hasPrinters()) {
			Print print = new Print();
			// The field is replaced on every call, so it always holds the options of the latest
			// print.
			this.printInfo = print.getPrintInfo();
			printInfo.setFillEmptyPrint(this.fillEmptyPrint);
			printInfo.setInvisibleAsEmpty(this.invisibleAsEmpty);
			printInfo.setAlertFillEmpty(false);
			printInfo.setProbation(BillUIAppConfig.TrialMode);
			
			// The name comes first from the UI variable "printpdfname", then from printName, then
			// from the metadata caption. For example, with no variable and printName "Invoice",
			// fileName is "Invoice".
			String fileName = this.viewer.getUIVariable().get("printpdfname");		
			if (StringUtil.isBlankOrNull(fileName)) {
				fileName = (StringUtil.isBlankOrNull(printName) ? this.viewer.getMetaTable().Caption: printName);
			}
					
			// prePrint receives a ".tmp" path built from the file name inside the temp location
			// that createTmpFile returns.
			String path = PathUtil.createTmpFile(context, "Print", "").getAbsolutePath();			
			String tmpPath = path + File.separator + fileName + ".tmp";
			JasperPrint jPrint = print.prePrint(context, bkDataSource, iFileResolver, printTable, printName, printControl, tmpPath); 
		    if (App.isWebMid()) {
		    	String printType = SharedBundle.getProperties("server.printtype", "pdf");
		    	// The yyyyMMddHHmmss suffix keeps names apart for prints made in different
		    	// seconds. Two prints of the same name in the same second get the same path.
		    	fileName = fileName + "" + DateUtil.getCurrTimeStr("yyyyMMddHHmmss");
				File file = null;
				// The property defaults to "pdf". Any value other than "html", compared without
				// case, takes the PDF branch.
				if ("html".equalsIgnoreCase(printType)) {
					// The file goes under temp/clientID below the server path, so each client
					// writes into its own folder. The HTML report is registered by this relative
					// path.
					String relativePath = "temp" + File.separator + context.getClientID() + File.separator + fileName + ".html";
					
					path = SharedBundle.getServerPath() + File.separator + relativePath;
					file = new File(path);
			    	// Creates the per-client folder on first use, before the export writes into
			    	// it.
			    	if (!file.getParentFile().exists()) {
			    		file.getParentFile().mkdirs();
			    	}
					JasperPrintUtil.printToHTML(jPrint, path);
					
					AttachmentUtil.writeHTMLReport(relativePath);
				} else {
					// The PDF branch registers its report with writePDFReport2 and the full
					// absolute path, not a relative one.
					path = "temp" + File.separator + context.getClientID() + File.separator + fileName + ".pdf";
					
					path = SharedBundle.getServerPath()  + File.separator + path;
					file = new File(path);
			    	if (!file.getParentFile().exists()) {
			    		file.getParentFile().mkdirs();
			    	}
					JasperPrintUtil.printToPDF(jPrint, path);
					
					AttachmentUtil.writePDFReport2(path);
				}
		    } else {
		    	// The desktop print is the only place that uses the showDlg field.
		    	print.setShowDlg(this.showDlg);
		    	print.print(jPrint, component);
		    }
		} else {
			JOptionPaneEx.showMessageDialog(null, "系统没有安装打印机", "错误", JOptionPane.ERROR_MESSAGE);
		}
	}

	@Override
	public void printPreview(Env context, IReportDataSource bkDataSource, PrintTable printTable, String printName, javax.swing.JComponent component, JDialog dlg, IFileResolver iFileResolver) throws Throwable {
		// The Print object comes from the viewer here, while printImmi builds a plain Print.
		Print print = viewer.newPrintObj();
		
		this.printInfo = print.getPrintInfo();
		printInfo.setFillEmptyPrint(this.fillEmptyPrint);
		printInfo.setInvisibleAsEmpty(this.invisibleAsEmpty);
		printInfo.setAlertFillEmpty(false);
		printInfo.setProbation(BillUIAppConfig.TrialMode);
		
		String fileName = this.viewer.getUIVariable().get("printpdfname");		
		if (StringUtil.isBlankOrNull(fileName)) {
			fileName = (StringUtil.isBlankOrNull(printName) ? this.viewer.getMetaTable().Caption: printName);
		}
				
		String path = PathUtil.createTmpFile(context, "Print", "").getAbsolutePath();
		String tmpPath = path + File.separator + fileName + ".tmp";
		JasperPrint jasperPrint = print.prePrint(context, bkDataSource, iFileResolver, printTable, printName, printControl, tmpPath); 

		// Under web middleware the preview is always a PDF, placed in the createTmpFile folder
		// rather than under the server path, and registered with writePDFReport.
		if (App.isWebMid()) {
			fileName = fileName + "" + DateUtil.getCurrTimeStr("yyyyMMddHHmmss");
			path += File.separator + fileName + ".pdf";
			File file = new File(path);
	    	if (!file.getParentFile().exists()) {
	    		file.getParentFile().mkdirs();
	    	}
			JasperPrintUtil.printToPDF(jasperPrint, path);
			
			AttachmentUtil.writePDFReport(path);
		} else {
			// The desktop preview opens with the preferred printer from PrintInfo and follows the
			// viewer's modal mode.
			print.prePrint(jasperPrint, component, dlg, printInfo.getPreferredPrinter(), viewer.isModalMode());
		}
	}

	@Override
	public void setFillEmptyPrint(boolean fillEmptyPrint) {
		this.fillEmptyPrint = fillEmptyPrint;
	}

	@Override
	public void setInvisibleAsEmpty(boolean invisibleAsEmpty) {
		this.invisibleAsEmpty = invisibleAsEmpty;
	}

	@Override
	public void setShowDlg(boolean showDlg) {
		this.showDlg = showDlg;
	}
}
