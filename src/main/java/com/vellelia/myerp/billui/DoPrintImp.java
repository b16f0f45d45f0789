/*
 * Runs printing for a bill viewer: print design, immediate printing and preview. Flags set through
 * the setters are stored and copied into the PrintInfo of each Print that the viewer creates, and
 * the viewer itself is passed to prePrint as the print control. Under web middleware the filled
 * JasperPrint is exported to an HTML or PDF file under the server path; on the desktop it goes to
 * the Print dialog or preview. A batch overload of printImmi gives several PDF exports from one
 * client the same file-name stamp, which is kept in a static map shared by all instances. That
 * stamp holds until a call with needDownload set registers the file.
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
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.print2.util.IDoPrint;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.print2.util.Print;
import com.vellelia.myerp.print2.util.PrintInfo;
import com.vellelia.myerp.printvo.IPrintDataBindingInfo;
import com.vellelia.myerp.printvo.JPrintDesignDialog;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Frame;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JasperPrint;

import unnamed.PrinterUtil2;

@SuppressWarnings("deprecation")
public class DoPrintImp implements IDoPrint { 
	private boolean fillEmptyPrint = false;
	/**
	 * The showDlg argument of each seven- and eight-argument printImmi call overwrites this field,
	 * so the value carries over to later calls on the same instance.
	 */
	private boolean showDlg = true;
	private boolean invisibleAsEmpty = false;
	private boolean alertFillEmpty = false;
	/**
	 * Batch stamps kept per client, so concurrent clients do not share one batch.
	 */
	private static final Map<String, Long> lastPrintTimes = new HashMap<String, Long>();
	private BillViewer billViewer = null;
	private PrintInfo printInfo = null;
	
	public void setFillEmptyPrint(boolean fillEmptyPrint) {
		this.fillEmptyPrint = fillEmptyPrint;
	}
	
	public void setShowDlg(boolean showDlg) {
		this.showDlg = showDlg;
	}

	public void setInvisibleAsEmpty(boolean invisibleAsEmpty) {
		this.invisibleAsEmpty = invisibleAsEmpty;
	}

	public void setAlertFillEmpty(boolean alertFillEmpty) {
		this.alertFillEmpty = alertFillEmpty;
	}

	public DoPrintImp(BillViewer billViewer) {
		this.billViewer = billViewer;
	}
	
	@Override
	public boolean printDesign(String title, javax.swing.JComponent component, JDialog dlg, IFileResolver iFileResolver, IPrintDataBindingInfo pdbInfo) {
		// Under web middleware the designer refuses to run and throws BKError before any Swing
		// component is touched.
		if (App.isWebMid()) {
			throw new BKError(12345, "DoPrintImp.printDesign", "Web版不支持printDesign操作");
		}
		
		// Without a Frame ancestor, getAncestorOfClass returns null, and the designer is then
		// built with a null owner unless dlg is given.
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
	
	public void printImmi(Env context, IReportDataSource bkDataSource, PrintTable printTable, String printName, javax.swing.JComponent component, IFileResolver iFileResolver) throws Throwable {
		// Calls the seven-argument overload with showDlg true.
		printImmi(context, bkDataSource, printTable, printName, component, iFileResolver, true);
	}
	
	@Override
	public void printImmi(Env context, IReportDataSource bkDataSource, PrintTable printTable, String printName, javax.swing.JComponent component, IFileResolver iFileResolver, boolean showDlg) throws Throwable {
		// Without web middleware and with no printer installed, an error dialog is shown and no
		// data is filled.
		if (App.isWebMid() || PrinterUtil2.hasPrinters()) {
			Print print = billViewer.newPrintObj();
			
			this.printInfo = print.getPrintInfo();
			printInfo.setFillEmptyPrint(this.fillEmptyPrint);
			printInfo.setInvisibleAsEmpty(this.invisibleAsEmpty);
			printInfo.setAlertFillEmpty(this.alertFillEmpty);
			printInfo.setProbation(BillUIAppConfig.TrialMode);
			
			// The argument is stored in the field, not just used locally, so later calls inherit
			// it.
			this.showDlg = showDlg;
			
			String fileName = this.billViewer.getUIVariable().get("printpdfname");		
			if (StringUtil.isBlankOrNull(fileName)) {
				// The name comes from the UI variable "printpdfname", then from printName, then
				// from the metadata caption.
				fileName = (StringUtil.isBlankOrNull(printName) ? this.billViewer.getMetaTable().Caption: printName);
			}
					
			String path = PathUtil.createTmpFile(context, "Print", "").getAbsolutePath();			
			String tmpPath = path + File.separator + fileName + ".tmp";
			// The viewer is passed as the print control.
			JasperPrint jPrint = print.prePrint(context, bkDataSource, iFileResolver, printTable, printName, billViewer, tmpPath); 
		    if (App.isWebMid()) {
		    	String printType = SharedBundle.getProperties("server.printtype", "pdf");
		    	// The suffix is in milliseconds. For example, "Invoice" becomes "Invoice" followed
		    	// by the current millisecond count.
		    	fileName = fileName + "" + System.currentTimeMillis();
				File file = null;
				// Any server.printtype other than "html", compared without case, produces a PDF.
				// The type defaults to "pdf".
				if ("html".equalsIgnoreCase(printType)) {
					// The HTML file goes under temp/clientID below the server path and is
					// registered by this relative path. The PDF branch registers its absolute path
					// with writePDFReport2.
					String relativePath = "temp" + File.separator + context.getClientID() + File.separator + fileName + ".html";
					
					path = SharedBundle.getServerPath() + File.separator + relativePath;
					file = new File(path);
			    	// Creates the per-client folder before the first export into it.
			    	if (!file.getParentFile().exists()) {
			    		file.getParentFile().mkdirs();
			    	}
					JasperPrintUtil.printToHTML(jPrint, path);
					
					AttachmentUtil.writeHTMLReport(relativePath);
				} else {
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
		    	print.setShowDlg(this.showDlg);
		    	print.print(jPrint, component);
		    }
		} else {
			JOptionPaneEx.showMessageDialog(null, "系统没有安装打印机", "错误", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Unlike the seven-argument overload, this one names the file with a per-client stamp that
	 * stays the same across calls. Every export in one batch therefore shares the same base name
	 * until a downloading call clears the stamp.
	 */
	public void printImmi(Env context, IReportDataSource bkDataSource, PrintTable printTable, String printName, javax.swing.JComponent component, IFileResolver iFileResolver, boolean showDlg, boolean needDownload) throws Throwable {
		if (App.isWebMid() || PrinterUtil2.hasPrinters()) {
			Print print = billViewer.newPrintObj();
			
			this.printInfo = print.getPrintInfo();
			printInfo.setFillEmptyPrint(this.fillEmptyPrint);
			printInfo.setInvisibleAsEmpty(this.invisibleAsEmpty);
			printInfo.setAlertFillEmpty(this.alertFillEmpty);
			printInfo.setProbation(BillUIAppConfig.TrialMode);
			
			this.showDlg = showDlg;
			
			String fileName = this.billViewer.getUIVariable().get("printpdfname");		
			if (StringUtil.isBlankOrNull(fileName)) {
				fileName = (StringUtil.isBlankOrNull(printName) ? this.billViewer.getMetaTable().Caption: printName);
			}
			
			// String.valueOf turns any client ID into a map key. A null ID becomes the key "null",
			// so all such clients share one stamp.
			String clientKey = String.valueOf(context.getClientID());
			Long batchStamp;
			// The lookup and the insert run in one synchronized block, so two threads for the same
			// client cannot create two different stamps.
			synchronized (lastPrintTimes) {
				batchStamp = lastPrintTimes.get(clientKey);
				if (batchStamp == null) {
					batchStamp = System.currentTimeMillis();
					lastPrintTimes.put(clientKey, batchStamp);
				}
			}
			
			// The stamp is joined straight onto the name. For example, "Invoice" with stamp 1000
			// gives "Invoice1000", and each call in the batch writes to that same name, so the
			// later call may overwrite the earlier one.
			fileName = fileName + batchStamp;
					
			String path = PathUtil.createTmpFile(context, "Print", "").getAbsolutePath();			
			// On the desktop the stamp still forms part of the temporary file name, but nothing on
			// that path removes it from the map.
			String tmpPath = path + File.separator + fileName + ".tmp";
			JasperPrint jPrint = print.prePrint(context, bkDataSource, iFileResolver, printTable, printName, billViewer, tmpPath); 
		    if (App.isWebMid()) {
		    	String printType = SharedBundle.getProperties("server.printtype", "pdf");
				File file = null;
				if ("html".equalsIgnoreCase(printType)) {
					String relativePath = "temp" + File.separator + context.getClientID() + File.separator + fileName + ".html";
					
					path = SharedBundle.getServerPath() + File.separator + relativePath;
					file = new File(path);
			    	if (!file.getParentFile().exists()) {
			    		file.getParentFile().mkdirs();
			    	}
					JasperPrintUtil.printToHTML(jPrint, path);
					
					AttachmentUtil.writeHTMLReport(relativePath);
				} else {
					path = "temp" + File.separator + context.getClientID() + File.separator + fileName + ".pdf";
					
					path = SharedBundle.getServerPath()  + File.separator + path;
					file = new File(path);
			    	if (!file.getParentFile().exists()) {
			    		file.getParentFile().mkdirs();
			    	}
					// needDownload is passed on to the PDF export as well as deciding below
					// whether the file is registered.
					JasperPrintUtil.printToPDF(jPrint, path, needDownload);
					
					// Only a downloading call ends the batch. Removing the client's stamp makes the
					// next call take a new stamp. The HTML branch never resets it.
					if (needDownload) {
						AttachmentUtil.writePDFReport2(path);
						synchronized (lastPrintTimes) {
							lastPrintTimes.remove(clientKey);
						}
					}
				}
		    } else {
		    	// The desktop print uses the showDlg value just stored from the argument.
		    	print.setShowDlg(this.showDlg);
		    	print.print(jPrint, component);
		    }
		} else {
			JOptionPaneEx.showMessageDialog(null, "系统没有安装打印机", "错误", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	@Override
	public void printPreview(Env context, IReportDataSource bkDataSource, PrintTable printTable, String printName, javax.swing.JComponent component, JDialog dlg, IFileResolver iFileResolver) throws Throwable {
		// Preview works like the print path with the same file name rules, but it does not check
		// for installed printers.
		Print print = billViewer.newPrintObj();
		
		this.printInfo = print.getPrintInfo();
		printInfo.setFillEmptyPrint(this.fillEmptyPrint);
		printInfo.setInvisibleAsEmpty(this.invisibleAsEmpty);
		printInfo.setAlertFillEmpty(this.alertFillEmpty);
		printInfo.setProbation(BillUIAppConfig.TrialMode);
		
		String fileName = this.billViewer.getUIVariable().get("printpdfname");		
		if (StringUtil.isBlankOrNull(fileName)) {
			fileName = (StringUtil.isBlankOrNull(printName) ? this.billViewer.getMetaTable().Caption: printName);
		}
				
		String path = PathUtil.createTmpFile(context, "Print", "").getAbsolutePath();
		String tmpPath = path + File.separator + fileName + ".tmp";
		JasperPrint jasperPrint = print.prePrint(context, bkDataSource, iFileResolver, printTable, printName, billViewer, tmpPath); 

		// Under web middleware the preview is always a PDF with a yyyyMMddHHmmss suffix. It is
		// written inside the createTmpFile folder and registered with writePDFReport.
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
			// The desktop preview uses the preferred printer from PrintInfo and the viewer's modal
			// mode.
			print.prePrint(jasperPrint, component, dlg, printInfo.getPreferredPrinter(), billViewer.isModalMode());
		}
	}
}
