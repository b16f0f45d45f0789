/*
 * Declares the print entry points. A preview can take a dialog parent, and an immediate print can
 * take the caller's modality. A designer call returns a boolean for a definition file. Each of
 * these takes an image resolver. Three setters switch empty fill, invisible-as-empty and whether a
 * dialog is shown.
 */
package com.vellelia.myerp.print2.util;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.printvo.IPrintDataBindingInfo;
import com.vellelia.myerp.printvo.PrintTable;

import javax.swing.JComponent;
import javax.swing.JDialog;

public interface IDoPrint {

	public void printPreview(Env env, IReportDataSource dataSource, PrintTable designTable, String preferPrinter,
			JComponent owner, JDialog formParent, IFileResolver imageResolver) throws Throwable;

	public void printImmi(Env env, IReportDataSource dataSource, PrintTable designTable, String preferPrinter,
			JComponent owner, IFileResolver imageResolver, boolean parentIsModal) throws Throwable;

	public boolean printDesign(String defFileName, JComponent owner, JDialog formParent, IFileResolver imageResolver,
			IPrintDataBindingInfo dbi) throws Throwable;

	public void setFillEmptyPrint(boolean var);

	public void setInvisibleAsEmpty(boolean var);

	public void setShowDlg(boolean var);

}
