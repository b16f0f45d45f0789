package com.vellelia.myerp.common;

import com.vellelia.myerp.exception.BKException;

import java.io.ByteArrayInputStream;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.util.JRLoader;

/**
 * Report objects from a design, or from the serialized bytes the middle tier sends (JRSaver
 * output). Null bytes give null.
 */
public class JasperUtil {
	public static JasperReport getJasperReport(JasperDesign jd) throws JRException {
		return JasperCompileManager.compileReport(jd);
	}

	public static JasperReport getJasperReport(byte[] data) throws JRException {
		if (data == null) {
			return null;
		}
		return (JasperReport) JRLoader.loadObject(new ByteArrayInputStream(data));
	}

	public static JasperPrint getJasperPrint(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return (JasperPrint) JRLoader.loadObject(new ByteArrayInputStream(data));
		} catch (JRException e) {
			throw BKException.dealEx(e);
		}
	}
}
