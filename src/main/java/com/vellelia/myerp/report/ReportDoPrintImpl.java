/*
 * Implements IDoPrint on top of Print and JasperReports. Both immediate printing and preview first
 * fill a JasperPrint through Print.prePrint, using a temp file, and then branch on App.isWebMid().
 * In web middle-tier mode the filled report is exported to a PDF or HTML file and handed to
 * AttachmentUtil; otherwise it goes to Print's local print or preview call. Design printing always
 * reports false, and the three option setters store nothing.
 */
package com.vellelia.myerp.report;

import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.JasperPrintUtil;
import com.vellelia.myerp.common.web.AttachmentUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.print2.util.IDoPrint;
import com.vellelia.myerp.print2.util.IReportDataSource;
import com.vellelia.myerp.print2.util.Print;
import com.vellelia.myerp.printvo.IPrintDataBindingInfo;
import com.vellelia.myerp.printvo.PrintTable;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JDialog;

import net.sf.jasperreports.engine.JasperPrint;

public class ReportDoPrintImpl implements IDoPrint {

	public boolean printDesign(String reportFile, JComponent parent,
			JDialog parentDlg, IFileResolver fileResolver,
			IPrintDataBindingInfo bindingInfo) {
		// 不支持设计打印
		return false;
	}

	public void printImmi(Env env, IReportDataSource myParser,
			PrintTable printTable, String optId, JComponent parent,
			IFileResolver fileResolver, boolean isMulti) throws Throwable {

		Print p = new Print();
		// isMulti goes straight through to decide whether Print shows its dialog.
		p.setShowDlg(isMulti);
		String tmpPath = PathUtil.createTmpFile(env, "Print", "")
				.getAbsolutePath();
		// The fill output goes to <tmp>/<optId>.tmp, so the temp file is named after the operation
		// id.
		JasperPrint jp = p.prePrint(env, myParser, fileResolver, printTable,
				optId, null, tmpPath + File.separator + optId + ".tmp");
		if (App.isWebMid()) {
			// server.printtype picks the export format; any value other than html, including the
			// pdf default, produces a PDF.
			String strPrintType = SharedBundle.getProperties(
					"server.printtype", "pdf");
			String currTime = DateUtil.getCurrTimeStr("yyyyMMddHHmmss") + "";

			if (!"html".equalsIgnoreCase(strPrintType)) {
				// Files go under temp/<clientID>/ beneath the server path, named by a timestamp to
				// the second, e.g. temp/<clientID>/20240101120000.pdf.
				String pdfFile = "temp" + File.separator + env.getClientID()
						+ File.separator + currTime + ".pdf";
				String printFile = SharedBundle.getServerPath() + File.separator
						+ pdfFile;
				File pdf = new File(printFile);
				// The per-client folder is created on first use so that the export has a directory
				// to write into.
				if (!pdf.getParentFile().exists()) {
					pdf.getParentFile().mkdirs();
				}
				JasperPrintUtil.printToPDF(jp, printFile);
				AttachmentUtil.writePDFReport2(printFile);
			} else {
				String htmlFile = "temp" + File.separator + env.getClientID()
						+ File.separator + currTime + ".html";
				String printFile = SharedBundle.getServerPath() + File.separator
						+ htmlFile;
				File html = new File(printFile);
				if (!html.getParentFile().exists()) {
					html.getParentFile().mkdirs();
				}
				JasperPrintUtil.printToHTML(jp, printFile);
				// The HTML writer receives the server-relative path, while the PDF branch passes
				// the absolute path.
				AttachmentUtil.writeHTMLReport(htmlFile);
			}
		} else {
			p.print(jp, parent);
		}
	}

	public void printPreview(Env env, IReportDataSource mydata,
			PrintTable printTable, String reportFile, JComponent parent,
			JDialog parentDlg, IFileResolver fileResolver) throws Throwable {
		Print print = new Print();
		String tmpPath = PathUtil.createTmpFile(env, "Print", "")
				.getAbsolutePath();
		JasperPrint jp;
		jp = print.prePrint(env, mydata, fileResolver, printTable, reportFile,
				null, tmpPath + File.separator + reportFile + ".tmp");
		// In web mode preview always exports PDF, whatever server.printtype says, and writes it
		// into the local temp directory rather than the per-client server folder.
		if (App.isWebMid()) {
			String currTime = DateUtil.getCurrTimeStr("yyyyMMddHHmmss") + "";
			String printFile = tmpPath + File.separator + currTime + ".pdf";
			File pdf = new File(printFile);
			if (!pdf.getParentFile().exists()) {
				pdf.getParentFile().mkdirs();
			}
			JasperPrintUtil.printToPDF(jp, printFile);
			AttachmentUtil.writePDFReport(printFile);
		} else {
			// Outside web mode the filled report is shown through Print's overload that takes the
			// parent component and dialog.
			print.prePrint(jp, parent, parentDlg, "", false);
		}
	}

	public void setFillEmptyPrint(boolean fillEmptyPrint) {
	}

	public void setInvisibleAsEmpty(boolean invisibleAsEmpty) {
	}

	public void setShowDlg(boolean showDlg) {
	}
}
