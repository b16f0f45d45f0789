/*
 * Exports a filled JasperPrint either to a byte OutputStream or to a character Writer.
 */
package com.vellelia.myerp.common.ui;

import java.io.OutputStream;
import java.io.Writer;

import net.sf.jasperreports.engine.JasperPrint;

public interface IPrintManager {
	void exportReport(JasperPrint jp, OutputStream stream);

	void exportReport(JasperPrint jp, Writer stream);
}
