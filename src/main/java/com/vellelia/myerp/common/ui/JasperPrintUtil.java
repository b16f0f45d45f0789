package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.print2.jasper.JRPDFExporter;

import java.io.ByteArrayOutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRHtmlExporter;

/**
 * Exports a filled report to PDF (through the project's {@link JRPDFExporter}, which maps the
 * Chinese fonts) or HTML on the server side.
 */
public class JasperPrintUtil {

	/** Reports held back per output file until a call with needDownload=true writes them all. */
	private static final Map<String, List<JasperPrint>> PENDING = new HashMap<String, List<JasperPrint>>();

	private JasperPrintUtil() {
	}

	public static void printToPDF(JasperPrint jp, String fileName) throws JRException {
		JRPDFExporter exporter = new JRPDFExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jp);
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, fileName);
		exporter.exportReport();
	}

	/**
	 * Batch form: with needDownload false the report is only collected for fileName; the call with
	 * needDownload true writes every collected report of fileName and this one into one PDF.
	 */
	public static void printToPDF(JasperPrint jp, String fileName, boolean needDownload) throws JRException {
		List<JasperPrint> list;
		synchronized (PENDING) {
			list = PENDING.get(fileName);
			if (list == null) {
				list = new ArrayList<JasperPrint>();
				PENDING.put(fileName, list);
			}
			list.add(jp);
			if (!needDownload) {
				return;
			}
			PENDING.remove(fileName);
		}
		JRPDFExporter exporter = new JRPDFExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT_LIST, list);
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, fileName);
		exporter.exportReport();
	}

	/**
	 * Writes the PDF bytes to a character writer (e.g. the servlet response), one char per byte.
	 */
	public static void printToPDF(JasperPrint jp, Writer writer) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		JRPDFExporter exporter = new JRPDFExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jp);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
		exporter.exportReport();
		writer.write(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
		writer.flush();
	}

	public static void printToHTML(JasperPrint jp, String fileName) throws JRException {
		JRHtmlExporter exporter = new JRHtmlExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jp);
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, fileName);
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
		exporter.exportReport();
	}
}
